/*
 * Runs a server-side summoning ritual. A player looks at a living target, both are frozen for 80
 * ticks, and then a Kurayami entity spawns behind the player, bound to that target. useSelected
 * starts the ritual by storing a pending entry and lock end times in static maps keyed by UUID.
 * handlePlayerTick must run on each tick for each player: it advances the count, refreshes the
 * freeze effects, purges expired locks, and finishes or cancels the ritual. The remaining entry
 * points forward combat events to the owner's active Kurayami and reset the owner's capability
 * fields when one dies, the owner dies, or it is dismissed.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class KurayamiManager {
    /**
     * Passed to inflate, so it extends the player's bounding box by 320 blocks on every side. An
     * owned Kurayami outside that cube is not returned by getActiveKurayami, so it is neither
     * commanded nor dismissed.
     */
    private static final double SEARCH_RADIUS = 320.0D;
    private static final double TARGET_RANGE = 50.0D;
    /**
     * Sets both the ritual length and the initial lock length, which is 4 seconds at the standard
     * 20 ticks per second.
     */
    private static final int PREPARE_TICKS = 80;

    /**
     * Holds at most one pending ritual per caster UUID. An entry leaves the map only when the
     * ritual completes or cancelPending runs.
     */
    private static final Map<UUID, PendingSummon> PENDING = new HashMap<>();
    /**
     * Maps a player UUID to the last game tick, inclusive, on which that player still counts as
     * locked.
     */
    private static final Map<UUID, Long> LOCKED_UNTIL = new HashMap<>();
    /**
     * Non-player targets' lock end times. Entries are removed only through unlockTarget, which
     * also restores the mob's AI.
     */
    private static final Map<UUID, Long> LOCKED_MOBS_UNTIL = new HashMap<>();

    /**
     * Stores the target as a UUID rather than an entity reference, so it is resolved again on each
     * tick in the caster's level. ticks counts the handlePlayerTick calls since the ritual
     * started.
     */
    private static class PendingSummon {
        final UUID targetUUID;
        final boolean tamed;
        int ticks = 0;

        PendingSummon(UUID targetUUID, boolean tamed) {
            this.targetUUID = targetUUID;
            this.tamed = tamed;
        }
    }

    /**
     * The end tick is inclusive. Locking at game time 1000 for 80 ticks stores 1080, so this
     * returns true through tick 1080 and false from 1081. The time is read from the player's
     * current level.
     */
    public static boolean isLocked(ServerPlayer player) {
        Long until = LOCKED_UNTIL.get(player.getUUID());
        return until != null && player.serverLevel().getGameTime() <= until;
    }

    /**
     * Any Player that is not a ServerPlayer, such as a client-side instance, is never reported as
     * locked.
     */
    public static boolean isLocked(Player player) {
        return player instanceof ServerPlayer serverPlayer && isLocked(serverPlayer);
    }

    /**
     * A locked player cannot start a ritual. That covers a caster who is mid-ritual and a player
     * who is being targeted by someone else's ritual.
     */
    public static void useSelected(ServerPlayer player) {
        if (isLocked(player)) {
            return;
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                return;
            }

            List<KurayamiEntity> active = getActiveKurayami(player);

            // Once the player owns Kurayami, using the ability while a tamed one is active
            // dismisses it instead of summoning. If only untamed ones are active, it falls through
            // to a new ritual. Without ownership, any active Kurayami, which is an unfinished
            // subjugation, blocks a new one.
            if (data.hasKurayami()) {
                List<KurayamiEntity> tamed = active.stream()
                        .filter(KurayamiEntity::isTamedKurayami)
                        .toList();

                if (!tamed.isEmpty()) {
                    dismiss(player, true);
                    return;
                }
            } else if (!active.isEmpty()) {
                return;
            }

            LivingEntity target = findLookTarget(player, TARGET_RANGE);

            // The look search already excludes the player, so a null result, meaning nothing
            // living in sight within 50 blocks, is the usual way this returns.
            if (target == null || target == player) {
                return;
            }

            if (PENDING.containsKey(player.getUUID())) {
                return;
            }

            // Whether the spawn is tamed is fixed now and stored in the pending entry, so changes
            // to the data during the 80 ticks do not affect it.
            boolean spawnTamed = data.hasKurayami();

            data.setActiveShikigami(ShikigamiType.KURAYAMI.getIndex());
            // A non-zero value marks the ritual as in progress in the synced data.
            // handlePlayerTick then overwrites it with the pending count on each tick.
            data.setKurayamiRitualTicks(1);

            PENDING.put(player.getUUID(), new PendingSummon(target.getUUID(), spawnTamed));

            lockPlayer(player, PREPARE_TICKS);
            applyDarkLock(player);

            // A player target is frozen by its own handlePlayerTick reading LOCKED_UNTIL. A mob
            // has no such tick, so it gets AI disabled and effects directly.
            if (target instanceof ServerPlayer targetPlayer) {
                lockPlayer(targetPlayer, PREPARE_TICKS);
                applyDarkLock(targetPlayer);
            } else {
                lockMob(target, PREPARE_TICKS);
            }

            player.sendSystemMessage(Component.literal("§8[§5You§8] §7Sink into shadow..."));
            player.serverLevel().playSound(
                    null,
                    player.blockPosition(),
                    ModSounds.ABYSS_SUMMON.get(),
                    SoundSource.PLAYERS,
                    1.4F,
                    0.35F
            );

            // Sent once, after every capability change above, so the client receives the active
            // shikigami and the ritual ticks together.
            TenShadowsSync.sync(player);
        });
    }

    public static void handlePlayerTick(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();

        // Expired locks are purged on every player's tick. An entry whose end time equals now
        // still counts as locked, because isLocked uses <=. An expired mob lock is released once
        // its mob is found in this level, so a target that was unloaded when its ritual was
        // cancelled gets its AI back; until then the entry stays.
        LOCKED_UNTIL.entrySet().removeIf(entry -> entry.getValue() < now);
        // Iterates over a copy because unlockTarget removes keys from LOCKED_MOBS_UNTIL, and
        // removing from the live key set during iteration would throw
        // ConcurrentModificationException.
        for (UUID id : List.copyOf(LOCKED_MOBS_UNTIL.keySet())) {
            if (LOCKED_MOBS_UNTIL.get(id) < now && player.serverLevel().getEntity(id) instanceof LivingEntity mob) {
                unlockTarget(mob);
            }
        }

        // Velocity is zeroed on every locked tick. Setting hurtMarked makes the server send the
        // new motion to the client, so the player is not left sliding on their own screen. The
        // 12-tick effects are refreshed every 5 ticks, so they never lapse while the lock lasts.
        if (isLocked(player)) {
            player.setDeltaMovement(0, 0, 0);
            player.hurtMarked = true;
            player.setSprinting(false);
            player.setShiftKeyDown(false);

            if (player.tickCount % 5 == 0) {
                applyDarkLock(player);
                player.stopUsingItem();
            }
        }

        PendingSummon pending = PENDING.get(player.getUUID());

        if (pending == null) {
            return;
        }

        // Incremented before any check, so the first call after useSelected sees 1 and the ritual
        // completes on the 80th call.
        pending.ticks++;

        player.getCapability(TenShadowsProvider.TEN_SHADOWS)
                .ifPresent(data -> data.setKurayamiRitualTicks(pending.ticks));

        Entity targetEntity = player.serverLevel().getEntity(pending.targetUUID);

        // Cancels if the target can no longer be found in the caster's level (unloaded, in another
        // dimension, or removed), if it died, or if the caster died.
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive() || !player.isAlive()) {
            cancelPending(player);
            return;
        }

        if (target instanceof ServerPlayer targetPlayer) {
            if (pending.ticks % 5 == 0) {
                applyDarkLock(targetPlayer);
            }
        } else {
            // Each call extends the mob's lock to now plus 10 ticks, with effects lasting max(12,
            // 10) = 12 ticks. This keeps the mob frozen even though the 80-tick lock from
            // useSelected is only set once. For example, at pending tick 40 and game time 2000,
            // the lock runs to 2010.
            if (pending.ticks % 5 == 0) {
                lockMob(target, 10);
            }
        }

        // The circle is drawn on pending ticks 10, 20 and so on up to 80, so the final frame
        // appears on the same tick as the spawn.
        if (pending.ticks % 10 == 0) {
            drawDarknessCircle(player, target, pending.ticks);
        }

        // The pending entry is removed and both sides are unlocked before spawning, so the caster
        // and target can act as soon as the Kurayami appears.
        if (pending.ticks >= PREPARE_TICKS) {
            PENDING.remove(player.getUUID());
            unlockPlayer(player);
            unlockTarget(target);
            spawnKurayami(player, target, pending.tamed);
        }
    }

    /**
     * Intended for item-use handlers: a locked player's current use is stopped at once rather than
     * only at the next 5-tick refresh.
     */
    public static void cancelLockedInteraction(ServerPlayer player) {
        if (!isLocked(player)) {
            return;
        }

        player.stopUsingItem();
    }

    /**
     * Every live Kurayami owned by this player reacts to the attacker. Tamed ones get
     * commandTarget and untamed ones get commandThreat. Self-attacks and dead or null attackers
     * are ignored.
     */
    public static void notifyOwnerWasAttacked(ServerPlayer owner, LivingEntity attacker) {
        if (owner == null || attacker == null || attacker == owner || !attacker.isAlive()) {
            return;
        }

        for (KurayamiEntity kurayami : getActiveKurayami(owner)) {
            if (!kurayami.isAlive()) {
                continue;
            }

            if (kurayami.isTamedKurayami()) {
                kurayami.commandTarget(owner, attacker);
            } else {
                kurayami.commandThreat(owner, attacker);
            }
        }
    }

    /**
     * Only owners who have already obtained Kurayami are affected, and only their tamed instances
     * are pointed at the target. Untamed ones ignore the owner's fights here.
     */
    public static void notifyCombatInvolved(ServerPlayer owner, LivingEntity target) {
        if (owner == null || target == null || target == owner || !target.isAlive()) {
            return;
        }

        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasKurayami()) {
                return;
            }

            for (KurayamiEntity kurayami : getActiveKurayami(owner)) {
                if (kurayami.isAlive() && kurayami.isTamedKurayami()) {
                    kurayami.commandTarget(owner, target);
                }
            }
        });
    }

    /**
     * Ownership is granted only when the dying entity says the subjugation should be rewarded. The
     * ritual ticks and a Kurayami active-shikigami slot are cleared either way, and the result is
     * then synced to the owner. Nothing happens if the entity has no bound owner.
     */
    public static void handleSubjugationDeath(KurayamiEntity kurayami) {
        ServerPlayer owner = kurayami.getBoundOwner();

        if (owner == null) {
            return;
        }

        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (kurayami.shouldRewardSubjugation()) {
                data.setKurayami(true);
            }

            data.setKurayamiRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.KURAYAMI) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }

            TenShadowsSync.sync(owner);
        });
    }

    /**
     * Cancels any ritual in progress first, which unlocks the caster and target, then removes
     * every active Kurayami without taming and clears the same capability fields.
     */
    public static void onOwnerDied(ServerPlayer player) {
        cancelPending(player);

        for (KurayamiEntity kurayami : getActiveKurayami(player)) {
            kurayami.discardWithoutTaming();
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setKurayamiRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.KURAYAMI) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }
        });
    }

    /**
     * Removes every Kurayami found by getActiveKurayami, resets the ritual ticks, frees the active
     * slot if it holds Kurayami, and syncs.
     */
    public static void dismiss(ServerPlayer player, boolean withMessage) {
        for (KurayamiEntity kurayami : getActiveKurayami(player)) {
            kurayami.discardWithoutTaming();
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setKurayamiRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.KURAYAMI) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }
        });

        TenShadowsSync.sync(player);
    }

    /**
     * Searches the caster's level in a cube around the player, keeping only live entities that
     * report this player as owner.
     */
    public static List<KurayamiEntity> getActiveKurayami(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                KurayamiEntity.class,
                player.getBoundingBox().inflate(SEARCH_RADIUS),
                kurayami -> kurayami.isAlive() && kurayami.isOwnedByPlayer(player)
        );
    }

    /**
     * create can return null, and in that case nothing is spawned. The entity is bound to its
     * owner and target before addFreshEntity, so it enters the world already bound.
     */
    private static void spawnKurayami(ServerPlayer player, LivingEntity target, boolean tamed) {
        ServerLevel level = player.serverLevel();
        KurayamiEntity kurayami = ModEntities.KURAYAMI.get().create(level);

        if (kurayami == null) {
            return;
        }

        Vec3 spawn = findBehindSpawn(player);

        kurayami.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);

        if (tamed) {
            kurayami.bindTamed(player, target);
        } else {
            kurayami.bindUntamed(player, target);
        }

        level.addFreshEntity(kurayami);

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);

        if (bolt != null) {
            bolt.moveTo(spawn.x(), spawn.y(), spawn.z());
            // A visual-only bolt gives the strike effect without its damage or fire.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }

        level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                spawn.x(),
                spawn.y() + 2.2,
                spawn.z(),
                120,
                1.8,
                1.2,
                1.8,
                0.05
        );

        level.sendParticles(
                ParticleTypes.SQUID_INK,
                spawn.x(),
                spawn.y() + 1.2,
                spawn.z(),
                95,
                1.5,
                1.0,
                1.5,
                0.045
        );

        level.playSound(
                null,
                BlockPos.containing(spawn),
                ModSounds.ABYSS_SUMMON.get(),
                SoundSource.HOSTILE,
                1.8F,
                0.25F
        );

        // Clears the ritual counter and marks Kurayami as the active shikigami, then syncs so the
        // client sees the ritual has ended.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setKurayamiRitualTicks(0);
            data.setActiveShikigami(ShikigamiType.KURAYAMI.getIndex());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Works even when no ritual is pending: the caster is still unlocked and the capability fields
     * are reset. The target is unlocked only if it can still be found in the caster's level.
     */
    private static void cancelPending(ServerPlayer player) {
        PendingSummon pending = PENDING.remove(player.getUUID());

        unlockPlayer(player);

        if (pending != null) {
            Entity target = player.serverLevel().getEntity(pending.targetUUID);

            if (target instanceof LivingEntity living) {
                unlockTarget(living);
            }
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setKurayamiRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.KURAYAMI) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }

            TenShadowsSync.sync(player);
        });
    }

    /**
     * Overwrites any earlier end time rather than extending it.
     */
    private static void lockPlayer(ServerPlayer player, int ticks) {
        LOCKED_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + ticks);
    }

    /**
     * Removes these effect types completely, whatever applied them, and stops any item use in
     * progress.
     */
    private static void unlockPlayer(ServerPlayer player) {
        LOCKED_UNTIL.remove(player.getUUID());

        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
        player.stopUsingItem();
    }

    /**
     * Effects last at least 12 ticks at amplifier 255, with ambient, particles and icon all turned
     * off. Only Mob subclasses get NoAI. Other living non-players receive the effects and the
     * velocity reset only.
     */
    private static void lockMob(LivingEntity target, int ticks) {
        long until = target.level().getGameTime() + ticks;

        LOCKED_MOBS_UNTIL.put(target.getUUID(), until);

        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Math.max(12, ticks), 255, false, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, Math.max(12, ticks), 255, false, false, false));

        if (target instanceof Mob mob) {
            mob.setNoAi(true);
        }

        target.setDeltaMovement(0, 0, 0);
        target.hurtMarked = true;
    }

    /**
     * Player targets are routed to unlockPlayer, so their lock entry and the player-only
     * DIG_SLOWDOWN effect are cleared as well.
     */
    private static void unlockTarget(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            unlockPlayer(player);
            return;
        }

        LOCKED_MOBS_UNTIL.remove(target.getUUID());

        target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        target.removeEffect(MobEffects.WEAKNESS);

        if (target instanceof Mob mob) {
            mob.setNoAi(false);
        }
    }

    /**
     * Darkness lasts 30 ticks with its icon shown. The three control effects last 12 ticks with no
     * icon, which is why callers refresh them every 5 ticks.
     */
    private static void applyDarkLock(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 255, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 12, 255, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 12, 255, false, false, false));
    }

    /**
     * The ring is centred midway between the caster and the target, raised 1 block, and drawn with
     * 36 points 10 degrees apart. It rotates 0.08 rad per ritual tick, and its radius swings
     * between 2.15 and 2.85. At tick 10, the offset is 0.8 rad and the radius is 2.5 + sin(0.8) *
     * 0.35, which is about 2.75.
     */
    private static void drawDarknessCircle(ServerPlayer player, LivingEntity target, int ticks) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(target.position()).scale(0.5).add(0.0, 1.0, 0.0);

        double radius = 2.5 + Math.sin(ticks * 0.08) * 0.35;

        for (int i = 0; i < 36; i++) {
            double a = Math.PI * 2.0 * i / 36.0 + ticks * 0.08;
            double x = center.x + Math.cos(a) * radius;
            double z = center.z + Math.sin(a) * radius;

            level.sendParticles(
                    ParticleTypes.SQUID_INK,
                    x,
                    center.y + Math.sin(a * 0.5) * 0.35,
                    z,
                    1,
                    0.02,
                    0.02,
                    0.02,
                    0.0
            );
        }
    }

    /**
     * Takes the horizontal part of the look vector. If the player looks almost straight up or
     * down, that part is near zero, so the direction is rebuilt from yaw alone. The spawn point is
     * 6 blocks behind the player. A ray from 6 above to 10 below that point finds the ground. For
     * example, at (0, 64, 0) facing +z, the ray runs from y 70 to y 54 at (0, -6).
     */
    private static Vec3 findBehindSpawn(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);

        if (flat.lengthSqr() < 0.001) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        } else {
            flat = flat.normalize();
        }

        Vec3 raw = player.position().subtract(flat.scale(6.0));

        Vec3 start = raw.add(0.0, 6.0, 0.0);
        Vec3 end = raw.add(0.0, -10.0, 0.0);

        HitResult hit = level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        if (hit.getType() == HitResult.Type.BLOCK) {
            // Lands slightly above the block surface that was hit. If no block lies within the
            // 16-block vertical span, the point behind the player is used with a small lift.
            return hit.getLocation().add(0.0, 0.12, 0.0);
        }

        return raw.add(0.0, 0.1, 0.0);
    }

    /**
     * Casts from the eyes along the view direction for the given range. ProjectileUtil returns the
     * entity closest to the eye among the live living entities the ray reaches, excluding the
     * player, or null.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));
        // The search box covers the whole 50-block look path plus 1.5 blocks of slack. The last
        // argument is the squared distance to the first solid block (the squared range when none
        // is hit), which is what getEntityHitResult compares against, so nothing behind a wall is
        // chosen.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);
        HitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(eye)
        );

        return hit != null && hit.getEntity() instanceof LivingEntity target ? target : null;
    }
}
