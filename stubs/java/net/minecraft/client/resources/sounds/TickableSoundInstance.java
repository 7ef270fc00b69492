// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance: a sound ticked every client tick until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
