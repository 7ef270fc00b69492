// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: each living entity type's attribute supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    /**
     * This table starts empty, while the game's table already holds every vanilla living type's
     * supplier.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type);
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Stand-in: filled by the vanilla entity types and from EntityAttributeCreationEvent. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
