/*
 * Gives a player with the Infinity flag, but not Ten Shadows, a field around them each tick:
 * nearby living entities are slowed more the closer they get, entities very close are held still
 * while the player stands still, and other players' or mobs' projectiles inside the field are
 * stopped in place. Each frozen projectile's first velocity is kept in the static
 * FROZEN_PROJECTILES map. tickServer releases a projectile once no Infinity player in its level is
 * within range, restoring that velocity. shouldCancelIncomingDamage exposes the same check for
 * damage handling.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class InfinityManager {

    private static final double FIELD_RADIUS = 6.0;
    private static final double HARD_STOP_RADIUS = 2.1;
    /**
     * Keyed by projectile UUID; putIfAbsent keeps the velocity from the first frozen tick, not the
     * zero set afterwards.
     */
    private static final Map<UUID, Vec3> FROZEN_PROJECTILES = new HashMap<>();

    public static boolean hasInfinity(ServerPlayer player) {
        // A one-element array lets the lambda write the result; without the capability it stays
        // false.
        boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // Holding Ten Shadows switches Infinity off.
            has[0] = data.hasInfinity() && !data.hasTenShadows();
        });
        return has[0];
    }

    public static boolean shouldCancelIncomingDamage(ServerPlayer player) {
        return hasInfinity(player);
    }

    public static void handlePlayerTick(ServerPlayer player) {
        if (!hasInfinity(player)) return;

        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.55, 0.0);
        // A squared horizontal speed above 0.006 is roughly 0.077 blocks per tick.
        boolean playerMoving = player.getDeltaMovement().horizontalDistanceSqr() > 0.006;

        if (player.tickCount % 4 == 0) {
            level.sendParticles(new DustParticleOptions(new Vector3f(0.12F, 0.55F, 1.0F), 0.85F),
                    center.x, center.y, center.z, 10, 1.35, 0.95, 1.35, 0.015);
            level.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 2, 1.0, 0.55, 1.0, 0.015);
        }

        // The box reaches past 6 blocks at its corners, so the distance check below trims it.
        AABB area = player.getBoundingBox().inflate(FIELD_RADIUS);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (entity == player || !entity.isAlive()) continue;
            // Floors distance at 0.15.
            double distance = Math.max(0.15, entity.distanceTo(player));
            if (distance > FIELD_RADIUS) continue;

            // Slowness grows as the entity gets closer; inside the hard-stop radius it is maxed out
            int amplifier = distance <= HARD_STOP_RADIUS ? 9 : Math.max(1, (int) Math.round((FIELD_RADIUS - distance) * 1.8));
            // Lasts 12 ticks and is reapplied every tick, so it ends shortly after the entity
            // leaves the field or Infinity stops.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, amplifier, false, false, true));

            // Close entities are pinned only while the player is nearly stationary.
            if (!playerMoving && distance <= HARD_STOP_RADIUS) {
                entity.setDeltaMovement(Vec3.ZERO);
                entity.hurtMarked = true;
                level.sendParticles(new DustParticleOptions(new Vector3f(0.35F, 0.85F, 1.0F), 1.0F),
                        entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                        6, 0.25, 0.35, 0.25, 0.01);
            }
        }

        freezeProjectiles(level, player);
    }

    private static void freezeProjectiles(ServerLevel level, ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(FIELD_RADIUS + 1.5);
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, area)) {
            if (!projectile.isAlive()) continue;
            // The player's own projectiles pass through.
            if (projectile.getOwner() == player) continue;
            double distance = projectile.distanceTo(player);
            if (distance > FIELD_RADIUS) continue;

            // Remember the original velocity so it can be restored on release
            FROZEN_PROJECTILES.putIfAbsent(projectile.getUUID(), projectile.getDeltaMovement());
            projectile.setDeltaMovement(Vec3.ZERO);
            // Without disabling gravity, a zeroed projectile would start falling on the next tick.
            projectile.setNoGravity(true);
            projectile.hurtMarked = true;
            level.sendParticles(ParticleTypes.END_ROD,
                    projectile.getX(), projectile.getY(), projectile.getZ(), 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * Must be called every server tick for frozen projectiles to be released.
     */
    public static void tickServer(MinecraftServer server) {
        if (server == null) return;
        var it = FROZEN_PROJECTILES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Entity raw = findEntity(server, entry.getKey());
            // Projectiles that despawned or are no longer found anywhere are dropped without
            // restoring gravity or velocity.
            if (!(raw instanceof Projectile projectile) || !projectile.isAlive()) {
                it.remove();
                continue;
            }

            boolean held = false;
            if (projectile.level() instanceof ServerLevel level) {
                for (ServerPlayer player : level.players()) {
                    if (hasInfinity(player) && projectile.distanceTo(player) <= FIELD_RADIUS) {
                        held = true;
                        break;
                    }
                }
            }

            if (!held) {
                projectile.setNoGravity(false);
                Vec3 velocity = entry.getValue();
                // A stored speed near zero (squared length below 0.001) is replaced by 0.8 blocks
                // per tick along the projectile's facing.
                if (velocity.lengthSqr() < 0.001) velocity = projectile.getLookAngle().scale(0.8);
                projectile.setDeltaMovement(velocity);
                projectile.hurtMarked = true;
                it.remove();
            }
        }
    }

    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        // Checks every loaded level, since the map does not record which dimension the projectile
        // was in.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }
}
