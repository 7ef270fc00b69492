// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: how far and how fast a living entity's legs have swung, from its movement.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** One tick: the speed eases toward the distance moved (scaled), and the position advances by it. */
    public void update(float movement, float factor) {
        this.speedOld = speed;
        // This stub scales and caps movement itself; Minecraft's update does not.
        this.speed += (Math.min(movement * 4.0F, 1.0F) - speed) * factor;
        this.position += speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
