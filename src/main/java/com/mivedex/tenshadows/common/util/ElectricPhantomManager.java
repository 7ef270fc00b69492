/*
 * Drives the Electric Phantom shikigami for each player through the Ten Shadows capability. Using
 * the selected shikigami either dismisses the player's live phantoms, summons a tamed one if the
 * player already owns it, or starts a subjugation ritual. The ritual counter lives in the
 * capability and is advanced by handlePlayerTick, which spawns an untamed phantom at count 120;
 * when that phantom dies, handleSubjugationDeath decides whether the player is rewarded. Command
 * methods find the player's live phantoms inside a fixed box and pass targets or carry requests to
 * the tamed ones, gated by game-time ticks stored in the capability. Most paths end with
 * TenShadowsSync.sync so the client sees the new values.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Handles summoning, subjugation ritual and commands of the Electric Phantom shikigami.
 */
public class ElectricPhantomManager {
    /**
     * Added on every side of the player's bounding box when searching for owned phantoms, so a
     * phantom more than about 160 blocks away along any axis is not counted as active.
     */
    private static final double ACTIVE_SEARCH_RADIUS = 160.0D;
    private static final int DIVE_COOLDOWN_TICKS = 20 * 4;
    /**
     * Base pursuit cooldown of 20 ticks × 20 = 400 ticks, adjusted by
     * ZonedInManager.adjustCooldownTicks before it is stored.
     */
    private static final int PURSUIT_COOLDOWN_TICKS = 20 * 20;

