/*
 * Decides on the server whether a hit becomes a Black Flash, multiplies its damage and plays the
 * impact, and keeps two shared queues of delayed effects that serverTick drains. tryBlackFlash is
 * the entry point for each hit: it rolls or consumes the stored guarantee, calls triggerBlackFlash
 * and, when Star Rage density progress is positive, triggerViolentDensityBlackFlash. These push
 * entries into PENDING_KOKUSEN and VIOLENT_FLIGHTS. serverTick must then run every server tick to
 * play the delayed kokusen sound and to keep steering launched targets while breaking blocks
 * around them. guaranteeNextBlackFlash sets a persistent player flag that the next qualifying hit
 * consumes.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.network.BlackFlashImpactS2CPacket;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Black Flash automático.
 *
 * - chance base de 1% quando o atacante acerta um golpe em LivingEntity;
 * - Zoned In aumenta para 2%;
 * - Super Focus aumenta para 15%;
 * - Black Sparks Chosen garante o próximo golpe como Black Flash;
 * - com progresso de densidade do Star Rage, vira Violent Black Flash.
 *
 * O impacto visual, kokusen e recompensas rodam como efeito separado.
 */
public class BlackFlashManager {

    /**
     * Probabilities compared against nextDouble() in [0,1); getChance picks exactly one of them
     * per hit.
     */
    private static final double BASE_CHANCE = 0.01D;
    private static final double ZONED_CHANCE = 0.02D;
    private static final double SUPER_FOCUS_CHANCE = 0.15D;

    /**
     * Applied once to the incoming damage, so 8 damage becomes 20.
     */
    private static final float DAMAGE_MULTIPLIER = 2.5F;

    /**
     * Static lists are shared by every level and player; entries leave only when serverTick or
     * tickViolentFlights removes them.
     */
    private static final List<PendingKokusen> PENDING_KOKUSEN = new ArrayList<>();
    private static final List<ViolentBlackFlashFlight> VIOLENT_FLIGHTS = new ArrayList<>();
    /**
     * Stored in the player's persistent data, so a granted guarantee waits there until a hit that
     * passes the early checks consumes it.
     */
    private static final String BLACK_SPARKS_CHOSEN_GUARANTEE_KEY = "TenShadowsBlackSparksChosenGuaranteed";

    /**
     * Game time of the last processed tick, used by serverTick to ignore a second call within the
     * same tick.
     */
    private static long lastServerTick = -1L;

    /**
     * Returns the damage to apply: unchanged when no Black Flash happens, otherwise multiplied
     * after all effects, soul damage, rewards and packets have fired.
     */
    public static float tryBlackFlash(LivingEntity attacker, LivingEntity target, DamageSource source, float originalDamage) {
        if (attacker == null || target == null || target == attacker || originalDamage <= 0.0F) {
            return originalDamage;
        }

        // Client-side calls leave here before the guarantee flag is read or cleared.
        if (!(target.level() instanceof ServerLevel level)) return originalDamage;

        ServerPlayer blackSparksAttacker = attacker instanceof ServerPlayer sp ? sp : null;
        boolean guaranteed = blackSparksAttacker != null
                && blackSparksAttacker.getPersistentData().getBoolean(BLACK_SPARKS_CHOSEN_GUARANTEE_KEY);

        double chance = getChance(attacker);
        // A guaranteed hit skips the roll entirely; otherwise with a 0.15 chance a roll of 0.15 or
        // more fails.
        if (!guaranteed && attacker.getRandom().nextDouble() >= chance) {
            return originalDamage;
        }

        if (guaranteed) {
            // Cleared only after the Black Flash is certain, so one guarantee covers exactly one
            // Black Flash.
            blackSparksAttacker.getPersistentData().putBoolean(BLACK_SPARKS_CHOSEN_GUARANTEE_KEY, false);
        }

        float boostedDamage = originalDamage * DAMAGE_MULTIPLIER;
        // Absorption counts as health here: 20 boosted damage against 18 health plus 2 absorption
        // is a killing blow and gets the larger explosion.
        boolean killingBlow = boostedDamage >= target.getHealth() + target.getAbsorptionAmount();

        int densityProgress = attacker instanceof ServerPlayer starRageAttacker
                ? StarRageManager.getRecentDensityHitProgress(starRageAttacker, level.getGameTime())
                : 0;
        // Any positive density progress upgrades the hit; the progress value later sets the
        // block-breaking radius.
        boolean violentDensityBlackFlash = densityProgress > 0;

        triggerBlackFlash(attacker, target, level, killingBlow);

        if (violentDensityBlackFlash) {
            // The cast is valid because densityProgress stays 0 unless the attacker is a
            // ServerPlayer.
            triggerViolentDensityBlackFlash((ServerPlayer) attacker, target, level, densityProgress);
        }

        SoulManager.damageSoul(target, 2.0F, "Black Flash");

        boolean zonedReward = false;
        if (attacker instanceof ServerPlayer playerAttacker) {
            // Computed before the packets so the attacker's packet can report the reward; the
            // target's packet always sends false.
            zonedReward = ZonedInManager.rewardFromBlackFlash(playerAttacker);
        }

        // Packets are skipped when the channel is not yet registered, but damage and effects above
        // still apply.
        if (ModNetwork.CHANNEL != null) {
            if (attacker instanceof ServerPlayer playerAttacker) {
                ModNetwork.CHANNEL.send(
                        new BlackFlashImpactS2CPacket(killingBlow, zonedReward),
                        PacketDistributor.PLAYER.with(playerAttacker)
                );
            }
            if (target instanceof ServerPlayer playerTarget) {
                ModNetwork.CHANNEL.send(
                        new BlackFlashImpactS2CPacket(killingBlow, false),
                        PacketDistributor.PLAYER.with(playerTarget)
                );
            }
        }

        return boostedDamage;
    }

