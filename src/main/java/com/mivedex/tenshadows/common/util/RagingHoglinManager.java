/*
 * Manages the Raging Hoglin shikigami for one server player: a summoning ritual that spawns an
 * untamed hoglin to fight, its reward when defeated, and later summoning and dismissal of a tamed
 * one. The player capability holds the shared state: whether the hoglin is unlocked, the selected
 * shikigami and a ritual tick counter that useSelected starts and handlePlayerTick advances.
 * Hoglins are never stored; every method finds them again with getActiveHoglins, a box search
 * around the player. While a tamed hoglin is out and the player is at half health or less, the
 * player and all their summons get Strength.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RagingHoglinManager {
    private static final double SEARCH_RADIUS = 160.0D;
    private static final int CHARGE_COOLDOWN = 100;

    /**
     * Passes a combat partner to every owned hoglin near the player, but only after the hoglin is
     * unlocked; a null or dead entity is ignored.
     */
    public static void notifyCombatInvolved(ServerPlayer player, LivingEntity involved) {
        if (involved == null || !involved.isAlive()) {
            return;
        }
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasRagingHoglin()) {
                return;
            }
            for (RagingHoglinEntity hoglin : getActiveHoglins(player)) {
                hoglin.notifyOwnerCombat(involved);
            }
        });
    }

    /**
     * Starts the subjugation ritual if the hoglin is still locked, or summons or dismisses the
     * tamed hoglin if it is unlocked.
     */
    public static void useSelected(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                return;
            }

            List<RagingHoglinEntity> active = getActiveHoglins(player);
            if (!data.hasRagingHoglin()) {
                // An owned hoglin that is already out, such as the untamed ritual hoglin, blocks a
                // second ritual.
                if (!active.isEmpty()) {
                    return;
                }
                // The counter is set to 1 rather than 0 because handlePlayerTick treats 0 or less
                // as "no ritual running", and a running ritual is never restarted.
                if (data.getRagingHoglinRitualTicks() <= 0) {
                    data.setActiveShikigami(ShikigamiType.RAGING_HOGLIN.getIndex());
                    data.setRagingHoglinRitualTicks(1);
                    player.sendSystemMessage(Component.literal("§8[§5You§8] §7I wish to subjugate.."));
                    TenShadowsSync.sync(player);
                }
                return;
            }

            toggle(player);
        });
    }

    /**
     * Runs the Strength check and then advances the ritual counter by one per call, so each step
     * below fires on a fixed count.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        applyUproar(player);

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            int ritualTicks = data.getRagingHoglinRitualTicks();
            if (ritualTicks <= 0) {
                return;
            }

            ritualTicks++;
            data.setRagingHoglinRitualTicks(ritualTicks);
            // The timeline from a start value of 1 is: the second chant at 40, the name and sound
            // at 60, the orb from 60 to 139, and the spawn at 140.
            if (ritualTicks == 40) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §7Rage-bearer.."));
            }
            if (ritualTicks == 60) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §cRaging Hoglin."));
                player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ABYSS_SUMMON.get(),
                        SoundSource.PLAYERS, 1.45F, 0.48F);
            }
            // Lightning inside this window falls on counts that divide by 28, which here means
            // only 84 and 112.
            if (ritualTicks >= 60 && ritualTicks < 140) {
                drawOrbAndThunder(player, ritualTicks);
            }

            // The counter is reset before the spawn, so the ritual fires only once and a later
            // useSelected can see that it has ended.
            if (ritualTicks >= 140) {
                data.setRagingHoglinRitualTicks(0);
                spawnUntamed(player);
                TenShadowsSync.sync(player);
            } else if (ritualTicks % 20 == 0) {
                TenShadowsSync.sync(player);
            }
        });
    }

    /**
     * Grants Strength II (amplifier 1) for 60 ticks. Because it is applied again on every call
     * while the condition holds, the effect lasts only as long as the player stays low.
     */
    private static void applyUproar(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows() || !data.hasRagingHoglin()) {
                return;
            }
            List<RagingHoglinEntity> activeHoglins = getActiveHoglins(player).stream()
                    .filter(hoglin -> hoglin.isAlive() && hoglin.isTamedHoglin())
                    .toList();
            if (activeHoglins.isEmpty()) {
                return;
            }

            // For example, with 20 max health the threshold is 10: at 10.0 health Uproar applies,
            // and at 10.5 it does not.
            float threshold = player.getMaxHealth() * 0.50F;
            if (player.getHealth() > threshold) {
                return;
            }

            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));

            for (RagingHoglinEntity hoglin : activeHoglins) {
                hoglin.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            for (DivineDogEntity dog : DogSummonManager.getActiveDogs(player)) {
                dog.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            for (RabbitEscapeEntity rabbit : RabbitEscapeManager.getActiveRabbits(player)) {
                rabbit.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            for (ElectricPhantomEntity phantom : ElectricPhantomManager.getActivePhantoms(player)) {
                phantom.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            ToadEntity toad = ToadManager.getActiveToad(player);
            if (toad != null) {
                toad.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            for (RestorationHorseEntity horse : RestorationHorseManager.getActiveHorses(player)) {
                horse.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }
            for (KurayamiEntity kurayami : KurayamiManager.getActiveKurayami(player)) {
                kurayami.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 1, false, false, true));
            }

            // Particles use the player's own tick count, so they appear once every 20 ticks
            // however often this runs.
            if (player.tickCount % 20 == 0) {
                player.serverLevel().sendParticles(
                        ParticleTypes.ANGRY_VILLAGER,
                        player.getX(),
                        player.getY() + 1.0D,
                        player.getZ(),
                        4,
                        0.35D,
                        0.35D,
                        0.35D,
                        0.01D
                );
            }
        });
    }

    /**
     * Called for a hoglin tied to a player when it dies. It unlocks the shikigami only if the
     * hoglin says the subjugation earns a reward, and in every case it ends the ritual state.
     */
    public static void handleSubjugationDeath(RagingHoglinEntity hoglin) {
        ServerPlayer owner = hoglin.getBoundOwner();
        if (owner == null) {
            return;
        }
        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (hoglin.shouldRewardSubjugation()) {
                data.setRagingHoglin(true);
            }
            data.setRagingHoglinRitualTicks(0);
            // Clears the selection only while it still points at the Raging Hoglin, so a player
            // who switched to another shikigami keeps that choice.
            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.RAGING_HOGLIN) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }
            TenShadowsSync.sync(owner);
        });
    }

    /**
     * Removes the player's hoglins without taming them and stops any running ritual, so a death
     * mid-fight gives no unlock.
     */
    public static void onOwnerDied(ServerPlayer player) {
        for (RagingHoglinEntity hoglin : getActiveHoglins(player)) {
            hoglin.discardWithoutTaming();
        }
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> data.setRagingHoglinRitualTicks(0));
    }

    public static void toggle(ServerPlayer player) {
        // A one-element array lets the capability lambda hand a result back to the method.
        boolean[] allowed = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> allowed[0] = data.hasTenShadows() && data.hasRagingHoglin());
        if (!allowed[0]) {
            return;
        }

        // Any tamed hoglin that is out makes this call a dismissal; otherwise a new tamed hoglin
        // is spawned.
        List<RagingHoglinEntity> active = getActiveHoglins(player).stream()
                .filter(RagingHoglinEntity::isTamedHoglin)
                .toList();
        if (!active.isEmpty()) {
            // dismiss removes every owned hoglin in range, untamed ones included, not just the
            // tamed ones that were counted.
            dismiss(player, true);
            return;
        }

        ServerLevel level = player.serverLevel();
        RagingHoglinEntity hoglin = ModEntities.RAGING_HOGLIN.get().create(level);
        if (hoglin == null) {
            return;
        }

        Vec3 spawn = findSpawn(player);
        hoglin.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
        hoglin.bindTamed(player);
        level.addFreshEntity(hoglin);

        level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 0.8D, spawn.z(), 36, 0.6D, 0.35D, 0.6D, 0.04D);
        level.playSound(null, BlockPos.containing(spawn), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 0.65F);
    }

    /**
     * Removes each owned hoglin in range, with an ink puff where it stood.
     */
    public static void dismiss(ServerPlayer player, boolean withMessage) {
        for (RagingHoglinEntity hoglin : getActiveHoglins(player)) {
            if (hoglin.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SQUID_INK, hoglin.getX(), hoglin.getY() + 0.8D, hoglin.getZ(), 24, 0.45D, 0.3D, 0.45D, 0.03D);
            }
            hoglin.discard();
        }
    }

    /**
     * Searches only loaded entities within 160 blocks of the player's bounding box on every axis;
     * an owned hoglin farther away is neither found nor affected.
     */
    public static List<RagingHoglinEntity> getActiveHoglins(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                RagingHoglinEntity.class,
                player.getBoundingBox().inflate(SEARCH_RADIUS),
                h -> h.isAlive() && h.isOwnedByPlayer(player)
        );
    }

    /**
     * Spawns the hostile ritual hoglin for the subjugation fight, with visual-only lightning that
     * deals no damage and starts no fire.
     */
    private static void spawnUntamed(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RagingHoglinEntity hoglin = ModEntities.RAGING_HOGLIN.get().create(level);
        if (hoglin == null) {
            return;
        }
        Vec3 spawn = findSpawn(player);
        hoglin.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
        hoglin.bindUntamed(player);
        level.addFreshEntity(hoglin);

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(spawn.x(), spawn.y(), spawn.z());
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 1.0D, spawn.z(), 70, 0.8D, 0.55D, 0.8D, 0.05D);
    }

    /**
     * Draws 32 ink particles in a ring at head height. The ring turns 0.25 radians per count, its
     * radius swings between 1.65 and 2.05, and each point bobs up to 0.55 blocks.
     */
    private static void drawOrbAndThunder(ServerPlayer player, int ticks) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0.0D, 1.6D, 0.0D);

        for (int i = 0; i < 32; i++) {
            double a = (ticks * 0.25D) + ((Math.PI * 2.0D * i) / 32.0D);
            double r = 1.85D + Math.sin((ticks * 0.08D) + i) * 0.2D;
            level.sendParticles(ParticleTypes.SQUID_INK,
                    center.x + Math.cos(a) * r,
                    center.y + Math.sin(a * 0.6D) * 0.55D,
                    center.z + Math.sin(a) * r,
                    1, 0.03D, 0.03D, 0.03D, 0.0D);
        }

        if (ticks % 28 == 0) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(center.x, center.y, center.z);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
        }
    }

    /**
     * Picks a point 8 blocks ahead on the ground in the horizontal facing direction.
     */
    private static Vec3 findSpawn(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 flat = player.getLookAngle();
        flat = new Vec3(flat.x, 0.0D, flat.z);
        // When the player looks nearly straight up or down, the horizontal part is under 0.1 long
        // (pitch past about 84 degrees), so the body yaw gives the direction instead.
        if (flat.lengthSqr() < 0.01D) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        }
        flat = flat.normalize();

        Vec3 raw = player.position().add(flat.scale(8.0D));
        Vec3 start = raw.add(0.0D, 5.0D, 0.0D);
        Vec3 end = raw.add(0.0D, -8.0D, 0.0D);
        // The ray runs from 5 blocks above to 8 below the point and lands on the first solid
        // surface. If it hits nothing, such as over a deep drop, the raw point at the player's
        // height is used.
        HitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
            // The 0.1 lift keeps the spawned entity from starting inside the block.
            return hit.getLocation().add(0.0D, 0.1D, 0.0D);
        }
        return raw.add(0.0D, 0.1D, 0.0D);
    }

    /**
     * Returns the closest living entity other than the player along the view ray within range, or
     * null.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));

        // The box covers the whole ray plus 1.5 blocks, so entities near the line are also tested
        // against it.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5D);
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
}
