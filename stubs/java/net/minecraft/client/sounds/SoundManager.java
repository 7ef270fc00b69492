// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: records what plays and stops, and ticks tickable sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import standin.Log;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        // A sound that would start silent only starts when it says it may.
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        Log.event("client sound play " + sound.getLocation() + " " + sound.getSource().getName()
                + (sound.isLooping() ? " looping" : "") + (isDefined(sound.getLocation()) ? "" : " (missing)"));
        if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) {
            ticking.add(tickable);
        }
    }

    /** True while a tickable sound plays: started and neither stopped by itself nor by {@link #stop()}. */
    public boolean isActive(SoundInstance sound) {
        // Here a non-tickable sound is never active; Minecraft also reports such sounds while they
        // play.
        return ticking.contains(sound);
    }

    /** Stops every sound at once, as the engine does on a sound reload or an audio device change. */
    public void stop() {
        ticking.clear();
        Log.event("client sound stop all");
    }

    /** One client tick: each playing tickable sound ticks; the ones that stopped are dropped. */
    public void tick() {
        for (TickableSoundInstance sound : List.copyOf(ticking)) {
            sound.tick();
            if (sound.isStopped()) {
                ticking.remove(sound);
                Log.event("client sound stop " + sound.getLocation());
            }
        }
    }

    /** True when assets/<namespace>/sounds.json on the classpath defines the sound event. */
    private static boolean isDefined(ResourceLocation id) {
        try (var in = SoundManager.class.getClassLoader()
                .getResourceAsStream("assets/" + id.getNamespace() + "/sounds.json")) {
            if (in == null) {
                return false;
            }
            String json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return Pattern.compile("\"" + Pattern.quote(id.getPath()) + "\"\\s*:").matcher(json).find();
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
