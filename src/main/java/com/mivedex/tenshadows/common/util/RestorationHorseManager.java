package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side control of the Restoration Steed: the subjugation ritual, summon and dismiss, and the
 * Undying passive that turns a death into a survival at two hearts.
 */
public class RestorationHorseManager {
    /**
     * Horses are found inside the player's box inflated by 128 blocks, the radius the HUD lists
     * them in.
     */
    private static final double SEARCH_RADIUS = 128.0D;
    /**
     * The untamed horse appears 8 blocks ahead, on the circle it runs around its owner; the tamed
     * one 4 blocks ahead, inside the distance at which it stops following.
     */
    private static final double UNTAMED_SPAWN_DISTANCE = 8.0D;
    /**
     * Tamed summon distance, used when a horse is called after subjugation.
     */
    private static final double TAMED_SPAWN_DISTANCE = 4.0D;
    /**
     * 200 ticks (10 seconds) before ZonedInManager adjusts it, the toad's longest cooldown.
     */
    private static final int UNDYING_COOLDOWN_TICKS = 20 * 10;
    /**
     * Health left after Undying: 4, two hearts.
     */
    private static final float UNDYING_HEALTH = 4.0F;

    /**
     * Without the Steed this starts the subjugation ritual (ritual ticks set to 1), unless an owned
     * horse is already around or a ritual is running. With it, it dismisses a tamed horse that is
     * out, or else summons one.
     */
    public static void useSelected(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasTenShadows()) {
                return;
            }

            // Looked up once and used by both branches below.
            List<RestorationHorseEntity> active = getActiveHorses(player);

            if (!data.hasRestorationSteed()) {
                // Any owned horse still out, such as an untamed one from a ritual, blocks a new
                // ritual.
                if (!active.isEmpty()) {
                    return;
                }

                // A ritual already running makes the press do nothing, with no message or sync.
                if (data.getRestorationSteedRitualTicks() <= 0) {
                    // The active shikigami is set at the start, so the horse shows as active
                    // through the whole ritual.
                    data.setActiveShikigami(ShikigamiType.RESTORATION_HORSE.getIndex());
                    // 1 only marks the ritual as running. The first handlePlayerTick makes it 2.
                    data.setRestorationSteedRitualTicks(1);
                    player.sendSystemMessage(Component.literal("§8[§5You§8] §7I wish to subjugate.."));
                    TenShadowsSync.sync(player);
                }
                return;
            }

            // Only a tamed horse leads to a dismiss. dismiss then removes untamed owned horses as
            // well.
            if (active.stream().anyMatch(RestorationHorseEntity::isTamedSteed)) {
                dismiss(player, true);
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
                TenShadowsSync.sync(player);
                return;
            }

            // Reached only when no tamed horse is out. An untamed one present does not stop a
            // tamed summon.
            spawnHorse(player, true);
            data.setActiveShikigami(ShikigamiType.RESTORATION_HORSE.getIndex());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Advances a running ritual by one tick on the toad's timeline: a line at 40, the name and a
     * sound at 60, the orb from 60 to 119, and the untamed horse at 120 with the counter back at 0.
     * The client is synced every 20 ticks in between.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // 0 or below means no ritual.
            int ritualTicks = data.getRestorationSteedRitualTicks();
            if (ritualTicks <= 0) {
                return;
            }

            // Starting from 1, tick 40 comes 39 ticks later and the horse at 120, 119 ticks in,
            // about 6 seconds.
            ritualTicks++;
            data.setRestorationSteedRitualTicks(ritualTicks);

