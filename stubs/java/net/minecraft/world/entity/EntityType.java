// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity (factory, size, category) and the vanilla kinds the mod names.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).noSave().sized(0.6F, 1.8F).eyeHeight(1.62F), Player.createAttributes().build());
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F), null);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F), null);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F), null);
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F), null);
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F), Zombie.createAttributes().build());
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F).eyeHeight(0.68F), Wolf.createAttributes().build());
    public static final EntityType<Rabbit> RABBIT = register("rabbit",
            Builder.<Rabbit>of(Rabbit::new, MobCategory.CREATURE).sized(0.4F, 0.5F), Rabbit.createAttributes().build());
    public static final EntityType<Horse> HORSE = register("horse",
            Builder.<Horse>of(Horse::new, MobCategory.CREATURE).sized(1.4F, 1.6F).eyeHeight(1.52F), Horse.createBaseHorseAttributes().build());
    public static final EntityType<Hoglin> HOGLIN = register("hoglin",
            Builder.<Hoglin>of(Hoglin::new, MobCategory.MONSTER).sized(1.4F, 1.4F), Hoglin.createAttributes().build());
    public static final EntityType<Frog> FROG = register("frog",
            Builder.<Frog>of(Frog::new, MobCategory.CREATURE).sized(0.5F, 0.5F), Frog.createAttributes().build());
    public static final EntityType<Phantom> PHANTOM = register("phantom",
            Builder.<Phantom>of(Phantom::new, MobCategory.MONSTER).sized(0.9F, 0.5F), Phantom.createAttributes().build());
    public static final EntityType<Warden> WARDEN = register("warden",
            Builder.<Warden>of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F), Warden.createAttributes().build());

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final String builtName;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean serialize, String builtName) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.serialize = serialize;
        this.builtName = builtName;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder, @Nullable AttributeSupplier attributes) {
        EntityType<T> type = builder.build(id);
        // Types are registered through the Forge registry here. Minecraft keeps its own types in
        // its built-in registry, and its default attributes sit in a fixed table rather than being
        // added by a put.
        ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.withDefaultNamespace(id), type);
        if (attributes != null) {
            DefaultAttributes.put((EntityType) type, attributes);
        }
        return type;
    }

    /** The registry id; null for a type that was never registered. */
    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) {
        // Minecraft's entity type registry is a defaulted one, so there an unregistered type gets
        // the pig's key rather than null.
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        if (id == null || id.isEmpty()) {
            return Optional.empty();
        }
        // This uses parse rather than tryParse, so a malformed id is not turned into an empty
        // Optional as it is in Minecraft.
        return Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(id)));
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    /** Recreates a saved entity from its "id" and data, then hands it to the callback. */
    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> callback) {
        // Passengers are not loaded here, and a failing load is not caught. Minecraft loads the
        // Passengers list recursively, and it logs and skips an entity that fails to load.
        return create(tag, level).map(callback).orElse(null);
    }

    @Nullable
    public T create(Level level) {
        // There is no check of the level's enabled features here. Minecraft returns null for a
        // type whose feature is disabled.
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return key == null ? "entity.minecraft." + builtName : "entity." + key.getNamespace() + "." + key.getPath();
    }

    /** The translated name; the game's own lang files are not here, so a vanilla type falls back to its id in words ("Zombie"). */
    public Component getDescription() {
        String key = getDescriptionId();
        Component name = Component.translatable(key);
        if (!name.getString().equals(key)) {
            return name;
        }
        String path = key.substring(key.lastIndexOf('.') + 1);
        StringBuilder words = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                words.append(words.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return Component.literal(words.toString());
    }

    @Override
    public String toString() {
        ResourceLocation key = getKey(this);
        return key == null ? builtName : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    /** The category and the network settings are taken and not kept: nothing here spawns by category or tracks over a network. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, dimensions, serialize, name);
        }
    }
}
