package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Boogie Woogie: técnica de troca de posição com palmas.
 *
 * - Range de 40 blocos.
 * - Cooldown base de 1 segundo.
 * - Se o usuário usar 10x em ~11s, o cooldown cresce para 5s.
 * - Usa o olhar: a troca ocorre com o alvo que o jogador está mirando.
 */
public class BoogieWoogieManager {

    private static final double RANGE = 40.0D;

    private static final int BASE_COOLDOWN_TICKS = 20; // 1 segundo
    private static final int BURST_WINDOW_TICKS = 220; // ~11 segundos
    private static final int BURST_LIMIT = 10;
    private static final int OVERUSE_COOLDOWN_TICKS = 100; // 5 segundos

    /**
     * Keyed by UUID with no removal, so cooldowns persist after logout while the server runs.
     */
    private static final Map<UUID, UseTracker> TRACKERS = new HashMap<>();

    /**
     * Returned in ticks; zero when the player is ready or has never used the technique.
     */
    public static long getCooldownRemaining(ServerPlayer player, long now) {
        if (player == null) return 0L;
        UseTracker tracker = TRACKERS.get(player.getUUID());
        return tracker == null ? 0L : Math.max(0L, tracker.nextAllowedTick - now);
    }

    public static void use(ServerPlayer player) {
        if (player == null) return;

        final boolean[] unlocked = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS)
                .ifPresent(data -> unlocked[0] = data.hasBoogieWoogie() && !data.hasTenShadows());

        // A player without the capability is treated as locked.
        if (!unlocked[0]) return;

        long now = player.serverLevel().getGameTime();
        UseTracker tracker = TRACKERS.computeIfAbsent(player.getUUID(), ignored -> new UseTracker());

        // A blocked use creates no tracker changes, so it costs nothing.
        if (now < tracker.nextAllowedTick) {
            return;
        }

        LivingEntity target = findLookTarget(player, RANGE);
        // A miss neither swaps nor consumes a cooldown or counts toward the burst.
        if (target == null) {
            return;
        }

        swap(player, target);

        // Zero means there is no open window; a gap of more than 220 ticks since the window
        // started begins a new count.
        if (tracker.windowStartTick == 0L || now - tracker.windowStartTick > BURST_WINDOW_TICKS) {
            tracker.windowStartTick = now;
            tracker.usesInWindow = 0;
        }

        tracker.usesInWindow++;
        tracker.nextAllowedTick = now + ZonedInManager.adjustCooldownTicks(player, BASE_COOLDOWN_TICKS);

        // On the tenth use inside one window the 5s cooldown replaces the 1s one and the window
        // resets.
        if (tracker.usesInWindow >= BURST_LIMIT) {
            tracker.nextAllowedTick = now + ZonedInManager.adjustCooldownTicks(player, OVERUSE_COOLDOWN_TICKS);
            tracker.windowStartTick = 0L;
            tracker.usesInWindow = 0;
        }
    }

    /**
     * Shortens the remaining cooldown by a new speedup's divisor (Zoned In or Six Eyes) alone; one
     * already in force is already in the remaining time.
     */
    public static void accelerateCooldowns(ServerPlayer player, double divisor) {
        if (player == null) return;
        UseTracker tracker = TRACKERS.get(player.getUUID());
        if (tracker == null) return;

        long now = player.serverLevel().getGameTime();
        if (tracker.nextAllowedTick > now) {
            tracker.nextAllowedTick = ZonedInManager.compressReadyTick(now, tracker.nextAllowedTick, divisor);
        }
    }

    private static void swap(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        Vec3 playerPos = player.position();
        Vec3 targetPos = target.position();
        float playerYaw = player.getYRot();
        float playerPitch = player.getXRot();
        float targetYaw = target.getYRot();
        float targetPitch = target.getXRot();

        // Troca posição e rotação e zera a distância de queda. The rotation is set before the
        // teleport, whose packet carries it to the client.
        player.setYRot(targetYaw);
        player.setXRot(targetPitch);
        player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
        // Both fall distances are reset so neither entity takes fall damage carried over from its
        // old position.
        player.fallDistance = 0.0F;

        target.setYRot(playerYaw);
        target.setXRot(playerPitch);
        target.teleportTo(playerPos.x, playerPos.y, playerPos.z);
        target.fallDistance = 0.0F;


        // The clap is played at the midpoint between the two old positions.
        Vec3 soundPos = playerPos.add(targetPos).scale(0.5D);
        level.playSound(null, BlockPos.containing(soundPos), ModSounds.BOOGIE_WOOGIE_CLAP.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
        level.sendParticles(ParticleTypes.PORTAL, playerPos.x, playerPos.y + 1.0, playerPos.z, 32, 0.35, 0.65, 0.35, 0.07);
        level.sendParticles(ParticleTypes.PORTAL, targetPos.x, targetPos.y + 1.0, targetPos.z, 32, 0.35, 0.65, 0.35, 0.07);
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));

        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(1.5D);

        BlockHitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Both the ray hit and the fallback only accept entities nearer than the first solid block
        // along the view, so nothing behind a wall is chosen; in the fallback the closest one wins.
        double maxDistanceSq = blockHit == null ? range * range : blockHit.getLocation().distanceToSqr(eye);

        // The exact ray hit is preferred; the squared distance to the first block limits it.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                searchBox,
                entity -> entity instanceof LivingEntity le && le.isAlive() && entity != player,
                maxDistanceSq
        );

        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living;
        }

        return player.level().getEntitiesOfClass(LivingEntity.class, searchBox, entity ->
                        entity != player
                                && entity.isAlive()
                                && player.hasLineOfSight(entity)
                                && entity.distanceToSqr(player) <= maxDistanceSq
                ).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                .orElse(null);
    }

    private static class UseTracker {
        long nextAllowedTick;
        long windowStartTick;
        int usesInWindow;
    }
}
