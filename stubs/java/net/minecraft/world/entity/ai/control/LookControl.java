// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head (and pitch) toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        // This always aims at the eyes, while the game aims at the middle of a non-living entity's
        // box.
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        // Once the cooldown ends, the head stays where it is, while the game turns it back toward
        // the body.
        if (lookAtCooldown <= 0) {
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            mob.yHeadRot = rotlerp(mob.yHeadRot, yaw, yMaxRotSpeed);
        }
        float pitch = (float) (-(Math.atan2(dy, horizontal) * (180.0D / Math.PI)));
        mob.setXRot(rotlerp(mob.getXRot(), pitch, xMaxRotAngle));
    }

    public static float rotlerp(float from, float to, float maxStep) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        diff = Math.max(-maxStep, Math.min(maxStep, diff));
        return from + diff;
    }
}
