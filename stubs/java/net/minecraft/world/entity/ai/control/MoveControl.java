// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: turns a mob toward a wanted point and sets its walking motion.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    /**
     * One step toward the wanted point: blocks per tick = 1.6 * (speed attribute * modifier)^2, capped at 1.2
     * (about vanilla's walking pace); jumps when blocked on the ground; flying (no-gravity) mobs also climb.
     */
    public void tick() {
        if (!hasWanted) {
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double attribute = mob.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED) ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25D;
        double s = attribute * speedModifier;
        double speed = Math.min(1.2D, 1.6D * s * s);
        Vec3 m = mob.getDeltaMovement();
        if (horizontal > 1.0E-4D) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            mob.setYRot(LookControl.rotlerp(mob.getYRot(), yaw, 90.0F));
            mob.yBodyRot = mob.getYRot();
            double step = Math.min(speed, horizontal);
            // Vanilla sets the mob's speed and forward input and lets travel move it; this stub
            // writes the motion directly.
            m = new Vec3(dx / horizontal * step, m.y, dz / horizontal * step);
        }
        if (mob.isNoGravity()) {
            m = new Vec3(m.x, Math.max(-speed, Math.min(speed, dy)), m.z);
        } else if (mob.onGround() && (mob.horizontalCollision || dy > 0.6D && horizontal < mob.getBbWidth() + 1.0D)) {
            m = new Vec3(m.x, 0.42D, m.z);
        }
        mob.setDeltaMovement(m);
    }
}
