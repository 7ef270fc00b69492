// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's values shared with clients, by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new IdentityHashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /** Ids are numbered per class after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.getOrDefault(owner, -1);
        if (id < 0) {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) {
                    id = NEXT_ID.get(c);
                    break;
                }
            }
        }
        // No limit is checked; Minecraft's defineId rejects ids above 254.
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " not defined for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        // Nothing is notified or marked dirty; Minecraft's set, on a changed value, calls the
        // entity's onSyncedDataUpdated and flags it for sending.
        values.put(accessor.id(), accessor.serializer().copy(value));
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
