// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow: a flying arrow that hurts the first living entity it meets and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Projectile {
    private boolean inGround;
    private int life;

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies of the arrow stay still here, while Minecraft moves arrows on both sides.
        if (level().isClientSide) {
            return;
        }
        if (inGround) {
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        Vec3 to = from.add(motion);
        // The owner is never a target here; in Minecraft an arrow can hit its owner once it has
        // left it.
        EntityHitResult hit = motion.lengthSqr() < 1.0E-6D ? null : ProjectileUtil.getEntityHitResult(this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0D), e -> e instanceof LivingEntity living && living.isAlive() && e != getOwner(), Double.MAX_VALUE);
        if (hit != null) {
            Entity owner = getOwner();
            float damage = (float) Math.ceil(Math.max(0.0D, motion.length() * 2.0D));
            hit.getEntity().hurt(owner instanceof LivingEntity living ? damageSources().mobAttack(living) : damageSources().generic(), damage);
            discard();
            return;
        }
        move(MoverType.SELF, motion);
        if (horizontalCollision || verticalCollision) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        Vec3 m = getDeltaMovement().scale(0.99D);
        setDeltaMovement(isNoGravity() ? m : m.add(0.0D, -0.05D, 0.0D));
    }
}