            if (ritualTicks == 40) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §7Mending hooves.."));
            }

            if (ritualTicks == 60) {
                player.sendSystemMessage(Component.literal("§8[§5You§8] §fRestoration Steed."));
                player.serverLevel().playSound(null, player.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.25F, 0.9F);
            }

            // Sixty ticks of orb, from 60 to 119.
            if (ritualTicks >= 60 && ritualTicks < 120) {
                drawShadowOrb(player, ritualTicks);
            }

            if (ritualTicks >= 120) {
                // Cleared before spawning, so the ritual cannot fire twice.
                data.setRestorationSteedRitualTicks(0);
                spawnHorse(player, false);
                TenShadowsSync.sync(player);
            } else if (ritualTicks % 20 == 0) {
                TenShadowsSync.sync(player);
            }
        });
    }

    /**
     * Called when a bound horse dies. It grants the Steed only if the horse says subjugation earned
     * it, then always clears the ritual and an active RESTORATION_HORSE selection.
     */
    public static void handleSubjugationDeath(RestorationHorseEntity horse) {
        // With no bound owner, no player state changes.
        ServerPlayer owner = horse.getBoundOwner();
        if (owner == null) {
            return;
        }

        owner.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // Whether the death counts is up to the horse. Every other step below runs either way.
            if (horse.shouldRewardSubjugation()) {
                data.setRestorationSteed(true);
            }

            // Cleared even without a reward, so a failed subjugation can be started again.
            data.setRestorationSteedRitualTicks(0);

            if (ShikigamiType.byIndex(data.getActiveShikigami()) == ShikigamiType.RESTORATION_HORSE) {
                data.setActiveShikigami(ShikigamiType.NONE.getIndex());
            }

            TenShadowsSync.sync(owner);
        });
    }

    /**
     * Undying: a Ten Shadows player holding the Steed, off cooldown, survives a death at two hearts
     * and the cooldown starts. Returns true when the death is to be cancelled.
     */
    public static boolean tryUndyingPassive(ServerPlayer player) {
        // Single-element array so the capability lambda can report back.
        boolean[] survived = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            long now = player.serverLevel().getGameTime();
            // All three must hold. A player without the capability is never saved.
            if (!data.hasTenShadows() || !data.hasRestorationSteed() || now < data.getNextUndyingTick()) {
                return;
            }

            // Health is set straight to 4 and no healing is applied. The caller must cancel the
            // death when this returns true.
            player.setHealth(UNDYING_HEALTH);
            data.setNextUndyingTick(now + ZonedInManager.adjustCooldownTicks(player, UNDYING_COOLDOWN_TICKS));

            ServerLevel level = player.serverLevel();
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.45D, 0.6D, 0.45D, 0.04D);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.4D, 0.5D, 0.4D, 0.02D);
            level.playSound(null, player.blockPosition(), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 1.6F);

            // Synced so the client sees the new Undying cooldown.
            TenShadowsSync.sync(player);
            survived[0] = true;
        });
        return survived[0];
    }

    /**
     * Removes every owned horse in range, untamed ones included; fx adds the dismiss particles and
     * sound.
     */
    public static void dismiss(ServerPlayer player, boolean fx) {
        for (RestorationHorseEntity horse : getActiveHorses(player)) {
            // With fx false the horses vanish silently.
            if (fx && horse.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SQUID_INK, horse.getX(), horse.getY() + 0.8D, horse.getZ(), 20, 0.4D, 0.3D, 0.4D, 0.025D);
                level.playSound(null, horse.blockPosition(), ModSounds.ABYSS_DISMISS.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
            }
            // discard removes the horse outright, with no particles or sound unless fx is set.
            horse.discard();
        }
    }

    public static List<RestorationHorseEntity> getActiveHorses(ServerPlayer player) {
        // The search is a cube of the player's box plus 128 on each side, so corners reach past
        // 128 blocks.
        return player.serverLevel().getEntitiesOfClass(
                RestorationHorseEntity.class,
                player.getBoundingBox().inflate(SEARCH_RADIUS),
                horse -> horse.isAlive() && horse.isOwnedByPlayer(player)
        );
    }

    /**
     * The horse is positioned and bound before it is added to the world, so it never exists
     * unbound.
     */
    private static void spawnHorse(ServerPlayer player, boolean tamed) {
        ServerLevel level = player.serverLevel();
        RestorationHorseEntity horse = ModEntities.RESTORATION_HORSE.get().create(level);
        if (horse == null) {
            return;
        }

        // 4 blocks for a summon, 8 for the untamed ritual horse.
        Vec3 spawn = findSpawn(player, tamed ? TAMED_SPAWN_DISTANCE : UNTAMED_SPAWN_DISTANCE);
        horse.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
        if (tamed) {
            // Bound before addFreshEntity, as the method comment requires.
            horse.bindTamed(player);
        } else {
            horse.bindUntamed(player);
        }
        level.addFreshEntity(horse);

        // The untamed arrival is bigger: 50 ink and 30 rod particles against 30 and 12, and a
        // lower sound pitch.
        level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 0.8D, spawn.z(), tamed ? 30 : 50, 0.6D, 0.4D, 0.6D, 0.035D);
        level.sendParticles(ParticleTypes.END_ROD, spawn.x(), spawn.y() + 1.0D, spawn.z(), tamed ? 12 : 30, 0.45D, 0.35D, 0.45D, 0.025D);
        level.playSound(null, BlockPos.containing(spawn), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 0.95F, tamed ? 1.1F : 0.8F);
    }

    /**
     * A ring of ink with a white mote on every third point, turning and bobbing with the tick count.
     */
    private static void drawShadowOrb(ServerPlayer player, int ticks) {
        ServerLevel level = player.serverLevel();
        // Centred 1.45 above the feet and bobbing ±0.15. At 0.07 rad per tick one bob takes about
        // 90 ticks.
        Vec3 center = player.position().add(0.0D, 1.45D + Math.sin(ticks * 0.07D) * 0.15D, 0.0D);
        // With 12 points, every third one (0, 3, 6, 9) gives 4 white motes and 8 ink points.
        int points = 12;

        for (int i = 0; i < points; i++) {
            // Points sit 30° apart. The ring turns 0.2 rad per tick, one turn in about 31 ticks.
            double a = ticks * 0.2D + (Math.PI * 2.0D * i / points);
            // Radius 1.2 around the centre, with a vertical wave of ±0.3 per point.
            level.sendParticles(
                    i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SQUID_INK,
                    center.x + Math.cos(a) * 1.2D,
                    center.y + Math.sin(a * 0.7D) * 0.3D,
                    center.z + Math.sin(a) * 1.2D,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.0D
            );
        }
    }

    /**
     * A point the given distance ahead on the horizontal look, stood on the first block found from
     * 5 above to 8 below it; with none, the raw point.
     */
    private static Vec3 findSpawn(ServerPlayer player, double distance) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        // Same fallback as in RabbitEscapeManager: looking straight up or down uses the yaw
        // instead.
        if (flat.lengthSqr() < 0.001D) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        } else {
            flat = flat.normalize();
        }

        Vec3 raw = player.position().add(flat.scale(distance));
        // Searches 13 blocks of height, from 5 above to 8 below the raw point. The first collider
        // surface going down wins.
        HitResult hit = player.serverLevel().clip(new ClipContext(raw.add(0.0D, 5.0D, 0.0D), raw.add(0.0D, -8.0D, 0.0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
            // 0.1 above the surface so the horse does not start inside the block.
            return hit.getLocation().add(0.0D, 0.1D, 0.0D);
        }
        // With no block in range, such as over a deep drop, the horse appears at the player's own
        // height and may fall.
        return raw.add(0.0D, 0.1D, 0.0D);
    }
}
