/*
 * Tracks two kinds of pending explosion in in-memory static maps, each keyed by entity UUID and
 * holding the game time it goes off: thrown flesh items and primed players. throwFlesh and
 * sacrificialBoom only record entries and play effects. tick looks each UUID up across all levels,
 * drops entries whose entity is gone or dead, emits smoke while waiting, and explodes once the
 * overworld game time reaches the stored time. Both actions require the flesh ability without the
 * Ten Shadows technique.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Thrown rotten flesh that explodes after a short fuse, plus a delayed self-sacrifice explosion.
 * Every throw costs 8 HP.
 */
public class ExplosiveFleshManager {
    /**
     * 40 ticks pass between the throw and the flesh's explosion.
     */
    private static final int FUSE_TICKS = 20 * 2;
    /**
     * Maps flesh item UUID to detonation game time; an entry stays until its item explodes or can
     * no longer be found alive.
     */
    private static final Map<UUID, Long> EXPLOSIVES = new HashMap<>();
    /**
     * Maps player UUID to detonation game time; the containsKey check in sacrificialBoom keeps at
     * most one pending sacrifice per player.
     */
    private static final Map<UUID, Long> SACRIFICES = new HashMap<>();

    /**
     * The one-element array lets the lambda write its result; if the capability is absent, the
     * result stays false.
     */
    public static boolean hasExplosiveFlesh(ServerPlayer player) {
        boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(cap -> {
            has[0] = cap.hasExplosiveFlesh() && !cap.hasTenShadows();
        });
        return has[0];
    }

    public static void throwFlesh(ServerPlayer player) {
        if (!hasExplosiveFlesh(player)) return;
        // Health must exceed the 8-point cost, so the throw is not paid for with the last hit
        // points.
        if (player.getHealth() <= 8.0F) return;

        // HP cost of the throw, as magic damage. The hit window is cleared first, so a throw soon
        // after the last one (or after any other hit) is not refused its cost.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().magic(), 8.0F);

        ServerLevel level = player.serverLevel();
        ItemStack stack = new ItemStack(Items.ROTTEN_FLESH);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Explosive Flesh"));

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        ItemEntity flesh = new ItemEntity(level, eye.x + look.x * 0.8D, eye.y - 0.25D + look.y * 0.8D, eye.z + look.z * 0.8D, stack);
        flesh.setDeltaMovement(look.scale(1.25D).add(0.0D, 0.12D, 0.0D));
        // A Short.MAX_VALUE pickup delay keeps the item from being collected during its 40-tick
        // fuse.
        flesh.setPickUpDelay(Short.MAX_VALUE);
        flesh.setNoGravity(false);
        level.addFreshEntity(flesh);

        // The fuse end is based on this level's game time, while tick compares it against
        // overworld time.
        EXPLOSIVES.put(flesh.getUUID(), level.getGameTime() + FUSE_TICKS);
        level.playSound(null, player.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0F, 0.55F);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY() + 1.0D, player.getZ(), 8, 0.35D, 0.45D, 0.35D, 0.02D);
    }


    public static void sacrificialBoom(ServerPlayer player) {
        if (!hasExplosiveFlesh(player)) return;
        if (SACRIFICES.containsKey(player.getUUID())) return;
        ServerLevel level = player.serverLevel();
        // Gives 45 ticks of smoke and red dust before the 16-power blast; a second call while one
        // is pending returns early.
        SACRIFICES.put(player.getUUID(), level.getGameTime() + 45L);
        level.playSound(null, player.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 1.8F, 0.45F);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0D, player.getZ(), 35, 0.55D, 0.75D, 0.55D, 0.06D);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.9F, 0.05F, 0.02F), 1.6F), player.getX(), player.getY() + 1.0D, player.getZ(), 55, 0.65D, 0.9D, 0.65D, 0.05D);
    }

    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        Iterator<java.util.Map.Entry<UUID, Long>> iterator = EXPLOSIVES.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<UUID, Long> entry = iterator.next();
            Entity entity = findEntity(server, entry.getKey());
            // Entries whose item cannot be found alive in any level are dropped without exploding.
            if (!(entity instanceof ItemEntity item) || !item.isAlive()) {
                iterator.remove();
                continue;
            }
            if (entity.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + 0.15D, entity.getZ(), 2, 0.08D, 0.08D, 0.08D, 0.01D);
            }
            if (now >= entry.getValue()) {
                if (entity.level() instanceof ServerLevel level) {
                    // Power 4 with no source entity and TNT interaction, so blocks break as they
                    // would for TNT.
                    level.explode(null, entity.getX(), entity.getY(), entity.getZ(), 4.0F, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
                }
                entity.discard();
                iterator.remove();
            }
        }
        Iterator<java.util.Map.Entry<UUID, Long>> sacrificeIterator = SACRIFICES.entrySet().iterator();
        while (sacrificeIterator.hasNext()) {
            java.util.Map.Entry<UUID, Long> entry = sacrificeIterator.next();
            Entity entity = findEntity(server, entry.getKey());
            // A player who has died or cannot be found in any level loses the pending sacrifice.
            if (!(entity instanceof ServerPlayer player) || !player.isAlive()) {
                sacrificeIterator.remove();
                continue;
            }
            ServerLevel level = player.serverLevel();
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.55D, 0.8D, 0.55D, 0.04D);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.75F, 0.0F, 0.0F), 1.8F), player.getX(), player.getY() + 1.0D, player.getZ(), 20, 0.65D, 0.9D, 0.65D, 0.055D);
            if (now >= entry.getValue()) {
                double x = player.getX();
                double y = player.getY() + 0.5D;
                double z = player.getZ();
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.0F), 2.4F), x, y, z, 160, 1.4D, 1.2D, 1.4D, 0.08D);
                // The player is the blast's source, and kill follows so the sacrifice ends in
                // death even if the blast left the player alive.
                level.explode(player, x, y, z, 16.0F, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
                player.kill();
                sacrificeIterator.remove();
            }
        }
    }

    /**
     * Checks each level in the server's order and returns the first match, or null when no level
     * holds the UUID.
     */
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
}
