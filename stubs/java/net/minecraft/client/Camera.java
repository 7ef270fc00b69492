// Stand-in for Minecraft's net.minecraft.client.Camera: the eye position and view angles of a frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float xRot;
    private float yRot;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();

    /** Puts the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity) {
        position = entity.getEyePosition();
        setRotation(entity.getYRot(), entity.getXRot(), 0.0F);
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        float toRad = (float) Math.PI / 180.0F;
        rotation.rotationYXZ((float) Math.PI - yRot * toRad, -xRot * toRad, -roll * toRad);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getRoll() {
        return roll;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
