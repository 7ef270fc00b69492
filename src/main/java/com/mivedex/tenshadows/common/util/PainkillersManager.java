/*
 * Lets a player with painkillers remove fire, freezing and non-beneficial effects, either from
 * themself or from the living entity they look at within 32 blocks. When the look target is a
 * player in amber fatigue, nothing is cleansed; the healer posts one chat line at once and a
 * refusal is queued for about 20 ticks later. tickServer must run each server tick to drain that
 * queue, posting the delayed line only if both players are still online. Chat lines are system
 * broadcasts formatted like player chat.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Painkillers cleanse instead of healing.
 *
 * Self-cleanse removes burning, freezing, and harmful potion effects.
 * Cleansing the look target does the same to that entity, but when the target is
 * dying from amber fatigue the healer refuses with "I cant heal you!.." instead.
 */
public class PainkillersManager {

    /**
     * Length in blocks of the look ray used by cleanseLookTarget.
     */
    private static final double TARGET_RANGE = 32.0;
    /**
     * Delayed refusal messages; each look-cleanse on a dying amber target adds one, so repeated
     * attempts queue several.
     */
    private static final List<PendingAmberRefusal> PENDING_AMBER_REFUSALS = new ArrayList<>();

    public static void cleanseSelf(ServerPlayer player) {
        // Does nothing unless the capability is present and holds painkillers.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasPainkillers()) return;
            cleanse(player);
            burst(player.serverLevel(), player);
            TenShadowsSync.sync(player);
        });
    }

    public static void cleanseLookTarget(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasPainkillers()) return;
            LivingEntity target = findLookTarget(player, TARGET_RANGE);
            if (target == null) return;

            // The amber check comes before the cleanse, so a dying amber player keeps every
            // effect.
            if (target instanceof ServerPlayer amberTarget && MythicalBeastAmberManager.isDyingAmber(amberTarget)) {
                sayAs(player, "W-what?..");
                PENDING_AMBER_REFUSALS.add(new PendingAmberRefusal(player.getUUID(), amberTarget.getUUID(), player.serverLevel().getGameTime() + 20L));
                return;
            }

            cleanse(target);
            burst(player.serverLevel(), target);
            // Syncs the healer's data, not the target's.
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Returns how many things were removed: fire, freezing and each effect actually taken off.
     */
    private static int cleanse(LivingEntity target) {
        int removed = 0;
        if (target.isOnFire()) {
            target.clearFire();
            removed++;
        }
        if (target.getTicksFrozen() > 0) {
            target.setTicksFrozen(0);
            removed++;
        }

        // Effects are collected first and removed afterwards, so the active-effect collection is
        // not changed while it is being iterated.
        List<Holder<MobEffect>> harmfulEffects = new ArrayList<>();
        for (MobEffectInstance instance : target.getActiveEffects()) {
            Holder<MobEffect> effect = instance.getEffect();
            // Anything outside the beneficial category counts, so neutral effects are removed too.
            if (!effect.value().isBeneficial()) {
                harmfulEffects.add(effect);
            }
        }
        for (Holder<MobEffect> effect : harmfulEffects) {
            if (target.removeEffect(effect)) {
                removed++;
            }
        }
        return removed;
    }

    private static void burst(ServerLevel level, LivingEntity target) {
        BlockPos pos = BlockPos.containing(target.position());
        level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.85F, 1.55F);
        // Particles start at 55% of the target's height, about 0.99 blocks above the feet for a
        // 1.8-tall player.
        level.sendParticles(ParticleTypes.INSTANT_EFFECT, target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(), 24, 0.35, 0.45, 0.35, 0.04);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(), 10, 0.25, 0.3, 0.25, 0.02);
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null || server.overworld() == null || PENDING_AMBER_REFUSALS.isEmpty()) {
            return;
        }
        long now = server.overworld().getGameTime();
        Iterator<PendingAmberRefusal> iterator = PENDING_AMBER_REFUSALS.iterator();
        while (iterator.hasNext()) {
            PendingAmberRefusal refusal = iterator.next();
            // Not yet due: the entry stays queued for a later tick.
            if (now < refusal.sayTick) {
                continue;
            }
            ServerPlayer healer = server.getPlayerList().getPlayer(refusal.healerId);
            ServerPlayer target = server.getPlayerList().getPlayer(refusal.targetId);
            // If either player is offline the message is skipped, but the entry is still removed,
            // so each refusal fires at most once.
            if (healer != null && target != null) {
                sayAs(healer, "I cant heal you!.. " + target.getGameProfile().getName());
            }
            iterator.remove();
        }
    }

    /**
     * Broadcasts to every player as "<name> message"; false sends it to chat, not to the action
     * bar.
     */
    private static void sayAs(ServerPlayer speaker, String message) {
        if (speaker == null || speaker.getServer() == null) {
            return;
        }
        speaker.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("<" + speaker.getGameProfile().getName() + "> " + message), false);
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));
        // The box sweeps the player's bounds along the full ray and grows by 1.6 blocks so
        // entities near the ray become candidates.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.6D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The squared distance to the block hit caps the search; with no block in the way it is
        // the ray end, 32 squared, 1024, and the nearest living entity other than the player wins.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, reach, box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(eye));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Stores UUIDs rather than player objects, so the players are looked up again when the message
     * is due.
     */
    private static final class PendingAmberRefusal {
        final UUID healerId;
        final UUID targetId;
        final long sayTick;

        PendingAmberRefusal(UUID healerId, UUID targetId, long sayTick) {
            this.healerId = healerId;
            this.targetId = targetId;
            this.sayTick = sayTick;
        }
    }
}
