/*
 * Drives a charge-and-release ability for players who have star rage but not ten shadows. While a
 * hold is active, tickPlayer raises a 0–100 charge stored in persistent data. modifyMeleeDamage
 * spends the charge on the next melee hit to multiply damage and knock the target back, and at 60
 * or more it queues a density crash that breaks blocks around the flying target. useV spends a
 * full charge on a black hole that pulls, damages and eats blocks. The static lists are shared by
 * all players and advanced by tickServer.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class StarRageManager {
    /**
     * UUIDs of players currently charging; startHold checks contains first, so each UUID appears
     * at most once.
     */
    private static final List<UUID> HOLDING = new ArrayList<>();
    private static final List<BlackHole> BLACK_HOLES = new ArrayList<>();
    private static final List<DensityCrash> DENSITY_CRASHES = new ArrayList<>();
    /**
     * Game time of the last tickServer pass, so repeated calls within one tick do nothing after
     * the first.
     */
    private static long lastServerTick = -1L;

    /**
     * Compared against the game time of the hole's own level, both when the hole is removed and
     * when its age is worked out.
     */
    private static final int BLACK_HOLE_DURATION = 240; // 12 seconds
    /**
     * Half-width of the entity search box and also the distance cut-off, so only entities within
     * this radius of the centre are pulled.
     */
    private static final double MAX_GRAVITY_RADIUS = 96.0D;
    /**
     * Pull strength used for every entity closer than 18 blocks to the centre.
     */
    private static final double NEAR_PULL = 2.4D;
    /**
     * Base pull beyond 18 blocks, scaled down by distance but never below 20% of this value.
     */
    private static final double FAR_PULL = 1.15D;
    /**
     * Persistent-data key holding the game time at which the next black hole may be spawned.
     */
    private static final String BLACK_HOLE_CD_KEY = "TenShadowsStarRageBlackHoleCd";

    public static boolean hasStarRage(ServerPlayer player) {
        // A one-element array lets the lambda pass out its result; the method answers false when
        // the capability is absent.
        final boolean[] result = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> result[0] = data.hasStarRage() && !data.hasTenShadows());
        return result[0];
    }

    public static void startHold(ServerPlayer player) {
        if (!hasStarRage(player)) return;
        if (!HOLDING.contains(player.getUUID())) HOLDING.add(player.getUUID());
    }

    public static void stopHold(ServerPlayer player) {
        HOLDING.remove(player.getUUID());
    }

    public static boolean isHolding(ServerPlayer player) {
        return HOLDING.contains(player.getUUID());
    }

    public static int getProgress(ServerPlayer player) {
        return player.getPersistentData().getInt("TenShadowsStarRageProgress");
    }

    private static void setProgress(ServerPlayer player, int progress) {
        // Clamps to 0..100 and syncs to the client on every call, which happens each tick while
        // charging.
        player.getPersistentData().putInt("TenShadowsStarRageProgress", Math.max(0, Math.min(100, progress)));
        TenShadowsSync.sync(player);
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!hasStarRage(player)) {
            HOLDING.remove(player.getUUID());
            // Losing the ability drops the hold and clears the charge; the check avoids a sync on
            // every tick when the charge is already 0.
            if (getProgress(player) != 0) setProgress(player, 0);
            return;
        }

        if (isHolding(player)) {
            int progress = getProgress(player);
            if (progress < 100) {
                // Adds 2 per tick, so charging from 0 to 100 takes 50 ticks.
                setProgress(player, Math.min(100, progress + 2));
                // Particles appear only on every fourth tick of the player's own tick count, and
                // stop once the charge is full.
                if (player.tickCount % 4 == 0) {
                    player.serverLevel().sendParticles(
                            new DustParticleOptions(new Vector3f(0.95F, 0.05F, 0.22F), 1.2F),
                            player.getX(), player.getY() + 1.0D, player.getZ(),
                            18, 0.45D, 0.55D, 0.45D, 0.04D
                    );
                }
            }
        }
    }

    public static float modifyMeleeDamage(ServerPlayer attacker, LivingEntity target, float amount) {
        if (!hasStarRage(attacker)) return amount;

        int progress = getProgress(attacker);
        if (progress <= 0) return amount;

        // Records the spent charge and the current tick so that getRecentDensityHitProgress can
        // report it during the same or the next tick.
        attacker.getPersistentData().putInt("TenShadowsLastStarRageDensityHitProgress", progress);
        attacker.getPersistentData().putLong("TenShadowsLastStarRageDensityHitTick", attacker.serverLevel().getGameTime());

        // Scales linearly from 1 to 20: a charge of 50 gives 1 + 0.5 × 19 = 10.5 times the damage,
        // and 100 gives 20 times.
        float multiplier = 1.0F + (progress / 100.0F) * 19.0F;

        Vec3 push = target.position().subtract(attacker.position());
        push = new Vec3(push.x, 0.0D, push.z);
        // When attacker and target stand almost in the same spot, the attacker's look direction,
        // flattened, is used instead.
        if (push.lengthSqr() < 0.001D) push = attacker.getLookAngle();
        push = new Vec3(push.x, 0.0D, push.z).normalize();
        // Horizontal knockback goes from 0.45 to 1.7 and the upward push from 0.18 to 0.53 as the
        // charge goes from 0 to 100.
        double force = 0.45D + (progress / 100.0D) * 1.25D;
        target.push(push.x * force, 0.18D + (progress / 100.0D) * 0.35D, push.z * force);
        // Marks the target's velocity as changed so the server sends the new motion.
        target.hurtMarked = true;

        if (progress >= 60) {
            beginDensityCrash(attacker.serverLevel(), target, progress);
        }

        attacker.serverLevel().sendParticles(
                new DustParticleOptions(new Vector3f(0.95F, 0.0F, 0.35F), 1.5F),
                target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(),
                38 + progress / 2, 0.5D, 0.6D, 0.5D, 0.08D
        );
        attacker.serverLevel().playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.35F, 0.85F);

        // Any hit that used the charge resets it to 0, whether or not a density crash was queued.
        setProgress(attacker, 0);
        return amount * multiplier;
    }

    public static int getRecentDensityHitProgress(ServerPlayer attacker, long currentGameTime) {
        if (attacker == null) return 0;
        long lastHit = attacker.getPersistentData().getLong("TenShadowsLastStarRageDensityHitTick");
        // A hit recorded at tick 100 is reported at ticks 100 and 101 and gives 0 from tick 102.
        // When the key is missing, the last hit reads as tick 0.
        if (currentGameTime - lastHit > 1L) return 0;
        return Math.max(0, Math.min(100, attacker.getPersistentData().getInt("TenShadowsLastStarRageDensityHitProgress")));
    }

    public static void useV(ServerPlayer player) {
        if (!hasStarRage(player)) return;
        int progress = getProgress(player);
        if (progress < 100) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long readyAt = player.getPersistentData().getLong(BLACK_HOLE_CD_KEY);
        if (now < readyAt) {
            // Shows the time left in seconds with one decimal; for example, 130 ticks left reads
            // as 6.5s. The charge is kept at 100 when the cooldown blocks the call.
            player.displayClientMessage(Component.literal("Maximum Gravity cooldown: " + String.format("%.1fs", (readyAt - now) / 20.0F)), true);
            return;
        }

        player.getPersistentData().putLong(BLACK_HOLE_CD_KEY, now + 600L); // 30 seconds cooldown

        // The hole is placed 5 blocks out from the player's eyes along the look direction.
        Vec3 center = player.getEyePosition().add(player.getLookAngle().normalize().scale(5.0D));
        // Expires BLACK_HOLE_DURATION ticks after the current game time of the player's level.
        BLACK_HOLES.add(new BlackHole(player.getUUID(), level, center, level.getGameTime() + BLACK_HOLE_DURATION));
        setProgress(player, 0);

        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3.0F, 0.45F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 3.8F), center.x, center.y, center.z,
                180, 2.0D, 2.0D, 2.0D, 0.12D);
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null || server.overworld() == null) return;
        long now = server.overworld().getGameTime();
        // Uses overworld time as the clock, so the body runs at most once per overworld tick no
        // matter how many times it is called.
        if (now == lastServerTick) return;
        lastServerTick = now;

        // Drops charging entries for players who are no longer in the server's player list.
        HOLDING.removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);

        Iterator<BlackHole> it = BLACK_HOLES.iterator();
        while (it.hasNext()) {
            BlackHole hole = it.next();
            // A hole stays active up to and including its expire tick and is removed on the first
            // tick after it.
            if (hole.level == null || hole.level.getGameTime() > hole.expireTick) {
                it.remove();
                continue;
            }
            tickBlackHole(hole);
        }

        tickDensityCrashes(server, now);
    }

    private static void beginDensityCrash(ServerLevel level, LivingEntity target, int progress) {
        // A charge of 90 or more breaks blocks in a radius of 2 instead of 1. The crash lasts 18 +
        // charge/10 ticks, so 60 gives 24 ticks and 100 gives 28.
        int radius = progress >= 90 ? 2 : 1;
        DENSITY_CRASHES.add(new DensityCrash(target.getUUID(), level.getGameTime() + 18L + (progress / 10L), radius));
        level.sendParticles(
                new DustParticleOptions(new Vector3f(0.95F, 0.0F, 0.35F), 1.8F),
                target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                55, 0.7D, 0.75D, 0.7D, 0.10D
        );
    }

    private static void tickDensityCrashes(MinecraftServer server, long now) {
        Iterator<DensityCrash> it = DENSITY_CRASHES.iterator();
        while (it.hasNext()) {
            DensityCrash crash = it.next();
            Entity entity = findEntity(server, crash.targetId);
            // The entry is dropped when the target can no longer be found in any level, has died,
            // or its time has run out.
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || now > crash.expireTick) {
                it.remove();
                continue;
            }

            // Breaks blocks only on every second tick of the target's own tick count.
            if (living.level() instanceof ServerLevel level && living.tickCount % 2 == 0) {
                destroyBlocksAroundKnockbackedTarget(level, living, crash.radius);
            }
        }
    }

    /**
     * Searches every loaded level in turn and returns the first match, or null if none is found.
     */
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    private static void destroyBlocksAroundKnockbackedTarget(ServerLevel level, LivingEntity target, int radius) {
        BlockPos center = target.blockPosition();
        int destroyed = 0;
        // The box runs from the target's feet upward. Radius 1 covers 3×2×3 = 18 blocks and radius
        // 2 covers 5×3×5 = 75 blocks, but at most 18 are broken per call.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, 0, -radius), center.offset(radius, Math.max(1, radius), radius))) {
            BlockState state = level.getBlockState(pos);
            // Skips air and blocks with a negative destroy speed, which marks them as unbreakable.
            // Broken blocks drop no items.
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) continue;
            level.destroyBlock(pos, false);
            destroyed++;
            if (destroyed >= 18) break;
        }

        if (destroyed > 0 && level.getGameTime() % 4L == 0L) {
            level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + 0.4D, target.getZ(), 12, 0.7D, 0.45D, 0.7D, 0.04D);
        }
    }

    private static void tickBlackHole(BlackHole hole) {
        ServerLevel level = hole.level;
        // Ticks since the hole was spawned; for example, with expire tick 1240 at game time 1100,
        // age is 240 − 140 = 100.
        long age = BLACK_HOLE_DURATION - Math.max(0L, hole.expireTick - level.getGameTime());

        if (age % 2L == 0L) {
            level.sendParticles(new DustParticleOptions(new Vector3f(0.01F, 0.0F, 0.04F), 2.6F), hole.center.x, hole.center.y, hole.center.z, 45, 1.6D, 1.6D, 1.6D, 0.07D);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.65F, 0.0F, 0.95F), 1.5F), hole.center.x, hole.center.y, hole.center.z, 28, 2.2D, 2.2D, 2.2D, 0.08D);
            level.sendParticles(ParticleTypes.PORTAL, hole.center.x, hole.center.y, hole.center.z, 60, 3.0D, 3.0D, 3.0D, 0.22D);
        }

        // A cube 192 blocks wide; the distance check below trims it to a sphere.
        AABB box = new AABB(hole.center, hole.center).inflate(MAX_GRAVITY_RADIUS);

        for (Entity entity : level.getEntities(null, box)) {
            if (!entity.isAlive()) continue;
            // Only the owning player is exempt from the pull; other players are pulled and
            // damaged.
            if (entity instanceof ServerPlayer sp && sp.getUUID().equals(hole.ownerId)) continue;

            // Distance is floored at 1, so entities at the centre are treated as 1 block away.
            double distanceCenter = Math.max(1.0D, entity.position().distanceTo(hole.center));
            if (distanceCenter > MAX_GRAVITY_RADIUS) continue;

            if (entity instanceof net.minecraft.world.entity.item.FallingBlockEntity fallingBlock) {
                pullFallingBlockIntoCenter(level, fallingBlock, hole.center, distanceCenter);
                continue;
            }

            Vec3 toCenter = hole.center.subtract(entity.position()).normalize();
            // At distance 10 the pull is 2.4; at 48 it is 1.15 × 0.5 = 0.575; at 90 the factor
            // 0.0625 is raised to the 0.20 floor, giving 0.23.
            double strength = distanceCenter < 18.0D
                    ? NEAR_PULL
                    : FAR_PULL * Math.max(0.20D, 1.0D - (distanceCenter / MAX_GRAVITY_RADIUS));

            // Keeps only 22% of the entity's existing velocity, so the pull dominates the motion
            // each tick.
            Vec3 newMotion = entity.getDeltaMovement().scale(0.22D).add(toCenter.scale(strength));
            entity.setDeltaMovement(newMotion);
            entity.hurtMarked = true;

            // Damage lands only when the game time is a multiple of 5: 42 within 8 blocks and 24
            // farther out, using the magic damage source.
            if (entity instanceof LivingEntity living && level.getGameTime() % 5L == 0L) {
                float damage = distanceCenter < 8.0D ? 42.0F : 24.0F;
                living.hurt(level.damageSources().magic(), damage);
            }
        }

        if (age % 2L == 0L) {
            liftNearbyBlocks(level, hole.center);
        }

        if (age % 3L == 0L) {
            consumeCenterBlocks(level, hole.center);
        }
    }

    private static void pullFallingBlockIntoCenter(ServerLevel level, net.minecraft.world.entity.item.FallingBlockEntity fallingBlock, Vec3 center, double distanceCenter) {
        Vec3 toCenter = center.subtract(fallingBlock.position());
        // Falling blocks within 1.45 blocks of the centre are removed with a puff instead of being
        // pulled further.
        if (distanceCenter <= 1.45D || toCenter.lengthSqr() <= 1.45D * 1.45D) {
            level.sendParticles(ParticleTypes.POOF, fallingBlock.getX(), fallingBlock.getY(), fallingBlock.getZ(),
                    12, 0.25D, 0.25D, 0.25D, 0.035D);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.8F),
                    fallingBlock.getX(), fallingBlock.getY(), fallingBlock.getZ(),
                    10, 0.20D, 0.20D, 0.20D, 0.025D);
            fallingBlock.discard();
            return;
        }

        Vec3 dir = toCenter.normalize();
        // Pull grows 0.075 per block between 0.20 and 1.35; for example, distance 10 gives 0.75.
        // Inside 6 blocks it is also capped at 0.16 per block with a floor of 0.12, so distance
        // 1.5 gives 0.12.
        double strength = Math.max(0.20D, Math.min(1.35D, distanceCenter * 0.075D));
        if (distanceCenter < 6.0D) strength = Math.max(0.12D, Math.min(strength, distanceCenter * 0.16D));

        Vec3 currentMotion = fallingBlock.getDeltaMovement();
        Vec3 pull = dir.scale(strength);
        Vec3 newMotion = currentMotion.scale(0.04D).add(pull);

        // If the kept velocity would carry the block away from the centre, it is replaced by the
        // pull alone.
        if (newMotion.dot(dir) < 0.0D) {
            newMotion = pull;
        }

        // Gravity is switched off and the time field is held at 1, so only the pull set here moves
        // the block.
        fallingBlock.setNoGravity(true);
        fallingBlock.time = 1;
        fallingBlock.setDeltaMovement(newMotion);
        fallingBlock.hurtMarked = true;
    }

    private static void consumeCenterBlocks(ServerLevel level, Vec3 center) {
        BlockPos centerPos = BlockPos.containing(center);
        // Breaks every breakable non-air block in the 5×5×5 cube around the centre, without drops.
        for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-2, -2, -2), centerPos.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (state.getDestroySpeed(level, pos) < 0.0F) continue;
            level.destroyBlock(pos, false);
        }
    }

    private static void liftNearbyBlocks(ServerLevel level, Vec3 center) {
        BlockPos base = BlockPos.containing(center);

        // Samples 44 random positions per call: up to 22 blocks away horizontally and from 7 below
        // to 5 above the centre.
        for (int i = 0; i < 44; i++) {
            BlockPos pos = base.offset(
                    level.random.nextInt(45) - 22,
                    level.random.nextInt(13) - 7,
                    level.random.nextInt(45) - 22
            );

            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (state.getDestroySpeed(level, pos) < 0.0F) continue;

            Vec3 blockCenter = Vec3.atCenterOf(pos);
            double dist = blockCenter.distanceTo(center);
            // Blocks within 2 blocks of the centre are destroyed directly instead of being lifted.
            if (dist <= 2.0D) {
                level.destroyBlock(pos, false);
                continue;
            }

            net.minecraft.world.entity.item.FallingBlockEntity falling =
                    net.minecraft.world.entity.item.FallingBlockEntity.fall(level, pos, state);
            falling.dropItem = false;
            falling.time = 1;
            falling.setNoGravity(true);

            Vec3 toCenter = center.subtract(falling.position());
            Vec3 motion;
            // Near-zero offsets get no motion, so a tiny vector is never normalized.
            if (toCenter.lengthSqr() < 0.25D) {
                motion = Vec3.ZERO;
            } else {
                // Launch speed is 0.07 per block of distance, kept between 0.25 and 1.15; for
                // example, 10 blocks gives 0.7.
                double strength = Math.max(0.25D, Math.min(1.15D, dist * 0.07D));
                motion = toCenter.normalize().scale(strength);
            }
            falling.setDeltaMovement(motion);
            falling.hurtMarked = true;
        }
    }

    /**
     * One active black hole: its owner, who is exempt from the pull, the level it lives in, its
     * fixed centre and the game tick after which it is removed.
     */
    private static final class BlackHole {
        final UUID ownerId;
        final ServerLevel level;
        final Vec3 center;
        final long expireTick;

        BlackHole(UUID ownerId, ServerLevel level, Vec3 center, long expireTick) {
            this.ownerId = ownerId;
            this.level = level;
            this.center = center;
            this.expireTick = expireTick;
        }
    }

    /**
     * One queued density crash: the knocked-back target, the game tick after which it stops, and
     * the block radius to break around the target.
     */
    private static final class DensityCrash {
        final UUID targetId;
        final long expireTick;
        final int radius;

        DensityCrash(UUID targetId, long expireTick, int radius) {
            this.targetId = targetId;
            this.expireTick = expireTick;
            this.radius = radius;
        }
    }
}
