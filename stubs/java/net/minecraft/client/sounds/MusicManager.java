// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager: the game's own background music, started after a pause of silence.
package net.minecraft.client.sounds;

import standin.Log;

public class MusicManager {
    /**
     * Minecraft picks the track and pause per situation.
     */
    private static final int SILENCE_TICKS = 100;
    private static final String GAME_MUSIC = "minecraft:music.game";
    private boolean playing;
    private int silentTicks;

    public void tick() {
        if (!playing && ++silentTicks >= SILENCE_TICKS) {
            playing = true;
            Log.event("client music play " + GAME_MUSIC);
        }
    }

    public void stopPlaying() {
        if (playing) {
            playing = false;
            Log.event("client music stop " + GAME_MUSIC);
        }
        silentTicks = 0;
    }
}
