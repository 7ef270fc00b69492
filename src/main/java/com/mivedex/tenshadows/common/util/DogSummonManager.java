/*
 * Handles a player's divine dogs on the server: toggling them in or out, ordering attacks,
 * dismissing them, and turning a survivor into the Totality form when one of a pair dies. Active
 * dogs are never stored. Each call finds them again by scanning for living dogs owned by the
 * player inside a box around that player. The player's capability data holds the summon cooldown
 * tick, the Totality unlock flag and the active shikigami index. Every branch that reads or
 * changes that data ends by syncing it to the client.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.DivineDogVariant;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DogSummonManager {
    /**
     * This is 15 seconds at 20 ticks per second. It is first passed through
     * ZonedInManager.adjustCooldownTicks, so the actual wait can differ.
     */
    private static final int COOLDOWN_TICKS = 300;
    /**
     * The player's bounding box is inflated by this amount on every side. Dogs outside the box
     * count as inactive, so they are not dismissed or commanded.
     */
    private static final double ACTIVE_SEARCH_RADIUS = 160.0D;

    /**
     * Acts as a toggle. If any dog is active, the dogs are dismissed and the cooldown starts.
     * Otherwise dogs are summoned once the cooldown has passed. Early returns also sync, so the
     * client sees the current state even when nothing changes.
     */
    public static void toggleDogs(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                TenShadowsSync.sync(player);
                return;
            }

            List<DivineDogEntity> activeDogs = getActiveDogs(player);
            if (!activeDogs.isEmpty()) {
                dismissDogs(player, true);
                // The cooldown starts when the dogs are dismissed, not when they are summoned. For
                // example, a dismissal at game time 1000 with an unadjusted 300 sets the next
                // summon tick to 1300.
                data.setNextWolfSummonTick(player.serverLevel().getGameTime() + ZonedInManager.adjustCooldownTicks(player, COOLDOWN_TICKS));
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
                TenShadowsSync.sync(player);
                return;
            }

            long now = player.serverLevel().getGameTime();
            long readyAt = data.getNextWolfSummonTick();
            // With readyAt at 1300, a summon at tick 1299 is refused and one at tick 1300 goes
            // ahead.
            if (now < readyAt) {
                TenShadowsSync.sync(player);
                return;
            }

            // Once Totality is unlocked, one large dog spawns 1.8 blocks ahead. Otherwise the
            // black dog spawns 0.85 to the left and the white dog 0.85 to the right, both 1.6
            // ahead.
            if (data.hasWolfTotality()) {
                summonDog(player, DivineDogVariant.TOTALITY, 1.8D, 0.0D);
                TenShadowsText.sendControls(player, true);
            } else {
                summonDog(player, DivineDogVariant.BLACK, 1.6D, -0.85D);
                summonDog(player, DivineDogVariant.WHITE, 1.6D, 0.85D);
                TenShadowsText.sendControls(player, false);
            }

            data.setActiveShikigami(ShikigamiType.DIVINE_WOLVES.getIndex());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Ignores a null, dead or self target, and any dog this player owns. The player holding shift
     * also cancels the order.
     */
    public static void commandDogsToAttack(ServerPlayer player, LivingEntity target) {
        if (target == null || !target.isAlive() || target.getUUID().equals(player.getUUID())) {
            return;
        }

        if (target instanceof DivineDogEntity divineDog && divineDog.isOwnedByPlayer(player)) {
            return;
        }

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows() || player.isShiftKeyDown()) return;

            for (DivineDogEntity dog : getActiveDogs(player)) {
                // Only dogs whose canAttack accepts the target are given it. Sitting is cleared
                // first so the ordered dog can move.
                if (dog.isAlive() && dog.canAttack(target)) {
                    dog.setOrderedToSit(false);
                    dog.setTarget(target);
                    dog.getNavigation().moveTo(target, dog.getDogVariant().isTotality() ? 1.45D : 1.25D);
                }
            }
        });
    }

    /**
     * Only removes entities and plays effects. Cooldown and capability state are left to the
     * caller. The sound plays once at the player, not once per dog.
     */
    public static void dismissDogs(ServerPlayer player, boolean withSound) {
        for (DivineDogEntity dog : getActiveDogs(player)) {
            abyssBurst(player.serverLevel(), dog.getX(), dog.getY() + 0.45D, dog.getZ(), dog.getDogVariant().isTotality());
            dog.discard();
        }
        if (withSound) {
            player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ABYSS_DISMISS.get(), SoundSource.PLAYERS, 1.0F, 0.72F);
        }
    }

    /**
     * Runs only in a server level, only for a non-Totality dog, and only while the owner is
     * online. The unlock flag stays set, so controls are resent only on the first unlock.
     */
    public static void handleDivineDogDeath(DivineDogEntity fallenDog) {
        if (!(fallenDog.level() instanceof ServerLevel level) || fallenDog.getDogVariant().isTotality()) return;

        ServerPlayer owner = findOwner(level, fallenDog).orElse(null);
        if (owner == null) return;

        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasWolfTotality()) {
                data.setWolfTotality(true);
                TenShadowsText.sendControls(owner, true);
            }
            data.setActiveShikigami(ShikigamiType.DIVINE_WOLVES.getIndex());
            TenShadowsSync.sync(owner);
        });

        // The nearest surviving dog is replaced by the Totality form at its position
        List<DivineDogEntity> survivors = getActiveDogs(owner).stream()
                .filter(dog -> dog != fallenDog && dog.isAlive() && !dog.getDogVariant().isTotality())
                .sorted(Comparator.comparingDouble(dog -> dog.distanceToSqr(fallenDog)))
                .toList();

        // If no other dog survives, the death only unlocks Totality and nothing is respawned.
        if (survivors.isEmpty()) return;

        // The list is sorted by squared distance to the fallen dog, so index 0 is the nearest
        // survivor.
        DivineDogEntity survivor = survivors.get(0);
        double x = survivor.getX();
        double y = survivor.getY();
        double z = survivor.getZ();
        abyssBurst(level, x, y + 0.45D, z, true);
        survivor.discard();

        // The Totality dog is placed at the survivor's exact position and does not use
        // findSpawnPosition. It then takes over whatever mob last hurt the fallen dog as its
        // target.
        DivineDogEntity totality = spawnDogAt(owner, DivineDogVariant.TOTALITY, new Vec3(x, y, z));
        if (fallenDog.getLastHurtByMob() != null && fallenDog.getLastHurtByMob().isAlive()) {
            totality.setTarget(fallenDog.getLastHurtByMob());
        }
        level.playSound(null, BlockPos.containing(x, y, z), ModSounds.TOTALITY_AWAKEN.get(), SoundSource.PLAYERS, 1.45F, 0.72F);
        level.sendParticles(ParticleTypes.EXPLOSION, x, y + 0.7D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, x, y + 0.9D, z, 90, 0.75D, 0.65D, 0.75D, 0.02D);
    }

    public static List<DivineDogEntity> getActiveDogs(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        AABB box = player.getBoundingBox().inflate(ACTIVE_SEARCH_RADIUS);
        // The dying dog may still pass this filter during its death handling, which is why
        // handleDivineDogDeath excludes it explicitly.
        return level.getEntitiesOfClass(DivineDogEntity.class, box, dog -> dog.isAlive() && dog.isOwnedByPlayer(player));
    }

    private static DivineDogEntity summonDog(ServerPlayer player, DivineDogVariant variant, double forward, double side) {
        Vec3 spawnPos = findSpawnPosition(player, forward, side);
        // The particles and sound are played at the ground-adjusted spawn point. Totality gets a
        // louder, lower-pitched sound.
        DivineDogEntity dog = spawnDogAt(player, variant, spawnPos);
        ServerLevel level = player.serverLevel();
        abyssBurst(level, spawnPos.x(), spawnPos.y() + 0.45D, spawnPos.z(), variant.isTotality());
        level.playSound(null, BlockPos.containing(spawnPos), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, variant.isTotality() ? 1.25F : 0.95F, variant.isTotality() ? 0.66F : 0.88F);
        return dog;
    }

    private static DivineDogEntity spawnDogAt(ServerPlayer player, DivineDogVariant variant, Vec3 pos) {
        ServerLevel level = player.serverLevel();
        DivineDogEntity dog = ModEntities.DIVINE_DOG.get().create(level);
        // The entity type's create call can return null; this method then throws instead of
        // returning a null dog.
        if (dog == null) {
            throw new IllegalStateException("Unable to create Divine Dog entity");
        }

        // The dog faces the player's yaw. Owner and variant are set, and health is filled to
        // getMaxHealth, all before the entity is added to the level.
        dog.moveTo(pos.x(), pos.y(), pos.z(), player.getYRot(), 0.0F);
        dog.bindToOwner(player);
        dog.setDogVariant(variant);
        dog.setHealth(dog.getMaxHealth());
        level.addFreshEntity(dog);
        return dog;
    }

    /**
     * Returns empty when the dog has no owner UUID or when that owner is not online.
     */
    private static Optional<ServerPlayer> findOwner(ServerLevel level, DivineDogEntity dog) {
        if (dog.getOwnerUUID() == null) return Optional.empty();
        return Optional.ofNullable(level.getServer().getPlayerList().getPlayer(dog.getOwnerUUID()));
    }

    private static Vec3 findSpawnPosition(ServerPlayer player, double forward, double side) {
        Vec3 look = player.getLookAngle();
        Vec3 flatForward = new Vec3(look.x, 0.0D, look.z).normalize();
        // When the player looks almost straight up or down, the horizontal part of the look vector
        // is near zero. The direction then falls back to the player's yaw alone.
        if (flatForward.lengthSqr() < 0.001D) {
            flatForward = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        // Rotating the flat forward vector this way gives the player's right-hand side. A positive
        // side offset therefore moves to the right.
        Vec3 right = new Vec3(-flatForward.z, 0.0D, flatForward.x).normalize();
        Vec3 raw = player.position().add(flatForward.scale(forward)).add(right.scale(side));
        Vec3 start = raw.add(0.0D, 2.5D, 0.0D);
        Vec3 end = raw.add(0.0D, -3.5D, 0.0D);
        // A ray is cast from 2.5 above the target point to 3.5 below it, hitting only block
        // colliders and ignoring fluids. A hit puts the dog 0.08 above the surface. A miss keeps
        // the point at the player's height.
        HitResult result = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (result.getType() == HitResult.Type.BLOCK) {
            return result.getLocation().add(0.0D, 0.08D, 0.0D);
        }
        return raw;
    }

    /**
     * Totality roughly doubles each particle count: ink 95 vs 55, soul 70 vs 35, portal 100 vs 50.
     * It also adds a burst of soul-fire flames.
     */
    private static void abyssBurst(ServerLevel level, double x, double y, double z, boolean totality) {
        int smoke = totality ? 95 : 55;
        int soul = totality ? 70 : 35;
        level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, smoke, 0.38D, 0.18D, 0.38D, 0.05D);
        level.sendParticles(ParticleTypes.SCULK_SOUL, x, y + 0.05D, z, soul, 0.45D, 0.32D, 0.45D, 0.035D);
        level.sendParticles(ParticleTypes.PORTAL, x, y + 0.2D, z, totality ? 100 : 50, 0.55D, 0.45D, 0.55D, 0.09D);
        if (totality) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.25D, z, 35, 0.45D, 0.3D, 0.45D, 0.025D);
        }
    }
}
