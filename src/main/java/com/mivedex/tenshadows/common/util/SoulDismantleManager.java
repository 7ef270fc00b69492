/*
 * Deals soul damage to the living entity the player is looking at within 40 blocks. useV checks
 * the technique, the next-ready tick saved in the player's persistent data, and a look-ray target.
 * It then damages the target's soul through SoulManager, adds nausea, particles and a sound, and
 * stores the new ready tick before syncing. getCooldownRemaining and clearCooldown read and remove
 * that same key, and SixEyesManager shows the remaining time.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SoulDismantleManager {
    private static final double RANGE = 40.0D;
    /**
     * 100 ticks, which is 5 seconds; it is halved to 50 for players with Six Eyes.
     */
    private static final int COOLDOWN_TICKS = 100;
    private static final float SOUL_DAMAGE = 8.0F;
    private static final String NEXT_READY_KEY = "TenShadowsNextSoulDismantleTick";

    public static boolean hasSoulDismantle(ServerPlayer player) {
        final boolean[] has = {false};
        // False for players who also have Ten Shadows, even if they have Soul Dismantle.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> has[0] = data.hasSoulDismantle() && !data.hasTenShadows());
        return has[0];
    }

    public static void useV(ServerPlayer player) {
        if (player == null || !hasSoulDismantle(player)) return;

        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        // getLong gives 0 for a missing key, so a player who has never used it is ready.
        final long ready = player.getPersistentData().getLong(NEXT_READY_KEY);
        if (ready > now) return;

        final LivingEntity target = findLookTarget(player, RANGE);
        // When no live target is found, nothing happens and no cooldown is spent.
        if (target == null || target == player || !target.isAlive()) return;

        // 8 soul points; SoulManager kills the target if this empties its soul.
        SoulManager.damageSoul(target, SOUL_DAMAGE, "Soul Dismantle");
        // 40 ticks of nausea.
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 40, 0, false, true, true));

        final Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.SOUL_DISMANTLE_HIT.get(), SoundSource.PLAYERS, 3.2F, 1.0F);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 1.0F), 1.45F), center.x, center.y, center.z, 45, 0.45D, 0.45D, 0.45D, 0.055D);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.22F, 0.0F, 0.35F), 1.20F), center.x, center.y, center.z, 35, 0.50D, 0.50D, 0.50D, 0.035D);
        level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 32, 0.42D, 0.45D, 0.42D, 0.04D);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        // Six Eyes halves the cooldown from 100 to 50 ticks; max(1, ...) keeps it at one tick or
        // more.
        final int cooldown = SixEyesManager.hasSixEyes(player) ? Math.max(1, COOLDOWN_TICKS / 2) : COOLDOWN_TICKS;
        player.getPersistentData().putLong(NEXT_READY_KEY, now + cooldown);
        TenShadowsSync.sync(player);
    }

    public static long getCooldownRemaining(ServerPlayer player, long now) {
        if (player == null) return 0L;
        // Clamped at 0 once the ready tick has passed, or when it was never set.
        return Math.max(0L, player.getPersistentData().getLong(NEXT_READY_KEY) - now);
    }

    public static void clearCooldown(ServerPlayer player) {
        if (player != null) {
            // Removing the key makes the next use ready at once.
            player.getPersistentData().remove(NEXT_READY_KEY);
        }
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getViewVector(1.0F);
        final Vec3 reach = eye.add(look.scale(range));
        // Sweeps the player's box along the full look vector and pads it by 1.55 blocks; only
        // entities inside this box are tested against the ray.
        final AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.55D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        final HitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // The last argument limits the entity search to points before the block hit, given as a
        // squared distance as the call expects.
        final EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                box,
                entity -> entity instanceof LivingEntity living && entity != player && living.isAlive(),
                blockHit.getLocation().distanceToSqr(eye)
        );
        if (hit != null && hit.getEntity() instanceof LivingEntity living) return living;

        if (blockHit.getType() == HitResult.Type.ENTITY && blockHit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }
}
