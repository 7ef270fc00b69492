/*
 * Grants a server player a timed Zoned effect after a Black Flash, with a lockout stored in the
 * player's persistent data, and shortens ability cooldowns while the effect lasts. New cooldowns
 * go through adjustCooldownTicks, which divides them by the Zoned and Six Eyes factors, and
 * readyTick turns the result into an absolute game tick. When the reward is granted, cooldowns
 * already running are compressed once by the Zoned factor. tickPlayer draws the effect's particles
 * for as long as the effect is active.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModEffects;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class ZonedInManager {

    /**
     * 2400 ticks, which is two minutes at the usual 20 ticks per second.
     */
    public static final int DURATION_TICKS = 40 * 60;
    /**
     * 6000 ticks, or five minutes at 20 ticks per second, measured from the last Black Flash.
     */
    public static final int REWARD_LOCKOUT_TICKS = 60 * 20 * 5;

    private static final String LAST_BLACK_FLASH_TICK = "TenShadowsLastBlackFlashTick";
    private static final double COOLDOWN_SPEED_MULTIPLIER = 2.25D;

    /**
     * A null entity gives false, and so does an unregistered Zoned holder, so callers need no
     * checks of their own.
     */
    public static boolean hasZonedIn(LivingEntity entity) {
        return entity != null
                && ModEffects.ZONED.getHolder().isPresent()
                && entity.hasEffect(ModEffects.ZONED.getHolder().get());
    }

    /**
     * Zero or negative input means no cooldown and returns 0. Any positive input yields at least 1
     * tick.
     */
    public static int adjustCooldownTicks(LivingEntity entity, int baseTicks) {
        if (baseTicks <= 0) {
            return 0;
        }

        double divisor = 1.0D;

        if (hasZonedIn(entity)) {
            divisor *= COOLDOWN_SPEED_MULTIPLIER;
        }

        if (SixEyesManager.hasSixEyes(entity)) {
            divisor *= 2.0D;
        }

        // Example: 100 ticks with both speedups gives a divisor of 4.5, and 100 / 4.5 = 22.2
        // rounds up to 23. Zoned alone gives 100 / 2.25 = 44.4, which rounds up to 45.
        return Math.max(1, (int) Math.ceil(baseTicks / divisor));
    }

    public static long readyTick(ServerPlayer player, long now, int cooldownTicks) {
        return now + adjustCooldownTicks(player, cooldownTicks);
    }

    public static boolean rewardFromBlackFlash(ServerPlayer player) {
        if (player == null || player.level().isClientSide) {
            return false;
        }

        // Uses server game time, the same clock that the stored ready ticks are compared against.
        long now = player.serverLevel().getGameTime();
        CompoundTag tag = player.getPersistentData();

        boolean hasLast = tag.contains(LAST_BLACK_FLASH_TICK);
        // When no tag is present, the fallback is never compared, because !hasLast already decides
        // shouldReward.
        long last = hasLast ? tag.getLong(LAST_BLACK_FLASH_TICK) : Long.MIN_VALUE / 4L;
        boolean shouldReward = !hasLast || now - last >= REWARD_LOCKOUT_TICKS;

        // The timestamp is written even when the reward is refused, so every flash restarts the
        // lockout. Flashes spaced under 6000 ticks apart keep being refused.
        tag.putLong(LAST_BLACK_FLASH_TICK, now);

        if (!shouldReward) {
            return false;
        }

        // Amplifier 0 and not ambient, with particles and an icon shown.
        player.addEffect(new MobEffectInstance(ModEffects.ZONED.getHolder().get(), DURATION_TICKS, 0, false, true, true));
        // Running cooldowns shrink by the Zoned divisor as the effect starts.
        compressActiveCooldowns(player, now, COOLDOWN_SPEED_MULTIPLIER);
        return true;
    }

    /**
     * Shortens every running cooldown, the Boogie Woogie and Projection Sorcery ones included, by
     * a new speedup's divisor (Zoned In, Six Eyes), then syncs the player once.
     */
    static void compressActiveCooldowns(ServerPlayer player, long now, double divisor) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setNextWolfSummonTick(compressReadyTick(now, data.getNextWolfSummonTick(), divisor));
            data.setNextRabbitEscapeTick(compressReadyTick(now, data.getNextRabbitEscapeTick(), divisor));
            data.setNextElectricPhantomTick(compressReadyTick(now, data.getNextElectricPhantomTick(), divisor));
            data.setNextElectricPursuitTick(compressReadyTick(now, data.getNextElectricPursuitTick(), divisor));
            data.setNextToadPullTick(compressReadyTick(now, data.getNextToadPullTick(), divisor));
            data.setNextToadSlamTick(compressReadyTick(now, data.getNextToadSlamTick(), divisor));
            data.setNextHoglinChargeTick(compressReadyTick(now, data.getNextHoglinChargeTick(), divisor));
            data.setNextJacobsLadderTick(compressReadyTick(now, data.getNextJacobsLadderTick(), divisor));
            data.setNextUndyingTick(compressReadyTick(now, data.getNextUndyingTick(), divisor));
            data.setNextSugarCakeTick(compressReadyTick(now, data.getNextSugarCakeTick(), divisor));
            data.setNextSugarSpikeTick(compressReadyTick(now, data.getNextSugarSpikeTick(), divisor));
        });

        BoogieWoogieManager.accelerateCooldowns(player, divisor);
        ProjectionSorceryManager.accelerateCooldowns(player, divisor);
        TenShadowsSync.sync(player);
    }

    /**
     * Shortens a running cooldown by a new speedup's divisor alone (Zoned In 2.25, Six Eyes 2): a
     * speedup already in force is already in the remaining time, and adjustCooldownTicks would
     * apply it again. Rounded up with a floor of one tick.
     */
    static long compressReadyTick(long now, long readyTick, double divisor) {
        // A cooldown that has already expired is left as it is, so it is never moved forward to
        // now.
        if (readyTick <= now) {
            return readyTick;
        }

        long remaining = readyTick - now;
        // Example: now 1000, ready 1100, divisor 2.25 gives 100 remaining, then ceil(44.4) = 45,
        // so the result is 1045.
        return now + Math.max(1L, (long) Math.ceil(remaining / divisor));
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!hasZonedIn(player)) {
            return;
        }

        // Every 6 ticks there is a burst of cyan dust and a smaller burst of red dust. Multiples
        // of 18 also get the enchant burst below.
        if (player.tickCount % 6 == 0) {
            player.serverLevel().sendParticles(
                    new DustParticleOptions(new Vector3f(0.05F, 0.85F, 1.0F), 1.15F),
                    player.getX(),
                    player.getY() + 1.0D,
                    player.getZ(),
                    12,
                    0.55D,
                    0.75D,
                    0.55D,
                    0.035D
            );
            player.serverLevel().sendParticles(
                    new DustParticleOptions(new Vector3f(0.95F, 0.03F, 0.08F), 0.9F),
                    player.getX(),
                    player.getY() + 0.95D,
                    player.getZ(),
                    5,
                    0.45D,
                    0.65D,
                    0.45D,
                    0.02D
            );
        }

        if (player.tickCount % 18 == 0) {
            player.serverLevel().sendParticles(
                    ParticleTypes.ENCHANT,
                    player.getX(),
                    player.getY() + 0.7D,
                    player.getZ(),
                    18,
                    0.75D,
                    0.85D,
                    0.75D,
                    0.02D
            );
        }
    }
}
