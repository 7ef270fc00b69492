package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModEffects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Sugar Manipulation: F creates a cake, V fires the Sweet Beam at the looked-at entity, R gives
 * Sugar Rush. A Sweet Beam is a bolt that travels to its target over the following ticks; at most
 * one per player, a new one replaces a running one.
 */
public class SugarManipulationManager {
    /**
     * 280 ticks (14 seconds) before ZonedInManager adjusts it, as Jacob's Ladder on the same key.
     */
    private static final int CAKE_COOLDOWN_TICKS = 20 * 14;
    /**
     * 100 ticks (5 seconds), as Soul Dismantle's hit on the looked-at target.
     */
    private static final int SWEET_BEAM_COOLDOWN_TICKS = 100;
    private static final double SWEET_BEAM_RANGE = 40.0D;
    private static final float SWEET_BEAM_DAMAGE = 8.0F;
    /**
     * Blocks the beam's head travels per tick, a Missile Fists missile's step.
     */
    private static final double SWEET_BEAM_STEP = 1.55D;
    /**
     * 2400 ticks (2 minutes), as the mod's other effects, Zoned and Super Focus.
     */
    private static final int SUGAR_RUSH_TICKS = 2400;
    /**
     * Sugar Rush's own colour, 0xFFB3D9.
     */
    private static final DustParticleOptions SUGAR_PINK = new DustParticleOptions(new Vector3f(1.0F, 0.70F, 0.85F), 1.2F);

    /**
     * Keyed by the caster's UUID, so the put in sweetBeam replaces a beam still in flight. Entries
     * leave only through serverTick, on arrival or when owner or target is gone.
     */
    private static final Map<UUID, SweetBeam> BEAMS = new HashMap<>();
    /**
     * Guards against serverTick being called more than once in the same game tick, which would
     * move the beams twice.
     */
    private static long lastServerTick = -1L;

    /**
     * Having Ten Shadows blocks this technique even when Sugar Manipulation is granted.
     */
    private static boolean canUse(ITenShadowsData data) {
        return data.hasSugarManipulation() && !data.hasTenShadows();
    }

    public static void createCake(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!canUse(data)) return;

            long now = player.serverLevel().getGameTime();
            // On cooldown nothing is made, but the client is synced so its display stays correct.
            if (now < data.getNextSugarCakeTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            ItemStack cake = new ItemStack(Items.CAKE);
            // A full inventory drops the cake at the player's feet instead.
            if (!player.getInventory().add(cake)) {
                player.drop(cake, false);
            }

            ServerLevel level = player.serverLevel();
            level.sendParticles(SUGAR_PINK, player.getX(), player.getY() + 1.0D, player.getZ(), 24, 0.4D, 0.5D, 0.4D, 0.02D);
            level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.35D, 0.45D, 0.35D, 0.02D);
            level.playSound(null, player.blockPosition(), SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.85F, 1.75F);

