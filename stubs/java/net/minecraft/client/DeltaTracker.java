// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick handed to GUI layers.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) {
        return runsNormally -> partialTick;
    }
}
