// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound the client plays, with its id, channel and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    boolean isLooping();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
