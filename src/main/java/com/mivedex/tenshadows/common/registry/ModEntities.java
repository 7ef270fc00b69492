/*
 * Registers seven entity types under the tenshadows namespace. Each is built lazily from a
 * supplier that pairs the entity's constructor with a spawn category, a hitbox size, a client
 * tracking range and a position-sync interval. Nothing is created until ENTITY_TYPES is attached
 * to the mod event bus and registration runs; other code spawns these mobs through the
 * RegistryObject fields.
 */
package com.mivedex.tenshadows.common.registry;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tenshadows");

    /**
     * sized takes width then height in blocks, so this box is 0.62 wide and 0.85 tall.
     * clientTrackingRange is in chunks, so 12 lets clients track it up to 192 blocks away, subject
     * to server view distance. updateInterval 2 syncs position every second tick, which is ten
     * times a second at 20 ticks per second.
     */
    public static final RegistryObject<EntityType<DivineDogEntity>> DIVINE_DOG =
            ENTITY_TYPES.register("divine_dog", () ->
                    EntityType.Builder.<DivineDogEntity>of(DivineDogEntity::new, MobCategory.CREATURE)
                            .sized(0.62f, 0.85f)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .build("divine_dog")
            );

    /**
     * This is the smallest box here, 0.4 by 0.5, and its 10-chunk range gives 160 blocks.
     */
    public static final RegistryObject<EntityType<RabbitEscapeEntity>> RABBIT_ESCAPE =
            ENTITY_TYPES.register("rabbit_escape", () ->
                    EntityType.Builder.<RabbitEscapeEntity>of(RabbitEscapeEntity::new, MobCategory.CREATURE)
                            .sized(0.4f, 0.5f)
                            .clientTrackingRange(10)
                            .updateInterval(2)
                            .build("rabbit_escape")
            );

    /**
     * MONSTER counts this mob against the hostile spawn cap rather than the passive one.
     * updateInterval 1 sends its position every tick, twice as often as the CREATURE entries here,
     * at twice the packet cost.
     */
    public static final RegistryObject<EntityType<ElectricPhantomEntity>> ELECTRIC_PHANTOM =
            ENTITY_TYPES.register("electric_phantom", () ->
                    EntityType.Builder.<ElectricPhantomEntity>of(ElectricPhantomEntity::new, MobCategory.MONSTER)
                            .sized(1.8f, 1.0f)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .build("electric_phantom")
            );

    /**
     * The type argument is inferred from ToadEntity::new here instead of written out. Its box, 4.8
     * wide by 3.9 tall, is the widest of these entries.
     */
    public static final RegistryObject<EntityType<ToadEntity>> TOAD =
            ENTITY_TYPES.register("toad", () ->
                    EntityType.Builder.of(ToadEntity::new, MobCategory.CREATURE)
                            .sized(4.8f, 3.9F)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .build("toad")
            );

    public static final RegistryObject<EntityType<RestorationHorseEntity>> RESTORATION_HORSE =
            ENTITY_TYPES.register("restoration_horse", () ->
                    EntityType.Builder.<RestorationHorseEntity>of(RestorationHorseEntity::new, MobCategory.CREATURE)
                            .sized(1.4f, 1.6f)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .build("restoration_horse")
            );

    public static final RegistryObject<EntityType<RagingHoglinEntity>> RAGING_HOGLIN =
            ENTITY_TYPES.register("raging_hoglin", () ->
                    EntityType.Builder.<RagingHoglinEntity>of(RagingHoglinEntity::new, MobCategory.MONSTER)
                            .sized(2.1f, 2.1f)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .build("raging_hoglin")
            );

    // Kurayami — Death Painting. Altura ~5.8b, largura ~1.8b.
    public static final RegistryObject<EntityType<KurayamiEntity>> KURAYAMI =
            ENTITY_TYPES.register("kurayami", () ->
                    EntityType.Builder.<KurayamiEntity>of(KurayamiEntity::new, MobCategory.MONSTER)
                            .sized(1.8f, 5.8f)
                            .clientTrackingRange(24)
                            .updateInterval(1)
                            .build("kurayami")
            );
}
