// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect on an entity with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /**
     * Merges a re-application of the same effect: a higher amplifier replaces this one, the same
     * amplifier with a longer duration extends it. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker or shorter instance is dropped here; the game keeps it hidden and brings it
        // back when the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (changed || other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /**
     * One game tick on the entity: the effect's tick hook when due, then one tick less. Returns
     * whether it is still active. (Durations here are never infinite, so the runnable is not run.)
     */
    public boolean tick(LivingEntity entity, Runnable onExpirationWhenInfinite) {
        if (duration > 0) {
            MobEffect e = effect.value();
            if (e.shouldApplyEffectTickThisTick(duration, amplifier) && !e.applyEffectTick(entity, amplifier)) {
                duration = 0;
            } else {
                duration--;
            }
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
