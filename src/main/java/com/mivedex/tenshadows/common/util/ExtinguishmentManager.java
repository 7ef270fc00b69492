/*
 * Runs a two-phase beam ability. commandJacobsLadder picks the living entity the player is looking
 * at, records a task in the static TASKS map keyed by the player, and starts the cooldown.
 * serverTick then advances every task once per game tick: a 40-tick charge phase that only draws
 * particles, then a beam phase that damages the target and shakes the owner each tick until 180
 * ticks have passed. onPlayerHurt drops a task that is still charging. Each player holds at most
 * one task, so a new command replaces any task that player already has.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ExtinguishmentManager {

    private static final int CHARGE_TICKS = 40;
    private static final int BEAM_TICKS = 180;
    /**
     * 280 ticks (14 seconds at 20 ticks per second), passed through
     * ZonedInManager.adjustCooldownTicks before it is stored, so the real cooldown can differ.
     */
    private static final int COOLDOWN_TICKS = 20 * 14;

    /**
     * Shared across all dimensions; an entry lives until its owner, level or target becomes
     * invalid or the beam ends.
     */
    private static final Map<UUID, JacobTask> TASKS = new HashMap<>();
    /**
     * Starts at -1 so the first serverTick call always runs.
     */
    private static long lastServerTick = -1L;

    public static void commandJacobsLadder(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasExtinguishment()) return;

            long now = player.serverLevel().getGameTime();
            // While on cooldown, the player is only resynced and no task is created.
            if (now < data.getNextJacobsLadderTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            LivingEntity target = findLookTarget(player, 48.0);
            // A miss returns before the cooldown is set, so looking at nothing costs nothing.
            if (target == null || target == player) return;

            TASKS.put(player.getUUID(), new JacobTask(
                    player.getUUID(),
                    target.getUUID(),
                    player.serverLevel().dimension(),
                    now,
                    false
            ));

            data.setNextJacobsLadderTick(now + ZonedInManager.adjustCooldownTicks(player, COOLDOWN_TICKS));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 1.45F);
            TenShadowsSync.sync(player);
        });
    }

    public static void onPlayerHurt(ServerPlayer player) {
        JacobTask task = TASKS.get(player.getUUID());
        // Taking damage interrupts the charge, but not a beam already firing
        if (task != null && !task.beamStarted()) TASKS.remove(player.getUUID());
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null || TASKS.isEmpty()) return;

        // Process tasks at most once per game tick
        long now = server.overworld().getGameTime();
        // A second call within the same game tick returns here, so charge and beam time advance
        // exactly once per tick.
        if (now == lastServerTick) return;
        lastServerTick = now;

        var it = TASKS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            JacobTask task = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(task.ownerUUID());
            ServerLevel level = server.getLevel(task.dimension());
            // Any of these ends the task silently, with no damage and no cooldown refund.
            if (player == null || level == null || !player.isAlive()) {
                it.remove();
                continue;
            }

            // The target is searched only in the dimension stored at command time, so a target
            // that changes dimension ends the task.
            Entity rawTarget = level.getEntity(task.targetUUID());
            if (!(rawTarget instanceof LivingEntity target) || !target.isAlive()) {
                it.remove();
                continue;
            }

            // startTick is reset when the beam begins, so age counts the charge phase first and
            // then restarts from zero for the beam.
            long age = now - task.startTick();
            if (!task.beamStarted()) {
                drawCharge(level, target, age);
                // Example: commanded at tick 1000, charge particles appear on ticks 1000 to 1040;
                // at tick 1040 the task is replaced with startTick 1040 and beamStarted true, and
                // the continue skips damage on that tick.
                if (age >= CHARGE_TICKS) {
                    entry.setValue(new JacobTask(task.ownerUUID(), task.targetUUID(), task.dimension(), now, true));
                    level.playSound(null, BlockPos.containing(target.position()), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.2F, 1.8F);
                }
                continue;
            }

            drawBeam(level, target, age);
            // Damage is applied every beam tick, on ages 1 through 180.
            float damage = isCursedSummon(target) ? 2.0F : 1.0F;
            target.hurt(level.damageSources().magic(), damage);

            // Falls linearly from 1 toward 0 over the beam, for example age 90 gives 0.5 and age
            // 180 gives 0, so the final tick has no shake.
            double shakeStrength = Math.max(0.0, 1.0 - ((double) age / BEAM_TICKS));
            mildShake(player, shakeStrength);

            // Removal comes after the last hit, so the beam still damages on age 180.
            if (age >= BEAM_TICKS) it.remove();
        }
    }

    private static void drawCharge(ServerLevel level, LivingEntity target, long age) {
        level.sendParticles(ParticleTypes.END_ROD,
                target.getX(), target.getY() + target.getBbHeight() + 2.0, target.getZ(),
                12, 0.6, 0.2, 0.6, 0.025);
        // Adds a flash on ages 0, 8, 16, 24, 32 and 40 of the charge.
        if (age % 8L == 0L) {
            level.sendParticles(ParticleTypes.FLASH,
                    target.getX(), target.getY() + target.getBbHeight() + 1.6, target.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void drawBeam(ServerLevel level, LivingEntity target, long age) {
        double top = target.getY() + target.getBbHeight() + 8.0;
        double bottom = target.getY();
        // Columns of particles every 0.55 blocks from the feet to 8 blocks above the head; a
        // 1.8-tall target gets about 18 levels.
        for (double y = bottom; y <= top; y += 0.55) {
            level.sendParticles(ParticleTypes.END_ROD,
                    target.getX(), y, target.getZ(),
                    2, 0.15, 0.02, 0.15, 0.015);
            // Mixing height and age shifts which levels qualify each tick; for example y = 0.7 at
            // age 0 gives 7, which emits a soul particle.
            if ((((int) (y * 10.0 + age)) % 7) == 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        target.getX(), y, target.getZ(),
                        1, 0.22, 0.02, 0.22, 0.01);
            }
        }
        level.sendParticles(ParticleTypes.FLASH,
                target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void mildShake(ServerPlayer player, double strength) {
        if (strength <= 0.0) return;
        // Only a horizontal nudge of at most 0.009 times strength per axis.
        Vec3 shake = new Vec3(
                (player.getRandom().nextDouble() - 0.5) * 0.018 * strength,
                0.0,
                (player.getRandom().nextDouble() - 0.5) * 0.018 * strength
        );
        player.setDeltaMovement(player.getDeltaMovement().add(shake));
        // Makes the server send the changed velocity to the player's client; without it the nudge
        // would not reach the client.
        player.hurtMarked = true;
    }

    /**
     * These six summon types take double beam damage.
     */
    public static boolean isCursedSummon(LivingEntity entity) {
        return entity instanceof DivineDogEntity ||
                entity instanceof RabbitEscapeEntity ||
                entity instanceof ElectricPhantomEntity ||
                entity instanceof ToadEntity ||
                entity instanceof RestorationHorseEntity ||
                entity instanceof RagingHoglinEntity;
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = start.add(look.scale(range));
        // Covers the whole swept ray with a 1.7-block margin so entities beside the line are still
        // tested.
        AABB search = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.7);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        BlockHitResult blockHit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        EntityHitResult result = ProjectileUtil.getEntityHitResult(player, start, end, search,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(start));
        if (result != null && result.getEntity() instanceof LivingEntity living) return living;
        return null;
    }

    /**
     * startTick is the command tick while charging and the beam-start tick afterwards; the record
     * is immutable, so serverTick swaps in a new instance via setValue.
     */
    private record JacobTask(UUID ownerUUID, UUID targetUUID, ResourceKey<Level> dimension, long startTick, boolean beamStarted) {}
}
