// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden: the warden, with its target test.
package net.minecraft.world.entity.monster.warden;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    /** Health (soul is reckoned from it), walking speed and knockback resistance. */
    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla adds attack damage 30, knockback 1.5.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /** A living, attackable, non-creative entity in the same level (and not another warden). */
    public boolean canTargetEntity(@Nullable Entity entity) {
        // Vanilla also skips armor stands and allies.
        return entity instanceof LivingEntity living
                && level() == entity.level()
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
                && !(entity instanceof Warden)
                && !living.isInvulnerable()
                && !living.isDeadOrDying()
                && level().getWorldBorder().isWithinBounds(living.getBoundingBox());
    }
}
