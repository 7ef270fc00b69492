/*
 * Replaces the game's music with mod tracks chosen from what is happening on the client, and is
 * driven by calling clientTick once per client tick. Each tick it silences vanilla music, drops
 * finished sounds, and then picks a mode. The mode is MENU when there is no player or level,
 * KURAYAMI when a living KurayamiEntity is within range, PROJECTION while a combat target set
 * through setProjectionCombatTargetId is alive and near, and NORMAL otherwise. A mode change fades
 * out every playing sound and starts the mode's track, which fades in. Within a mode, a new track
 * starts as the current one nears its end, so the two overlap. All state is static and shared
 * across calls.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class KurayamiOstManager {
    /**
     * Distance in blocks. It sizes the search box and is also checked against the true distance.
     */
    private static final double KURAYAMI_RANGE = 300.0D;
    private static final int FADE_TICKS = 80;
    /**
     * The next track starts 100 ticks before the current one's nominal end. For a 2089-tick track
     * that is age 1989, so its fade-out overlaps the next fade-in.
     */
    private static final int CROSSFADE_TICKS = FADE_TICKS + 20;

    /**
     * Durations are in ticks. NORMAL mode cycles these tracks in array order.
     */
    private static final Track[] NORMAL_TRACKS = new Track[] {
            new Track(ModSounds.NORMAL_OST_THOUSAND.get(), 2089),
            new Track(ModSounds.NORMAL_OST_CURSE_WOMB.get(), 4205),
            new Track(ModSounds.NORMAL_OST_AOI_TODO.get(), 2844)
    };

    private static final Track KURAYAMI_INTRO_TRACK =
            new Track(ModSounds.KURAYAMI_OST_INTRO.get(), 2615);

    private static final Track KURAYAMI_LOOP_TRACK =
            new Track(ModSounds.KURAYAMI_OST_LOOP.get(), 3595);

    private static final Track PROJECTION_COMBAT_TRACK =
            new Track(ModSounds.PROJECTION_COMBAT_OST.get(), 3315);

    private static final Track MAIN_MENU_TRACK =
            new Track(ModSounds.MAIN_MENU_OST.get(), 1803);

    /**
     * Holds every sound started by play. Several can be present while older ones fade out, and at
     * most one non-fading sound is treated as primary.
     */
    private static final List<FadingMusicSound> ACTIVE = new ArrayList<>();
    private static Mode currentMode = Mode.NONE;
    private static int nextNormalIndex;
    private static boolean kurayamiIntroPlayed;
    /**
     * A value of -1 means there is no combat target.
     */
    private static int projectionCombatTargetId = -1;
    private static int projectionCombatGraceTicks;

    private enum Mode {
        NONE,
        MENU,
        NORMAL,
        KURAYAMI,
        PROJECTION
    }

    private record Track(SoundEvent sound, int durationTicks) {}

    /**
     * A non-negative id refreshes the grace to a full FADE_TICKS. Clearing the target while
     * already in PROJECTION mode keeps at least that much grace, so the combat track lingers
     * instead of cutting off at once.
     */
    public static void setProjectionCombatTargetId(int targetEntityId) {
        projectionCombatTargetId = targetEntityId;
        if (targetEntityId >= 0) {
            projectionCombatGraceTicks = FADE_TICKS;
        } else if (currentMode == Mode.PROJECTION) {
            projectionCombatGraceTicks = Math.max(projectionCombatGraceTicks, FADE_TICKS);
        }
    }

    public static void clientTick() {
        // Called every tick so vanilla music that has started since the last tick is stopped
        // again.
        silenceVanillaMusic();

        Minecraft minecraft = Minecraft.getInstance();
        // Runs before primarySound so stopped sounds are never picked as the current track.
        cleanup();

        // With no world loaded, the combat and intro state are reset so that nothing carries over
        // into the next world.
        if (minecraft.player == null || minecraft.level == null) {
            projectionCombatGraceTicks = 0;
            projectionCombatTargetId = -1;
            kurayamiIntroPlayed = false;

            if (currentMode != Mode.MENU) {
                switchMode(Mode.MENU);
                play(MAIN_MENU_TRACK);
                return;
            }

            FadingMusicSound activeMenu = primarySound();
            if (activeMenu == null) {
                play(MAIN_MENU_TRACK);
            } else if (!activeMenu.isFadingOut() && activeMenu.getAge() >= activeMenu.getDurationTicks() - CROSSFADE_TICKS) {
                activeMenu.fadeOut();
                play(MAIN_MENU_TRACK);
            }
            return;
        }

        // The box is inflated by the range and then filtered by real distance, which excludes
        // entities in the box corners beyond 300 blocks.
        boolean kurayamiNearby = !minecraft.level.getEntitiesOfClass(
                KurayamiEntity.class,
                new AABB(minecraft.player.blockPosition()).inflate(KURAYAMI_RANGE),
                kurayami -> kurayami.isAlive() && kurayami.distanceTo(minecraft.player) <= KURAYAMI_RANGE
        ).isEmpty();

        boolean projectionCombat = isProjectionCombatActive(minecraft);

        // Priority: Kurayami beats projection combat, which beats normal music.
        Mode wanted = kurayamiNearby
                ? Mode.KURAYAMI
                : projectionCombat
                ? Mode.PROJECTION
                : Mode.NORMAL;

        // On a change, switchMode fades out everything first. The new track starts at volume 0, so
        // the old and new tracks crossfade.
        if (wanted != currentMode) {
            switchMode(wanted);

            if (wanted == Mode.NORMAL) {
                play(nextNormalTrack());
            } else if (wanted == Mode.KURAYAMI) {
                kurayamiIntroPlayed = true;
                play(KURAYAMI_INTRO_TRACK);
            } else if (wanted == Mode.PROJECTION) {
                play(PROJECTION_COMBAT_TRACK);
            }

            return;
        }

        FadingMusicSound active = primarySound();

        // No primary sound means nothing non-fading is playing, for example after the engine
        // dropped a track. The mode's track is restarted, and Kurayami replays its intro only if
        // it has not played yet.
        if (active == null) {
            if (currentMode == Mode.NORMAL) {
                play(nextNormalTrack());
            } else if (currentMode == Mode.KURAYAMI) {
                play(kurayamiIntroPlayed ? KURAYAMI_LOOP_TRACK : KURAYAMI_INTRO_TRACK);
                kurayamiIntroPlayed = true;
            } else if (currentMode == Mode.PROJECTION) {
                play(PROJECTION_COMBAT_TRACK);
            }
            return;
        }

        // Crossfade point, reached once per track because fadeOut marks the track so this check
        // fails afterwards. In Kurayami mode the intro always hands over to the loop track.
        if (!active.isFadingOut() && active.getAge() >= active.getDurationTicks() - CROSSFADE_TICKS) {
            active.fadeOut();

            if (currentMode == Mode.NORMAL) {
                play(nextNormalTrack());
            } else if (currentMode == Mode.KURAYAMI) {
                play(KURAYAMI_LOOP_TRACK);
            } else if (currentMode == Mode.PROJECTION) {
                play(PROJECTION_COMBAT_TRACK);
            }
        }
    }

    /**
     * Calls stopPlaying by name through reflection. Any failure, including the method not being
     * found, is ignored and the tick goes on.
     */
    private static void silenceVanillaMusic() {
        try {
            Object musicManager = Minecraft.getInstance().getMusicManager();
            if (musicManager != null) {
                musicManager.getClass().getMethod("stopPlaying").invoke(musicManager);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A living target within 72 blocks keeps the grace topped up. A lost or far target clears the
     * id. After that the grace only counts down while in PROJECTION mode, so for example 80 more
     * ticks of combat music play once the target dies.
     */
    private static boolean isProjectionCombatActive(Minecraft minecraft) {
        if (projectionCombatTargetId >= 0 && minecraft.level != null && minecraft.player != null) {
            Entity target = minecraft.level.getEntity(projectionCombatTargetId);
            if (target instanceof LivingEntity living && living.isAlive() && living.distanceTo(minecraft.player) <= 72.0D) {
                projectionCombatGraceTicks = FADE_TICKS;
                return true;
            }
            projectionCombatTargetId = -1;
        }

        if (currentMode == Mode.PROJECTION && projectionCombatGraceTicks > 0) {
            projectionCombatGraceTicks--;
            return true;
        }

        return false;
    }

    /**
     * Does nothing for the same mode. Leaving KURAYAMI clears the intro flag so the next entry
     * plays the intro again, and leaving NORMAL restarts the rotation at the first track.
     */
    private static void switchMode(Mode mode) {
        if (currentMode == mode) {
            return;
        }

        fadeEverythingOut();
        currentMode = mode;

        if (mode != Mode.KURAYAMI) {
            kurayamiIntroPlayed = false;
        }

        if (mode != Mode.NORMAL) {
            nextNormalIndex = 0;
        }
    }

    /**
     * The index wraps with modulo, so the fourth call returns track 0 again.
     */
    private static Track nextNormalTrack() {
        Track track = NORMAL_TRACKS[nextNormalIndex % NORMAL_TRACKS.length];
        nextNormalIndex++;
        return track;
    }

    /**
     * Returns the first sound in insertion order that is neither fading nor stopped, or null.
     */
    private static FadingMusicSound primarySound() {
        for (FadingMusicSound sound : ACTIVE) {
            if (!sound.isFadingOut() && !sound.isStopped()) {
                return sound;
            }
        }
        return null;
    }

    private static void play(Track track) {
        FadingMusicSound sound = new FadingMusicSound(track.sound(), track.durationTicks());

        ACTIVE.add(sound);
        // The sound is listed before it is handed to the sound manager, so cleanup can see it on
        // the next tick.
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    private static void fadeEverythingOut() {
        for (FadingMusicSound sound : ACTIVE) {
            sound.fadeOut();
        }
    }

    private static void cleanup() {
        Iterator<FadingMusicSound> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            // A sound the engine stopped itself (a sound reload, a device change) is never ticked
            // again, so it goes too.
            FadingMusicSound sound = iterator.next();
            // Keeps a sound only while it has not stopped and the sound manager still reports it
            // active.
            if (sound.isStopped() || !Minecraft.getInstance().getSoundManager().isActive(sound)) {
                iterator.remove();
            }
        }
    }

    /**
     * A music-channel sound that runs its own fade-in and fade-out from its tick count.
     */
    private static class FadingMusicSound extends AbstractTickableSoundInstance {
        private final int durationTicks;
        private int age;
        private int fadeOutAge;
        private float fadeOutVolume;
        private boolean fadingOut;

        protected FadingMusicSound(SoundEvent sound, int durationTicks) {
            super(sound, SoundSource.MUSIC, RandomSource.create());
            // Raises any duration to at least 200 ticks so a full fade-in, fade-out and some
            // playback always fit.
            this.durationTicks = Math.max(durationTicks, FADE_TICKS * 2 + 40);
            this.looping = false;
            this.delay = 0;
            this.relative = true;
            // Position-relative with no attenuation, so the sound plays at the same level wherever
            // the player stands.
            this.attenuation = Attenuation.NONE;
            // Starts silent. canStartSilent lets the engine accept it at volume 0 so the fade-in
            // can begin.
            this.volume = 0.0F;
            this.pitch = 1.0F;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            this.age++;

            if (this.fadingOut) {
                this.fadeOutAge++;
                // Linear fade from the volume at fadeOut to 0, stopping when fadeOutAge reaches
                // FADE_TICKS.
                this.volume = Math.max(0.0F, this.fadeOutVolume * (1.0F - this.fadeOutAge / (float) FADE_TICKS));
                if (this.fadeOutAge >= FADE_TICKS) {
                    this.stop();
                }
                return;
            }

            // Linear fade-in to 0.45 over FADE_TICKS. At age 40 the volume is 0.225, and from age
            // 80 on it holds at 0.45.
            this.volume = Math.min(0.45F, 0.45F * this.age / (float) FADE_TICKS);

            // A fallback fade-out at duration plus FADE_TICKS, which is 2169 for a 2089-tick
            // track, in case no crossfade has started one earlier.
            if (this.age >= this.durationTicks + FADE_TICKS && !this.fadingOut) {
                this.fadeOut();
            }
        }

        /**
         * Only the first call has an effect. It records the current volume so the fade starts from
         * wherever the fade-in had reached.
         */
        public void fadeOut() {
            if (!this.fadingOut) {
                this.fadingOut = true;
                this.fadeOutAge = 0;
                this.fadeOutVolume = this.volume;
            }
        }

        public boolean isFadingOut() {
            return this.fadingOut;
        }

        public int getAge() {
            return this.age;
        }

        public int getDurationTicks() {
            return this.durationTicks;
        }
    }
}
