// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the vanilla effects the mod names, registered in ForgeRegistries.MOB_EFFECTS.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only the effects the mod names; the game's class has many more.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0) {
    }.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043) {
    }.addAttributeModifier(Attributes.ATTACK_SPEED, id("haste"), 0.1, Operation.ADD_MULTIPLIED_BASE));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217) {
    }.addAttributeModifier(Attributes.ATTACK_SPEED, id("mining_fatigue"), -0.1, Operation.ADD_MULTIPLIED_BASE));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700) {
    }.addAttributeModifier(Attributes.ATTACK_DAMAGE, id("strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A) {
    });
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0) {
    });
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23) {
    });
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48) {
    }.addAttributeModifier(Attributes.ATTACK_DAMAGE, id("weakness"), -4.0, Operation.ADD_VALUE));
    /** One magic damage every 25 >> amplifier ticks while health is above one. */
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x87A363) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) {
                entity.hurt(entity.damageSources().magic(), 1.0F);
            }
            return true;
        }
    });
    /** Four absorption points per level when added; ends once they are used up. */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        // Ends the effect at zero absorption on both sides; the game keeps it running on the
        // client regardless.
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            return entity.getAbsorptionAmount() > 0.0F;
        }

        // Raises absorption only; the game's effect also carries a max absorption attribute
        // modifier of four per level.
        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4.0F * (amplifier + 1)));
        }
    });
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061) {
    });
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9) {
    });
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721) {
    });

    private MobEffects() {
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.withDefaultNamespace("effect." + name);
    }

    /**
     * Returns a direct holder, while the game returns the registry's reference holder for each
     * effect.
     */
    private static Holder<MobEffect> register(String name, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(ResourceLocation.withDefaultNamespace(name), effect);
        return Holder.direct(effect);
    }
}