            // The cooldown is counted from this tick, after ZonedInManager's adjustment. The sync
            // below sends the new tick to the client.
            data.setNextSugarCakeTick(now + ZonedInManager.adjustCooldownTicks(player, CAKE_COOLDOWN_TICKS));
            TenShadowsSync.sync(player);
        });
    }

    public static void sweetBeam(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!canUse(data)) return;

            long now = player.serverLevel().getGameTime();
            if (now < data.getNextSugarSpikeTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            LivingEntity target = findLookTarget(player, SWEET_BEAM_RANGE);
            // A miss costs nothing; the cooldown is set only once a beam is fired.
            if (target == null || target == player) return;

            // The bolt starts at the caster's eyes in the caster's current dimension.
            BEAMS.put(player.getUUID(), new SweetBeam(target.getUUID(), player.serverLevel().dimension(), player.getEyePosition()));

            data.setNextSugarSpikeTick(now + ZonedInManager.adjustCooldownTicks(player, SWEET_BEAM_COOLDOWN_TICKS));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.9F);
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Always ready: each use gives a fresh Sugar Rush.
     */
    public static void sugarRush(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!canUse(data)) return;

            // No cooldown is set here; each press re-adds the effect at 2400 ticks, amplifier 0,
            // showing particles and icon.
            player.addEffect(new MobEffectInstance(ModEffects.SUGAR_RUSH.getHolder().get(), SUGAR_RUSH_TICKS, 0, false, true, true));
            player.serverLevel().sendParticles(SUGAR_PINK, player.getX(), player.getY() + 1.0D, player.getZ(), 40, 0.5D, 0.7D, 0.5D, 0.04D);
            TenShadowsSync.sync(player);
        });
    }

    /**
     * While Sugar Rush lasts, a pink trail every sixth tick.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        boolean[] has = {false};
        // An array because the lambda cannot assign a local. Without the capability it stays false
        // and nothing is drawn.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> has[0] = canUse(data));
        if (!has[0]) return;

        // The isPresent check lets an unregistered effect skip the trail instead of failing in
        // get.
        if (ModEffects.SUGAR_RUSH.getHolder().isPresent()
                && player.hasEffect(ModEffects.SUGAR_RUSH.getHolder().get())
                && player.tickCount % 6 == 0) {
            player.serverLevel().sendParticles(SUGAR_PINK, player.getX(), player.getY() + 0.3D, player.getZ(), 4, 0.25D, 0.15D, 0.25D, 0.01D);
        }
    }

    /**
     * Moves every Sweet Beam one step toward its target's centre, once per game tick, and lands the
     * hit when it arrives. A beam ends when its owner is offline or its target is gone.
     */
    public static void serverTick(@org.jetbrains.annotations.Nullable MinecraftServer server) {
        // With no beams the tick guard is not advanced, which is harmless because nothing would
        // move.
        if (server == null || BEAMS.isEmpty()) return;

        // Every beam follows the overworld clock, whatever dimension it flies in.
        long now = server.overworld().getGameTime();
        if (now == lastServerTick) return;
        lastServerTick = now;

        Iterator<Map.Entry<UUID, SweetBeam>> it = BEAMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SweetBeam> entry = it.next();
            SweetBeam beam = entry.getValue();
            ServerPlayer owner = server.getPlayerList().getPlayer(entry.getKey());
            ServerLevel level = server.getLevel(beam.dimension);
            Entity rawTarget = level == null ? null : level.getEntity(beam.targetUUID);
            // The target is looked up only in the dimension the beam was fired in. A target that
            // leaves it, dies or unloads ends the beam, and the spent cooldown stays spent.
            if (owner == null || !(rawTarget instanceof LivingEntity target) || !target.isAlive()) {
                it.remove();
                continue;
            }

            // The head homes on the target's current centre, so a moving target is still met.
            Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            Vec3 toTarget = aim.subtract(beam.head);
            double distance = toTarget.length();
            // Arrival is when the head is within one step. From 10 blocks away the head moves 1.55
            // per tick and lands on the seventh tick (6 × 1.55 = 9.3). From the full 40-block
            // range it takes 26 ticks.
            boolean arrives = distance <= SWEET_BEAM_STEP;
            // The division runs only when distance exceeds SWEET_BEAM_STEP, so a zero distance
            // never divides.
            Vec3 next = arrives ? aim : beam.head.add(toTarget.scale(SWEET_BEAM_STEP / distance));

            // Three puffs at 0, 1/3 and 2/3 of this step. The step's end point is drawn as the
            // first puff of the next tick.
            for (int i = 0; i < 3; i++) {
                Vec3 p = beam.head.lerp(next, i / 3.0D);
                level.sendParticles(SUGAR_PINK, p.x, p.y, p.z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            }
            beam.head = next;

            if (arrives) {
                target.hurt(level.damageSources().magic(), SWEET_BEAM_DAMAGE);
                level.sendParticles(SUGAR_PINK, aim.x, aim.y, aim.z, 30, 0.35D, 0.4D, 0.35D, 0.05D);
                level.sendParticles(ParticleTypes.SNOWFLAKE, aim.x, aim.y, aim.z, 14, 0.3D, 0.35D, 0.3D, 0.03D);
                level.playSound(null, BlockPos.containing(aim), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9F, 1.4F);
                // Removed after the hurt call whatever its result, so a hit the target refuses
                // still ends the beam.
                it.remove();
            }
        }
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));
        // Inflated by 1.55 so entities whose boxes only partly overlap the swept volume are still
        // candidates.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.55D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(eye)
        );
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * The target UUID and dimension are fixed at firing. Only the head moves.
     */
    private static final class SweetBeam {
        final UUID targetUUID;
        final ResourceKey<Level> dimension;
        Vec3 head;

        SweetBeam(UUID targetUUID, ResourceKey<Level> dimension, Vec3 head) {
            this.targetUUID = targetUUID;
            this.dimension = dimension;
            this.head = head;
        }
    }
}
