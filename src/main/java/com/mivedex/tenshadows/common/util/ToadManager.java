/*
 * Runs the toad shikigami for server players. A player without the toad starts a ritual, and after
 * 120 ticks it spawns an untamed toad; a player who has the toad summons or dismisses a tamed one.
 * The commands pull, swallow, spit and slam act on whatever the player is looking at. Slam and
 * swallow span several ticks: the command stores a task in a static map keyed by the target's
 * UUID, and serverTick advances every task once per overworld game tick. Ritual progress lives in
 * the capability's toad ritual counter and is advanced by handlePlayerTick. The owned toad is
 * never stored; every command looks it up with getActiveToad. Capability changes are followed by
 * TenShadowsSync.sync.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ToadManager {

    /**
     * Cooldowns are in ticks at 20 per second, so these are 100 and 200 ticks. Each is passed
     * through ZonedInManager.adjustCooldownTicks before being stored.
     */
    private static final int PULL_COOLDOWN = 20 * 5;
    private static final int SLAM_COOLDOWN = 20 * 10;

    /**
     * The player's bounding box is grown by this much in every direction when looking for their
     * toad. A toad outside that box is not found, so commands do nothing and the toggle summons a
     * new toad.
     */
    private static final double SEARCH_RADIUS = 128.0D;

    /**
     * Both maps are static and shared by every player and dimension. Because they are keyed by
     * target UUID, a second slam or swallow on the same entity replaces its earlier task.
     */
    private static final Map<UUID, SlamTask> SLAM_TASKS = new HashMap<>();
    private static final Map<UUID, SwallowTask> SWALLOW_TASKS = new HashMap<>();

    /**
     * Holds the last overworld game time that serverTick processed. Extra calls within the same
     * tick return early, so tasks never advance twice in one tick.
     */
    private static long lastServerTick = -1L;

    /**
     * Holds the dimension used to find the target again and the absolute game tick at which the
     * slam fires.
     */
    private record SlamTask(ResourceKey<Level> dimension, long executeTick) {}

    /**
     * The map key is the swallowed target; the record holds the toad that swallows it and a
     * deadline tick after which the swallow is forced.
     */
    private record SwallowTask(UUID toadId, ResourceKey<Level> dimension, long swallowTick) {}

    public static void serverTick(@org.jetbrains.annotations.Nullable MinecraftServer server) {
        if (server == null) return;
        long now = server.overworld().getGameTime();
        if (now == lastServerTick) {
            return;
        }
        lastServerTick = now;

        Iterator<Map.Entry<UUID, SlamTask>> iterator = SLAM_TASKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, SlamTask> entry = iterator.next();
            SlamTask task = entry.getValue();
            // The target's dimension is not loaded on this server, so the task is dropped.
            ServerLevel level = server.getLevel(task.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }

            Entity entity = level.getEntity(entry.getKey());
            // If the target is gone or dead, the task is dropped and nothing fires.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                iterator.remove();
                continue;
            }

            // Until executeTick the entry stays, and the target keeps rising from the upward
            // launch given by commandSlam. After that it is driven down at 2.2 blocks per tick and
            // the task ends. Setting hurtMarked makes the server push the new velocity to clients.
            if (now >= task.executeTick) {
                living.setDeltaMovement(0.0D, -2.2D, 0.0D);
                living.hurtMarked = true;
                level.sendParticles(
                        ParticleTypes.CRIT,
                        living.getX(),
                        living.getY() + 0.3D,
                        living.getZ(),
                        10,
                        0.2D,
                        0.4D,
                        0.2D,
                        0.04D
                );
                iterator.remove();
            }
        }

        Iterator<Map.Entry<UUID, SwallowTask>> swallowIterator = SWALLOW_TASKS.entrySet().iterator();
        while (swallowIterator.hasNext()) {
            Map.Entry<UUID, SwallowTask> entry = swallowIterator.next();
            SwallowTask task = entry.getValue();
            ServerLevel level = server.getLevel(task.dimension);
            if (level == null) {
                swallowIterator.remove();
                continue;
            }

            Entity target = level.getEntity(entry.getKey());
            Entity toadEntity = level.getEntity(task.toadId);

            // If either the toad or the target has died or is missing, the swallow is cancelled
            // without any effect.
            if (!(toadEntity instanceof ToadEntity toad) || !toad.isAlive() || target == null || !target.isAlive()) {
                swallowIterator.remove();
                continue;
            }

            // The mouth sits at 55% of the toad's height. The target is aimed at 45% of its own
            // height, but at least 0.15 above its feet, so flat entities and item entities still
            // get a point to aim at.
            Vec3 mouth = toad.position().add(0.0D, toad.getBbHeight() * 0.55D, 0.0D);
            Vec3 targetCenter = target.position().add(0.0D, Math.max(0.15D, target.getBbHeight() * 0.45D), 0.0D);
            Vec3 pull = mouth.subtract(targetCenter);
            double distance = pull.length();

            // The swallow happens within 1.65 blocks of the mouth, or when the deadline (14 ticks
            // after the command) passes, whatever the distance. If swallowEntity returns false,
            // the task still ends, but without particles or sound.
            if (distance <= 1.65D || now >= task.swallowTick) {
                if (toad.swallowEntity(target)) {
                    level.sendParticles(ParticleTypes.SPIT, mouth.x, mouth.y, mouth.z, 18, 0.12D, 0.12D, 0.12D, 0.02D);
                    level.sendParticles(ParticleTypes.SQUID_INK, mouth.x, mouth.y, mouth.z, 12, 0.18D, 0.16D, 0.18D, 0.015D);
                    level.playSound(null, toad.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.NEUTRAL, 0.7F, 0.85F);
                }
                swallowIterator.remove();
                continue;
            }

            // Pull speed is 0.45 + 0.18 × distance, capped at 1.35. At 3 blocks that gives 0.99;
            // from 5 blocks on it is 1.35. A small 0.08 lift is added to the pull.
            Vec3 motion = pull.normalize().scale(Math.min(1.35D, 0.45D + distance * 0.18D));
            target.setDeltaMovement(motion.add(0.0D, 0.08D, 0.0D));
            target.hurtMarked = true;
            // Trail particles appear only on ticks divisible by 3, which thins them out.
            if (now % 3L == 0L) {
                level.sendParticles(ParticleTypes.SPIT, targetCenter.x, targetCenter.y, targetCenter.z, 4, 0.05D, 0.05D, 0.05D, 0.005D);
            }
        }
    }

    /**
     * This is the entry point for the toad key. Without the toad unlocked it starts the
     * subjugation ritual; with the toad unlocked it hands over to toggleToad.
     */
    public static void useSelected(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                return;
            }

            ToadEntity active = getActiveToad(player);

            if (!data.hasToad()) {
                // While any toad matched by getActiveToad is alive, for example one from an
                // earlier ritual, a new ritual cannot start.
                if (active != null) {
                    return;
                }

                // A counter above zero means a ritual is already running, so pressing again does
                // not restart it.
                if (data.getToadRitualTicks() <= 0) {
                    data.setActiveShikigami(ShikigamiType.TOAD.getIndex());
                    // A value of 1 marks the ritual as running; handlePlayerTick counts up from
                    // here.
                    data.setToadRitualTicks(1);
                    player.sendSystemMessage(Component.literal("§8[§5You§8] §7I wish to subjugate.."));
                    TenShadowsSync.sync(player);
                }
                return;
            }

            toggleToad(player);
        });
    }

    /**
     * Each call adds one to the ritual counter. At 40 and 60 a chat line is sent (plus a sound at
     * 60), from 60 to 119 an orb is drawn, and at 120 the counter is reset and the untamed toad is
     * spawned. While the ritual runs, the client is synced every 20 ticks.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            int ritualTicks = data.getToadRitualTicks();
            if (ritualTicks <= 0) {
                return;
            }

            ritualTicks++;
            data.setToadRitualTicks(ritualTicks);

            if (ritualTicks == 40) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §7Binding guardian.."));
            }

            if (ritualTicks == 60) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §aToad."));
                player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.25F, 0.65F);
            }

            if (ritualTicks >= 60 && ritualTicks < 120) {
                drawShadowOrb(player, ritualTicks, 1.0D);
            }

            if (ritualTicks >= 120) {
                // The counter is cleared before spawning, so the spawn happens only once even if
                // spawnUntamed does nothing.
                data.setToadRitualTicks(0);
                spawnUntamed(player);
                TenShadowsSync.sync(player);
            } else if (ritualTicks % 20 == 0) {
                TenShadowsSync.sync(player);
            }
        });
    }

    /**
     * If create returns null, no toad appears, but the ritual has already been reset by the
     * caller.
     */
    private static void spawnUntamed(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ToadEntity toad = ModEntities.TOAD.get().create(level);
        if (toad == null) {
            return;
        }

        Vec3 spawn = findSafeSpawnPosition(player);
        toad.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
        toad.bindUntamed(player);
        level.addFreshEntity(toad);
        level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 0.35D, spawn.z(), 45, 0.55D, 0.32D, 0.55D, 0.035D);
    }

    /**
     * Draws 18 points in a ring around the player about 1.45 blocks up. The ring turns 0.22 rad
     * per tick, its height bobs by 0.15, and its radius wobbles by up to 10% of scale. Points 0,
     * 3, 6, 9, 12 and 15 each add a soul particle on an inner ring at 70% of the radius.
     */
    private static void drawShadowOrb(ServerPlayer player, int ticks, double scale) {
        ServerLevel level = player.serverLevel();
        double angle = ticks * 0.22D;
        Vec3 center = player.position().add(0.0D, 1.45D + Math.sin(ticks * 0.07D) * 0.15D, 0.0D);
        int points = 18;

        for (int i = 0; i < points; i++) {
            double a = angle + (Math.PI * 2.0D * i / points);
            double r = scale * (1.0D + Math.sin(ticks * 0.1D + i) * 0.1D);
            level.sendParticles(
                    ParticleTypes.SQUID_INK,
                    center.x + Math.cos(a) * r,
                    center.y + Math.sin(a * 0.7D) * 0.35D,
                    center.z + Math.sin(a) * r,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.0D
            );
            if (i % 3 == 0) {
                level.sendParticles(
                        ParticleTypes.SCULK_SOUL,
                        center.x + Math.cos(a) * r * 0.7D,
                        center.y,
                        center.z + Math.sin(a) * r * 0.7D,
                        1,
                        0.02D,
                        0.02D,
                        0.02D,
                        0.0D
                );
            }
        }
    }

    /**
     * With no bound owner this returns without effect. Otherwise the ritual always ends and an
     * active toad selection is cleared, but the toad is granted only when shouldRewardSubjugation
     * says so.
     */
    public static void handleSubjugationDeath(ToadEntity toad) {
        ServerPlayer owner = toad.getBoundOwner();
        if (owner == null) {
            return;
        }

        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (toad.shouldRewardSubjugation()) {
                data.setToad(true);
            }

            data.setToadRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.TOAD) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }

            TenShadowsSync.sync(owner);
        });
    }

    /**
     * Checks hasTenShadows but not hasToad; useSelected checks hasToad before calling this. If a
     * toad is active it is dismissed with effects; otherwise a tamed toad is spawned in front of
     * the player.
     */
    public static void toggleToad(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                return;
            }

            ToadEntity active = getActiveToad(player);
            if (active != null) {
                dismissToad(player, true);
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
                TenShadowsSync.sync(player);
                return;
            }

            ServerLevel level = player.serverLevel();
            ToadEntity toad = ModEntities.TOAD.get().create(level);
            if (toad == null) {
                return;
            }

            Vec3 spawn = findSafeSpawnPosition(player);
            toad.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
            toad.bindTamed(player);
            level.addFreshEntity(toad);
            level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 0.35D, spawn.z(), 28, 0.42D, 0.24D, 0.42D, 0.025D);
            level.playSound(null, BlockPos.containing(spawn), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 0.95F, 0.78F);

            data.setActiveShikigami(ShikigamiType.TOAD.getIndex());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Removes only the toad returned by getActiveToad. With fx true, particles and the dismiss
     * sound play and any stored contents are not spat out.
     */
    public static void dismissToad(ServerPlayer player, boolean fx) {
        ToadEntity toad = getActiveToad(player);
        if (toad == null) {
            return;
        }

        if (fx && toad.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SQUID_INK, toad.getX(), toad.getY() + 0.45D, toad.getZ(), 18, 0.24D, 0.18D, 0.24D, 0.02D);
            level.playSound(null, toad.blockPosition(), ModSounds.ABYSS_DISMISS.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        }

        // When its owner is lost (death, logout, confiscation), whatever the toad holds is spat
        // out before it goes, not lost with it.
        if (!fx && toad.getStoredCount() > 0) {
            toad.spitEverything();
        }
        toad.discard();
    }

    /**
     * Returns null when no live toad owned by the player is inside the search box. If several
     * match, the one returned is whichever comes first in the list.
     */
    public static ToadEntity getActiveToad(ServerPlayer player) {
        List<ToadEntity> toads = player.serverLevel().getEntitiesOfClass(
                ToadEntity.class,
                player.getBoundingBox().inflate(SEARCH_RADIUS),
                t -> t.isAlive() && t.isOwnedByPlayer(player)
        );
        return toads.isEmpty() ? null : toads.get(0);
    }

    /**
     * The cooldown is checked first. If it has not passed, a resync is sent and nothing else
     * happens. A miss, or a target that is not living, returns before the cooldown is set, so it
     * costs nothing. A hit launches the target toward the mouth at 1.45 plus a 0.18 lift.
     */
    public static void commandPull(ServerPlayer player) {
        ToadEntity toad = getActiveToad(player);
        if (toad == null) {
            return;
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            long now = player.serverLevel().getGameTime();
            if (now < data.getNextToadPullTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            Entity target = findLookTarget(player, 24.0D, false);
            if (!(target instanceof LivingEntity living) || target == player) {
                return;
            }

            Vec3 mouth = toad.position().add(0.0D, toad.getBbHeight() * 0.55D, 0.0D);
            Vec3 pull = mouth.subtract(living.position()).normalize().scale(1.45D);
            living.setDeltaMovement(pull.add(0.0D, 0.18D, 0.0D));
            living.hurtMarked = true;

            player.serverLevel().sendParticles(ParticleTypes.SPIT, mouth.x, mouth.y, mouth.z, 14, 0.06D, 0.06D, 0.06D, 0.01D);
            player.serverLevel().sendParticles(ParticleTypes.SQUID_INK, living.getX(), living.getY() + living.getBbHeight() * 0.5D, living.getZ(), 10, 0.2D, 0.3D, 0.2D, 0.01D);
            player.serverLevel().playSound(null, toad.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.NEUTRAL, 0.65F, 1.1F);

            data.setNextToadPullTick(now + ZonedInManager.adjustCooldownTicks(player, PULL_COOLDOWN));
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Has no cooldown. The target may be an item entity. Living targets with more than 10 health
     * are refused. The command gives the target a 1.15 tug toward the mouth and registers a
     * swallow task with a deadline 14 ticks away; serverTick then finishes the pull.
     */
    public static void commandSwallow(ServerPlayer player) {
        ToadEntity toad = getActiveToad(player);
        if (toad == null) {
            return;
        }

        Entity target = findLookTarget(player, 24.0D, true);
        if (target == null || target == player || target == toad) {
            return;
        }

        if (target instanceof LivingEntity living && living.getHealth() > 10.0F) {
            return;
        }

        long now = player.serverLevel().getGameTime();
        SWALLOW_TASKS.put(target.getUUID(), new SwallowTask(toad.getUUID(), player.serverLevel().dimension(), now + 14L));

        Vec3 mouth = toad.position().add(0.0D, toad.getBbHeight() * 0.55D, 0.0D);
        Vec3 pull = mouth.subtract(target.position()).normalize().scale(1.15D);
        target.setDeltaMovement(pull.add(0.0D, 0.12D, 0.0D));
        target.hurtMarked = true;

        player.serverLevel().sendParticles(ParticleTypes.SPIT, mouth.x, mouth.y, mouth.z, 18, 0.08D, 0.08D, 0.08D, 0.01D);
    }

    /**
     * Has no cooldown; if no toad is found, this does nothing.
     */
    public static void commandSpit(ServerPlayer player) {
        ToadEntity toad = getActiveToad(player);
        if (toad == null) {
            return;
        }

        toad.spitEverything();
    }

    /**
     * Follows the same cooldown and target rules as commandPull. The target is thrown up at 1.15,
     * and 8 ticks later serverTick drives it down.
     */
    public static void commandSlam(ServerPlayer player) {
        ToadEntity toad = getActiveToad(player);
        if (toad == null) {
            return;
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            long now = player.serverLevel().getGameTime();
            if (now < data.getNextToadSlamTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            Entity target = findLookTarget(player, 24.0D, false);
            if (!(target instanceof LivingEntity living) || target == player) {
                return;
            }

            living.setDeltaMovement(0.0D, 1.15D, 0.0D);
            living.hurtMarked = true;
            SLAM_TASKS.put(living.getUUID(), new SlamTask(player.serverLevel().dimension(), now + 8L));

            ServerLevel level = player.serverLevel();
            level.sendParticles(ParticleTypes.SPIT, living.getX(), living.getY() + 1.0D, living.getZ(), 18, 0.18D, 0.25D, 0.18D, 0.01D);
            level.sendParticles(ParticleTypes.SQUID_INK, toad.getX(), toad.getY() + 0.6D, toad.getZ(), 12, 0.18D, 0.12D, 0.18D, 0.01D);
            data.setNextToadSlamTick(now + ZonedInManager.adjustCooldownTicks(player, SLAM_COOLDOWN));
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Uses the horizontal look direction; if the player looks almost straight up or down, it falls
     * back to the yaw. The search tries up to 20 spots, 4 distances with 5 side offsets each,
     * nearest first and the centre before either side. Each spot is snapped to the ground and
     * accepted if a box 4.8 wide and 3.9 tall around it collides with nothing. If none is free,
     * the result is a spot 6 blocks ahead that is snapped but not checked.
     */
    private static Vec3 findSafeSpawnPosition(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);

        if (flat.lengthSqr() < 0.001D) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        } else {
            flat = flat.normalize();
        }

        // Gives a horizontal unit vector perpendicular to flat: facing (0, 0, 1) gives (-1, 0, 0).
        // The side offsets are measured along it.
        Vec3 right = new Vec3(-flat.z, 0.0D, flat.x).normalize();
        double[] forwardOffsets = new double[]{4.5D, 6.5D, 8.5D, 10.5D};
        double[] sideOffsets = new double[]{0.0D, 2.75D, -2.75D, 5.0D, -5.0D};

        for (double forward : forwardOffsets) {
            for (double side : sideOffsets) {
                Vec3 raw = player.position().add(flat.scale(forward)).add(right.scale(side));
                Vec3 grounded = groundSnap(level, player, raw);
                AABB box = new AABB(
                        grounded.x() - 2.4D,
                        grounded.y(),
                        grounded.z() - 2.4D,
                        grounded.x() + 2.4D,
                        grounded.y() + 3.9D,
                        grounded.z() + 2.4D
                );

                if (level.noCollision(box)) {
                    return grounded;
                }
            }
        }

        return groundSnap(level, player, player.position().add(flat.scale(6.0D)));
    }

    /**
     * Casts a ray from 5 blocks above to 8 below the point, against block collision shapes and
     * ignoring fluids. On a hit, the point lands 0.08 above the surface. With no floor in that
     * span, for example over a drop deeper than 8 blocks, it returns the raw point raised by 0.1.
     */
    private static Vec3 groundSnap(ServerLevel level, ServerPlayer player, Vec3 raw) {
        Vec3 start = raw.add(0.0D, 5.0D, 0.0D);
        Vec3 end = raw.add(0.0D, -8.0D, 0.0D);
        HitResult result = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        if (result.getType() == HitResult.Type.BLOCK) {
            return result.getLocation().add(0.0D, 0.08D, 0.0D);
        }

        return raw.add(0.0D, 0.1D, 0.0D);
    }

    /**
     * Returns the nearest live living entity along the player's view within range, or an item
     * entity when includeItems is set; null if none. The player's own toad is seen through, never
     * chosen, and nothing behind a wall is. The search box is widened by 1.25 to allow slightly
     * off-centre aim.
     */
    private static Entity findLookTarget(ServerPlayer player, double range, boolean includeItems) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0F);
        Vec3 reachPos = eyePos.add(lookVec.scale(range));
        // The box covers the whole 24-block sweep along the view. Only entities inside it are
        // tested against the ray.
        AABB box = player.getBoundingBox().expandTowards(lookVec.scale(range)).inflate(1.25D);
        // The ray stops at the first solid block, so nothing behind a wall is chosen.
        HitResult blockHit = player.level().clip(new ClipContext(eyePos, reachPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // Of the entities that pass the filter, this picks the nearest one whose slightly inflated
        // bounding box the segment crosses. The last argument limits the search to the squared
        // distance of the block hit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eyePos,
                reachPos,
                box,
                entity -> entity.isAlive() && entity != player && !(entity instanceof ToadEntity toad && toad.isOwnedByPlayer(player))
                        && (entity instanceof LivingEntity || (includeItems && entity instanceof ItemEntity)),
                blockHit.getLocation().distanceToSqr(eyePos)
        );

        return hit != null ? hit.getEntity() : null;
    }
}
