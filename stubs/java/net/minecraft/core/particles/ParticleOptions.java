// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: a particle kind with its settings; toString names it for the log.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
