/*
 * Drives a short client-side white screen flash, a camera shake and an optional looping music cue.
 * trigger sets the flash and shake countdowns and the shake strength. onClientTick lowers both
 * counters once per tick, and onCameraAngles and renderFlash read them each frame, scaling the
 * effect by the share of time left. All state is static, so a new trigger restarts both countdowns
 * instead of adding to them. renderFlash draws only when a GUI layer calls it; ClientModEvents
 * adds one that does.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tenshadows", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientBlackFlashEffects {
    /**
     * At 20 ticks per second this is 2400 ticks, the age at which a RememberSound stops itself
     * unless fadeOutNow cut it short earlier.
     */
    private static final int REMEMBER_DURATION_TICKS = 20 * 120;
    private static int flashTicks;
    /**
     * Starts at 1 so the fade division has a non-zero divisor before the first trigger; both fade
     * sites also clamp with Math.max(1, ...).
     */
    private static int maxFlashTicks = 1;
    private static int shakeTicks;
    private static int maxShakeTicks = 1;
    private static float shakeStrength;
    /**
     * Kept so a repeat trigger can fade the earlier instance out; onClientTick sets it to null
     * once the sound has stopped.
     */
    private static RememberSound rememberSound;

    public static void trigger(boolean onLiving) {
        trigger(onLiving, false);
    }

    public static void trigger(boolean onLiving, boolean playRemember) {
        // Hits on living targets get longer and stronger effects: 18 flash ticks instead of 10, 24
        // shake ticks instead of 12, strength 6 instead of 3.
        flashTicks = onLiving ? 18 : 10;
        // The starting count is stored so that fade = remaining / max begins at 1 and falls
        // linearly to 0.
        maxFlashTicks = flashTicks;

        shakeTicks = onLiving ? 24 : 12;
        maxShakeTicks = shakeTicks;
        shakeStrength = onLiving ? 6.0F : 3.0F;

        if (playRemember) {
            playRemember();
        }
    }

    private static void playRemember() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.getSoundManager() == null) {
            return;
        }

        // A still-playing earlier instance fades over 70 ticks instead of cutting off, so the two
        // can overlap while the new one fades in.
        if (rememberSound != null && !rememberSound.isStopped()) {
            rememberSound.fadeOutNow();
        }
        rememberSound = new RememberSound();
        minecraft.getSoundManager().play(rememberSound);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase keeps the decrement at one per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (rememberSound != null && rememberSound.isStopped()) {
            rememberSound = null;
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeTicks <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // Example: strength 6, max 24 and 12 ticks left give fade 0.5, so pitch swings up to 3 and
        // yaw up to 6 * 0.65 * 0.5 = 1.95. The partial tick keeps the wobble smooth between ticks.
        float age = (maxShakeTicks - shakeTicks) + (float) event.getPartialTick();
        float fade = (float) shakeTicks / Math.max(1, maxShakeTicks);
        float pitchOffset = (float) Math.sin(age * 2.65F) * shakeStrength * fade;
        float yawOffset = (float) Math.cos(age * 3.35F) * shakeStrength * 0.65F * fade;
        event.setPitch(event.getPitch() + pitchOffset);
        event.setYaw(event.getYaw() + yawOffset);
        // Roll follows the pitch offset at 45 percent.
        event.setRoll(event.getRoll() + pitchOffset * 0.45F);
    }

    public static void renderFlash(GuiGraphics graphics) {
        if (flashTicks <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        float fade = (float) flashTicks / Math.max(1, maxFlashTicks);
        // Example: 18 of 18 ticks left gives alpha 220, and 9 left gives 110.
        int alpha = Math.max(0, Math.min(230, (int) (220.0F * fade)));
        // Alpha goes in the top byte over white RGB.
        graphics.fill(0, 0, width, height, (alpha << 24) | 0x00FFFFFF);
    }

    /**
     * Looping music-category sound with no distance attenuation; tick sets its own volume from
     * age.
     */
    private static class RememberSound extends AbstractTickableSoundInstance {
        private static final int FADE_IN_TICKS = 4;
        private static final int FADE_OUT_TICKS = 70;
        private int age;
        private boolean forceFade;
        private int forceFadeAge;
        private float forceFadeStartVolume;

        protected RememberSound() {
            super(ModSounds.REMEMBER.get(), SoundSource.MUSIC, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            // Starts at zero volume; canStartSilent returning true lets the sound manager start it
            // anyway so tick can ramp it up.
            this.volume = 0.0F;
            this.pitch = 1.0F;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            age++;

            if (forceFade) {
                forceFadeAge++;
                // Falls linearly from the volume captured by fadeOutNow; from 0.75, after 35 of 70
                // ticks it is 0.375.
                volume = Math.max(0.0F, forceFadeStartVolume * (1.0F - ((float) forceFadeAge / FADE_OUT_TICKS)));
                if (forceFadeAge >= FADE_OUT_TICKS) {
                    stop();
                }
                return;
            }

            if (age >= REMEMBER_DURATION_TICKS) {
                stop();
                return;
            }

            // Inside the last 70 ticks volume falls linearly; age 2365 gives 35 / 70 * 0.75 =
            // 0.375. Earlier it rises to 0.75 over 4 ticks, so age 1 gives 0.1875.
            if (age > REMEMBER_DURATION_TICKS - FADE_OUT_TICKS) {
                float left = (REMEMBER_DURATION_TICKS - age) / (float) FADE_OUT_TICKS;
                volume = Math.max(0.0F, 0.75F * left);
            } else {
                volume = Math.min(0.75F, 0.75F * ((float) age / FADE_IN_TICKS));
            }
        }

        /**
         * Once set, tick takes the forced-fade branch on every call and ignores the normal
         * schedule.
         */
        public void fadeOutNow() {
            forceFade = true;
            forceFadeAge = 0;
            forceFadeStartVolume = volume;
        }
    }
}