    public static void guaranteeNextBlackFlash(ServerPlayer player) {
        if (player == null) return;

        // A one-element array lets the lambda write the result; if the capability is absent the
        // flag stays false and nothing is granted.
        final boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS)
                .ifPresent(data -> has[0] = data.hasBlackSparksChosen() && !data.hasTenShadows());

        if (!has[0]) return;

        player.getPersistentData().putBoolean(BLACK_SPARKS_CHOSEN_GUARANTEE_KEY, true);
        player.displayClientMessage(Component.literal("Black Sparks Chosen: your next hit will Black Flash."), true);

        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(
                    ParticleTypes.SMOKE,
                    player.getX(), player.getY() + 1.0D, player.getZ(),
                    18,
                    0.35D, 0.50D, 0.35D,
                    0.020D
            );
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.020F, 0.000F, 0.000F), 1.80F),
                    player.getX(), player.getY() + 1.0D, player.getZ(),
                    28,
                    0.45D, 0.65D, 0.45D,
                    0.0D
            );
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(1.000F, 0.020F, 0.020F), 1.20F),
                    player.getX(), player.getY() + 1.0D, player.getZ(),
                    18,
                    0.45D, 0.65D, 0.45D,
                    0.0D
            );
        }
    }

    private static double getChance(LivingEntity attacker) {
        // Super Focus is checked first, so a player with both states gets 15%, not 2%.
        if (SuperFocusManager.hasSuperFocus(attacker)) return SUPER_FOCUS_CHANCE;
        if (ZonedInManager.hasZonedIn(attacker)) return ZONED_CHANCE;
        return BASE_CHANCE;
    }

    private static void triggerBlackFlash(LivingEntity attacker, LivingEntity target, ServerLevel level, boolean killingBlow) {
        Vec3 direction = target.position().subtract(attacker.position());
        Vec3 flat = new Vec3(direction.x, 0.0D, direction.z);
        // When attacker and target share a horizontal position, the attacker's flattened look
        // direction is used, then plain +Z if that is vertical too, so normalize never divides by
        // a near-zero length.
        if (flat.lengthSqr() < 0.001D) {
            Vec3 look = attacker.getLookAngle();
            flat = new Vec3(look.x, 0.0D, look.z);
        }
        if (flat.lengthSqr() < 0.001D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flat = flat.normalize();

        // Knockback of 3.2 blocks per tick horizontally and 0.75 upward, added to the target's
        // current motion.
        target.push(flat.x * 3.20D, 0.75D, flat.z * 3.20D);
        // Marks the target so the server sends the pushed velocity to clients this tick.
        target.hurtMarked = true;

        double x = target.getX();
        // Effects are centred a little above mid-height of the target's box.
        double y = target.getY() + target.getBbHeight() * 0.55D;
        double z = target.getZ();

        level.playSound(
                null,
                target.blockPosition(),
                ModSounds.BLACK_FLASH_IMPACT.get(),
                SoundSource.PLAYERS,
                5.0F,
                0.95F + attacker.getRandom().nextFloat() * 0.08F
        );

        // O kokusen toca 1 segundo depois.
        PENDING_KOKUSEN.add(new PendingKokusen(level, x, y, z, level.getGameTime() + 20L));

        // Three explosion particles on a killing blow, one otherwise.
        level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, killingBlow ? 3 : 1, 0.0D, 0.0D, 0.0D, 0.0D);

        level.sendParticles(
                new DustParticleOptions(new Vector3f(0.850F, 0.050F, 0.050F), 1.70F),
                x, y, z, 85, 0.55D, 0.55D, 0.55D, 0.050D
        );
        level.sendParticles(
                new DustParticleOptions(new Vector3f(0.080F, 0.000F, 0.000F), 1.90F),
                x, y, z, 95, 0.60D, 0.65D, 0.60D, 0.040D
        );
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 95, 0.60D, 0.70D, 0.60D, 0.060D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 70, 0.65D, 0.80D, 0.65D, 0.050D);
        level.sendParticles(ParticleTypes.ASH, x, y, z, 75, 0.65D, 0.75D, 0.65D, 0.020D);
        level.sendParticles(ParticleTypes.CRIT, x, y, z, 55, 0.45D, 0.50D, 0.45D, 0.250D);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, x, y + 0.15D, z, 28, 0.45D, 0.45D, 0.45D, 0.100D);
        level.sendParticles(ParticleTypes.FLAME, x, y, z, 25, 0.35D, 0.40D, 0.35D, 0.020D);

        // Extra burst only for a killing blow as computed from the boosted damage.
        if (killingBlow) {
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(1.000F, 0.000F, 0.000F), 2.60F),
                    x, y, z, 135, 0.90D, 0.90D, 0.90D, 0.080D
            );
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.010F, 0.000F, 0.000F), 2.80F),
                    x, y, z, 160, 1.00D, 1.00D, 1.00D, 0.070D
            );
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 130, 1.15D, 1.10D, 1.15D, 0.080D);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }


    /**
     * Runs after triggerBlackFlash on the same hit, so its stronger push adds to the first one.
     */
    private static void triggerViolentDensityBlackFlash(ServerPlayer attacker, LivingEntity target, ServerLevel level, int densityProgress) {
        Vec3 direction = target.position().subtract(attacker.position());
        Vec3 flat = new Vec3(direction.x, 0.0D, direction.z);
        if (flat.lengthSqr() < 0.001D) {
            Vec3 look = attacker.getLookAngle();
            flat = new Vec3(look.x, 0.0D, look.z);
        }
        if (flat.lengthSqr() < 0.001D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flat = flat.normalize();

        // Progress 95 gives radius 3, 75 gives 2 and anything lower gives 1; the radius drives
        // both block breaking and flight speed.
        int radius = densityProgress >= 90 ? 3 : densityProgress >= 60 ? 2 : 1;
        target.push(flat.x * 4.60D, 1.05D, flat.z * 4.60D);
        target.hurtMarked = true;

        // The flight steers the target for 40 game ticks (two seconds) after this hit.
        VIOLENT_FLIGHTS.add(new ViolentBlackFlashFlight(level, target, flat, level.getGameTime() + 40L, radius));

        double x = target.getX();
        double y = target.getY() + target.getBbHeight() * 0.55D;
        double z = target.getZ();

        level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.2F, 0.55F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(new DustParticleOptions(new Vector3f(1.000F, 0.000F, 0.000F), 2.80F), x, y, z, 180, 1.15D, 1.05D, 1.15D, 0.100D);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.020F, 0.000F, 0.030F), 3.00F), x, y, z, 210, 1.25D, 1.10D, 1.25D, 0.120D);

        // The impact itself breaks up to 48 blocks around the target, before any flight tick runs.
        destroyBlocksAroundViolentTarget(level, target, radius, 48);
    }

    private static void tickViolentFlights(MinecraftServer server, long now) {
        Iterator<ViolentBlackFlashFlight> it = VIOLENT_FLIGHTS.iterator();
        while (it.hasNext()) {
            ViolentBlackFlashFlight flight = it.next();
            // Expired flights are dropped; the tick equal to expireTick still runs.
            if (flight.level == null || now > flight.expireTick) {
                it.remove();
                continue;
            }

            // The target is looked up by UUID each tick, so a despawned, unloaded or dead entity
            // ends the flight.
            Entity entity = flight.level.getEntity(flight.targetId);
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                it.remove();
                continue;
            }

            // Radius 3 gives 1.35 + 0.54 = 1.89 blocks per tick, replacing the horizontal motion
            // each tick so the target keeps flying straight.
            double horizontalSpeed = 1.35D + flight.radius * 0.18D;
            Vec3 current = target.getDeltaMovement();
            // Keeps any upward motion but lifts a grounded target by at least 0.34, and an
            // airborne one by at least 0.08.
            double y = Math.max(current.y, target.onGround() ? 0.34D : 0.08D);
            target.setDeltaMovement(flight.direction.x * horizontalSpeed, y, flight.direction.z * horizontalSpeed);
            target.hurtMarked = true;

            // Based on the target's own tick counter, so breaking and particles happen on every
            // other tick; radius 3 allows 28 + 36 = 64 blocks per pass.
            if (target.tickCount % 2 == 0) {
                destroyBlocksAroundViolentTarget(flight.level, target, flight.radius, 28 + flight.radius * 12);
                flight.level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + 0.45D, target.getZ(), 18, 0.65D, 0.45D, 0.65D, 0.06D);
                flight.level.sendParticles(new DustParticleOptions(new Vector3f(0.900F, 0.020F, 0.040F), 1.55F), target.getX(), target.getY() + 0.65D, target.getZ(), 16, 0.55D, 0.45D, 0.55D, 0.06D);
            }
        }
    }

    private static void destroyBlocksAroundViolentTarget(ServerLevel level, LivingEntity target, int radius, int maxBlocks) {
        BlockPos center = target.blockPosition();
        int destroyed = 0;
        // The box spans one block below the feet up to radius blocks above, so radius 1 covers 3
        // by 3 by 3 positions.
        int vertical = Math.max(1, radius);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, vertical, radius))) {
            BlockState state = level.getBlockState(pos);
            // Air and blocks with negative hardness, such as bedrock, are skipped and do not count
            // toward maxBlocks.
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) continue;
            // Blocks are destroyed without dropping items.
            level.destroyBlock(pos, false);
            destroyed++;
            // Iteration order of betweenClosed decides which blocks go first when the cap is
            // reached.
            if (destroyed >= maxBlocks) break;
        }
        if (destroyed > 0) {
            level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + 0.45D, target.getZ(), 18, 0.80D, 0.50D, 0.80D, 0.080D);
        }
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null || server.overworld() == null) return;
        long now = server.overworld().getGameTime();
        // Makes repeated calls within one game tick harmless, so flights are not advanced twice.
        if (now == lastServerTick) return;
        lastServerTick = now;

        tickViolentFlights(server, now);
        Iterator<PendingKokusen> it = PENDING_KOKUSEN.iterator();
        while (it.hasNext()) {
            PendingKokusen pending = it.next();
            // Entries not yet due stay queued for later ticks.
            if (pending.level == null || now < pending.playTick) {
                continue;
            }

            // The sound plays at the position saved at impact, even if the target has since flown
            // away.
            pending.level.playSound(
                    null,
                    pending.x, pending.y, pending.z,
                    ModSounds.BLACK_FLASH_KOKUSEN.get(),
                    SoundSource.PLAYERS,
                    4.5F,
                    1.0F
            );
            // Removed through the iterator so the list can shrink while it is being walked.
            it.remove();
        }
    }

    /**
     * A delayed sound fixed in level and position, due once game time reaches playTick.
     */
    private static class PendingKokusen {
        final ServerLevel level;
        final double x;
        final double y;
        final double z;
        final long playTick;

        PendingKokusen(ServerLevel level, double x, double y, double z, long playTick) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.playTick = playTick;
        }
    }

    /**
     * Flight state for one launched target; the direction is the normalized horizontal push vector
     * set at impact.
     */
    private static class ViolentBlackFlashFlight {
        final UUID targetId;
        final ServerLevel level;
        final Vec3 direction;
        final long expireTick;
        final int radius;

        ViolentBlackFlashFlight(ServerLevel level, LivingEntity target, Vec3 direction, long expireTick, int radius) {
            this.level = level;
            this.targetId = target.getUUID();
            this.direction = direction;
            this.expireTick = expireTick;
            this.radius = radius;
        }
    }
}
