// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: coloured dust of a given size.
package net.minecraft.core.particles;

import java.util.Locale;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        // Scale is not clamped here; Minecraft limits it to 0.01–4.
        this.scale = scale;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.2f", color.x, color.y, color.z, scale);
    }
}