    /**
     * The branches are checked in order, so live phantoms are dismissed before any new summon, and
     * a ritual starts only when the player has no tamed phantom and no ritual is running.
     */
    public static void useSelected(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            // Without the technique nothing changes, but the client is still resynced.
            if (!cap.hasTenShadows()) {
                TenShadowsSync.sync(player);
                return;
            }

            ShikigamiType selected = ShikigamiType.byIndex(cap.getSelectedShikigami());
            if (selected != ShikigamiType.ELECTRIC_PHANTOM) {
                return;
            }

            List<ElectricPhantomEntity> active = getActivePhantoms(player);
            if (!active.isEmpty()) {
                // Using the ability while phantoms exist works as a dismiss toggle, and the active
                // slot and ritual counter are also reset.
                dispersePhantoms(player, true);
                cap.setActiveShikigami(ShikigamiType.NONE.getIndex());
                cap.setElectricPhantomRitualTicks(0);
                TenShadowsSync.sync(player);
                return;
            }

            if (cap.hasElectricPhantom()) {
                spawnTamed(player);
                cap.setActiveShikigami(ShikigamiType.ELECTRIC_PHANTOM.getIndex());
                TenShadowsSync.sync(player);
                return;
            }

            if (cap.getElectricPhantomRitualTicks() > 0) {
                return; // The subjugation ritual is already in progress.
            }

            cap.setActiveShikigami(ShikigamiType.ELECTRIC_PHANTOM.getIndex());
            // Setting the counter to 1 is what starts the ritual, because handlePlayerTick only
            // advances values above zero.
            cap.setElectricPhantomRitualTicks(1);
            player.sendSystemMessage(Component.literal("§8[§5You§8] §7I wish to subjugate..."));
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Each call advances the ritual counter by one. Starting from 1, the line at 40 comes on the
     * 39th call, the orb is drawn for counts 60 through 119, and the phantom spawns on the 119th
     * call.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            int ritualTicks = cap.getElectricPhantomRitualTicks();
            if (ritualTicks <= 0) return;

            ritualTicks++;
            cap.setElectricPhantomRitualTicks(ritualTicks);

            if (ritualTicks == 40) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §7Storm Reaper.."));
            }
            if (ritualTicks == 60) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §bElectric Phantom!"));
                player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.2F, 0.65F);
            }
            if (ritualTicks >= 60 && ritualTicks < 120) {
                drawShadowOrb(player, ritualTicks);
            }
            // Reaching 120 clears the counter before spawning, so the next call returns early.
            // Before that, the client is synced only when the count is a multiple of 20, not on
            // every call.
            if (ritualTicks >= 120) {
                cap.setElectricPhantomRitualTicks(0);
                spawnUntamed(player);
                TenShadowsSync.sync(player);
            } else if (ritualTicks % 20 == 0) {
                TenShadowsSync.sync(player);
            }
        });
    }

    /**
     * Sends the tamed Electric Phantoms at the entity the player is looking at.
     */
    public static void commandLookAttack(ServerPlayer player) {
        // No cooldown is written here; the next-attack tick is only read, and commandAttack checks
        // it again.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            if (!cap.hasElectricPhantom()) {
                TenShadowsSync.sync(player);
                return;
            }
            long gameTime = player.serverLevel().getGameTime();
            if (gameTime < cap.getNextElectricPhantomTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            // Uses a 42-block reach, and a missing target ends the call without a sync.
            LivingEntity target = findLookTarget(player, 42.0D);
            if (target == null) {
                return;
            }

            // Passing true for fromKey means a sneaking player is not blocked by commandAttack's
            // shift check.
            commandAttack(player, target, true);
        });
    }

    /**
     * Returns quietly when the target is missing, dead or the player. Outside key commands,
     * sneaking suppresses the order. Untamed ritual phantoms are filtered out, and each tamed one
     * gets the target with the pursuit flag false.
     */
    public static void commandAttack(ServerPlayer player, LivingEntity target, boolean fromKey) {
        if (target == null || !target.isAlive() || target == player) return;
        if (player.isShiftKeyDown() && !fromKey) return;

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            if (!cap.hasElectricPhantom()) return;
            long gameTime = player.serverLevel().getGameTime();
            if (gameTime < cap.getNextElectricPhantomTick()) return;

            List<ElectricPhantomEntity> phantoms = getActivePhantoms(player).stream()
                    .filter(ElectricPhantomEntity::isTamedPhantom)
                    .toList();
            if (phantoms.isEmpty()) return;

            for (ElectricPhantomEntity phantom : phantoms) {
                phantom.commandAttack(target, false);
            }
        });
    }

    /**
     * Commands the tamed Electric Phantoms to pursue the looked-at target.
     */
    public static void commandPursuit(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            if (!cap.hasElectricPhantom()) {
                TenShadowsSync.sync(player);
                return;
            }
            long gameTime = player.serverLevel().getGameTime();
            if (gameTime < cap.getNextElectricPursuitTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            LivingEntity target = findLookTarget(player, 42.0D);
            if (target == null) {
                return;
            }

            List<ElectricPhantomEntity> phantoms = getActivePhantoms(player).stream()
                    .filter(ElectricPhantomEntity::isTamedPhantom)
                    .toList();
            if (phantoms.isEmpty()) {
                return;
            }

            // Each tamed phantom gets the target with the pursuit flag set. The cooldown is
            // written only after at least one phantom was commanded, so a look that finds no
            // target or no phantom does not spend it.
            for (ElectricPhantomEntity phantom : phantoms) {
                phantom.commandAttack(target, true);
            }

            cap.setNextElectricPursuitTick(gameTime + ZonedInManager.adjustCooldownTicks(player, PURSUIT_COOLDOWN_TICKS));
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Only the first tamed phantom in the search result is used; it drops the owner if already
     * carrying them, otherwise it is asked to pick them up.
     */
    public static void toggleCarry(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            if (!cap.hasElectricPhantom()) {
                TenShadowsSync.sync(player);
                return;
            }
            List<ElectricPhantomEntity> phantoms = getActivePhantoms(player).stream()
                    .filter(ElectricPhantomEntity::isTamedPhantom)
                    .toList();
            if (phantoms.isEmpty()) {
                return;
            }

            ElectricPhantomEntity phantom = phantoms.get(0);
            if (phantom.isCarryingOwner()) {
                phantom.dropOwnerSafely();
            } else {
                phantom.requestPickup();
            }
        });
    }

    /**
     * Whether the player gains the phantom depends on the entity's reward flag, but the ritual
     * counter and active slot are reset either way. When getBoundOwner returns null, nothing is
     * reset.
     */
    public static void handleSubjugationDeath(ElectricPhantomEntity phantom) {
        ServerPlayer player = phantom.getBoundOwner();
        if (player == null) {
            return;
        }
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            if (phantom.shouldRewardSubjugation()) {
                cap.setElectricPhantom(true);
            }
            cap.setElectricPhantomRitualTicks(0);
            cap.setActiveShikigami(ShikigamiType.NONE.getIndex());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Discards every owned phantom without taming it, clears the ritual, and frees the active slot
     * only if it held the Electric Phantom, leaving other shikigami alone. No sync is sent here.
     */
    public static void onOwnerDied(ServerPlayer player) {
        for (ElectricPhantomEntity phantom : getActivePhantoms(player)) {
            phantom.discardWithoutTaming();
        }
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            cap.setElectricPhantomRitualTicks(0);
            if (ShikigamiType.byIndex(cap.getActiveShikigami()) == ShikigamiType.ELECTRIC_PHANTOM) {
                cap.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }
        });
    }

    /**
     * Removes all found phantoms and cancels any ritual but leaves the active-shikigami index as
     * it was, which is why useSelected resets that index itself.
     */
    public static void dispersePhantoms(ServerPlayer player, boolean withMessage) {
        for (ElectricPhantomEntity phantom : getActivePhantoms(player)) {
            phantom.discardWithoutTaming();
        }
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            cap.setElectricPhantomRitualTicks(0);
        });
    }

    /**
     * Returns only living phantoms owned by this player, in the order the level yields them;
     * command methods filter this list further for tamed ones.
     */
    public static List<ElectricPhantomEntity> getActivePhantoms(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(ElectricPhantomEntity.class,
                player.getBoundingBox().inflate(ACTIVE_SEARCH_RADIUS),
                phantom -> phantom.isAlive() && phantom.isOwnedByPlayer(player));
    }

    /**
     * Places the untamed ritual phantom 4 blocks ahead of the player and 7 blocks up, bound as
     * untamed. If the entity type creates no instance, nothing spawns and no effects play.
     */
    private static void spawnUntamed(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = getSpawnPoint(player, 7.0D);
        ElectricPhantomEntity phantom = ModEntities.ELECTRIC_PHANTOM.get().create(level);
        if (phantom == null) return;

        phantom.moveTo(pos.x(), pos.y(), pos.z(), player.getYRot(), 0.0F);
        phantom.bindUntamed(player);
        level.addFreshEntity(phantom);

        level.sendParticles(ParticleTypes.EXPLOSION, pos.x(), pos.y(), pos.z(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x(), pos.y(), pos.z(), 90, 1.1D, 0.75D, 1.1D, 0.08D);
        level.playSound(null, BlockPos.containing(pos), ModSounds.TOTALITY_AWAKEN.get(), SoundSource.HOSTILE, 1.6F, 1.35F);
    }

    /**
     * Same placement as spawnUntamed, but lower (4.2 blocks up), bound as tamed, and with lighter
     * effects.
     */
    private static void spawnTamed(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = getSpawnPoint(player, 4.2D);
        ElectricPhantomEntity phantom = ModEntities.ELECTRIC_PHANTOM.get().create(level);
        if (phantom == null) return;

        phantom.moveTo(pos.x(), pos.y(), pos.z(), player.getYRot(), 0.0F);
        phantom.bindTamed(player);
        level.addFreshEntity(phantom);

        level.sendParticles(ParticleTypes.SQUID_INK, pos.x(), pos.y(), pos.z(), 35, 0.7D, 0.45D, 0.7D, 0.04D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x(), pos.y(), pos.z(), 45, 0.8D, 0.5D, 0.8D, 0.05D);
        level.playSound(null, BlockPos.containing(pos), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.1F, 1.1F);
    }

    /**
     * Dismisses the dog, rabbit, phantom and toad shikigami in turn, releasing any rabbit hold
     * before the rabbits are dispersed.
     */
    private static void disperseOtherShikigami(ServerPlayer player) {
        DogSummonManager.dismissDogs(player, true);
        RabbitEscapeManager.stopHolding(player);
        RabbitEscapeManager.disperseRabbits(player);
        dispersePhantoms(player, false);
        ToadManager.dismissToad(player, true);
    }

    /**
     * The orb sits above the same ground point the phantom spawns over, at 4.8 blocks up. The
     * pulse swings between 0.57 and 0.93 with a period of about 35 counts (2π / 0.18) and scales
     * the particle spread.
     */
    private static void drawShadowOrb(ServerPlayer player, int ticks) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = getSpawnPoint(player, 4.8D);
        double pulse = 0.75D + Math.sin(ticks * 0.18D) * 0.18D;
        level.sendParticles(ParticleTypes.SQUID_INK, pos.x(), pos.y(), pos.z(), 12, pulse, pulse * 0.55D, pulse, 0.018D);
        level.sendParticles(ParticleTypes.PORTAL, pos.x(), pos.y(), pos.z(), 18, pulse, pulse * 0.55D, pulse, 0.06D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x(), pos.y(), pos.z(), 8, pulse * 0.65D, pulse * 0.35D, pulse * 0.65D, 0.045D);
        if (ticks % 20 == 0) {
            // Pitch rises with the counter: at 60 it is 0.55 + 60/180 ≈ 0.88, and at 100 it is
            // about 1.11.
            level.playSound(null, BlockPos.containing(pos), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 0.55F, 0.55F + ticks / 180.0F);
        }
    }

    /**
     * Projects the look direction onto the horizontal plane, steps 4 blocks that way, then rises
     * by height. When looking almost straight up or down, the squared horizontal length falls
     * under 0.001, so the yaw alone supplies the direction.
     */
    private static Vec3 getSpawnPoint(ServerPlayer player, double height) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        if (flat.lengthSqr() < 0.001D) {
            flat = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, player.getYRot());
        } else {
            flat = flat.normalize();
        }
        return player.position().add(flat.scale(4.0D)).add(0.0D, height, 0.0D);
    }

    /**
     * Searches a box swept from the player's bounding box along the view ray and grown by 1.55
     * blocks for living entities other than the player. The squared block-hit distance caps that
     * search, so an entity beyond the first block is ignored.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0F);
        Vec3 reachPos = eyePos.add(lookVec.scale(range));
        AABB box = player.getBoundingBox().expandTowards(lookVec.scale(range)).inflate(1.55D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(eyePos, reachPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        EntityHitResult entityHitResult = ProjectileUtil.getEntityHitResult(
                player,
                eyePos,
                reachPos,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(eyePos)
        );
        if (entityHitResult != null && entityHitResult.getEntity() instanceof LivingEntity living) {
            return living;
        }

        // A plain block clip never returns an entity hit, so this fallback in practice ends in
        // null when the ray misses every entity.
        if (blockHit.getType() == HitResult.Type.ENTITY && blockHit instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }
}
