// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = create("angry_villager");
    public static final SimpleParticleType ASH = create("ash");
    public static final SimpleParticleType CLOUD = create("cloud");
    public static final SimpleParticleType CRIMSON_SPORE = create("crimson_spore");
    public static final SimpleParticleType CRIT = create("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = create("damage_indicator");
    public static final SimpleParticleType DRAGON_BREATH = create("dragon_breath");
    public static final SimpleParticleType ELECTRIC_SPARK = create("electric_spark");
    public static final SimpleParticleType ENCHANT = create("enchant");
    public static final SimpleParticleType END_ROD = create("end_rod");
    public static final SimpleParticleType EXPLOSION = create("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = create("explosion_emitter");
    public static final SimpleParticleType FLAME = create("flame");
    public static final SimpleParticleType FLASH = create("flash");
    public static final SimpleParticleType HAPPY_VILLAGER = create("happy_villager");
    public static final SimpleParticleType INSTANT_EFFECT = create("instant_effect");
    public static final SimpleParticleType LARGE_SMOKE = create("large_smoke");
    public static final SimpleParticleType POOF = create("poof");
    public static final SimpleParticleType PORTAL = create("portal");
    public static final SimpleParticleType SCULK_SOUL = create("sculk_soul");
    public static final SimpleParticleType SMOKE = create("smoke");
    public static final SimpleParticleType SNOWFLAKE = create("snowflake");
    public static final SimpleParticleType SONIC_BOOM = create("sonic_boom");
    public static final SimpleParticleType SOUL_FIRE_FLAME = create("soul_fire_flame");
    public static final SimpleParticleType SPIT = create("spit");
    public static final SimpleParticleType SQUID_INK = create("squid_ink");
    public static final SimpleParticleType SWEEP_ATTACK = create("sweep_attack");
    public static final SimpleParticleType WHITE_ASH = create("white_ash");
    public static final SimpleParticleType WITCH = create("witch");

    private ParticleTypes() {
    }

    /**
     * Builds an unregistered type with only its id; Minecraft registers each in the particle type
     * registry and also records whether it may bypass the particle limit.
     */
    private static SimpleParticleType create(String id) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(id));
    }
}
