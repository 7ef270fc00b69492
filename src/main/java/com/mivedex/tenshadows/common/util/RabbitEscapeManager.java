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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rabbit Escape: while the player holds R with Rabbit Escape selected, a shadow rabbit springs up
 * beside them every few ticks and runs at the entity they look at. The hold ends on release, or by
 * itself at its maximum length; either way the cooldown starts then.
 */
public class RabbitEscapeManager {
    /**
     * Rabbits are found inside the player's box inflated by 96 blocks, the radius the HUD counts
     * them in.
     */
    private static final double SEARCH_RADIUS = 96.0D;
    /**
     * The rabbits' own follow range, so a target is never farther than they can track.
     */
    private static final double TARGET_RANGE = 32.0D;
    /**
     * One rabbit every 4 ticks of the hold, the interval at which a rabbit repaths.
     */
    private static final int SPAWN_INTERVAL_TICKS = 4;
    /**
     * A hold ends by itself after 100 ticks, a rabbit's lifetime.
     */
    private static final int MAX_HOLD_TICKS = 100;
    /**
     * 300 ticks (15 seconds) before ZonedInManager adjusts it, as for the Divine Dogs, whose
     * cooldown likewise starts when they go.
     */
    private static final int COOLDOWN_TICKS = 300;

    /**
     * Starts a hold for a Ten Shadows player with Rabbit Escape selected. On cooldown the client is
     * only synced, so its display stays correct.
     */
    public static void startHolding(ServerPlayer player) {
        // A player without the capability gets nothing, not even a sync.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // With the wrong selection or no Ten Shadows, it returns quietly with no sync.
            if (!data.hasTenShadows() || ShikigamiType.byIndex(data.getSelectedShikigami()) != ShikigamiType.RABBIT_ESCAPE) {
                return;
            }

            // The next allowed tick is an absolute game time. A refused press leaves any earlier
            // hold state as it was.
            if (player.serverLevel().getGameTime() < data.getNextRabbitEscapeTick()) {
                TenShadowsSync.sync(player);
                return;
            }

            // The counter starts at 0, so the first tick makes it 1 and spawns a rabbit at once.
            data.setRabbitEscapeHolding(true);
            data.setRabbitEscapeHoldTicks(0);
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Advances a running hold by one tick: a rabbit on its first tick and every
     * SPAWN_INTERVAL_TICKS after, and the end at MAX_HOLD_TICKS. Losing Ten Shadows or the Rabbit
     * Escape selection also ends it.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // Runs every tick, so a player with no hold leaves straight away.
            if (!data.isRabbitEscapeHolding()) {
                return;
            }

            // Switching away mid-hold goes through stopHolding, so the cooldown still starts.
            if (!data.hasTenShadows() || ShikigamiType.byIndex(data.getSelectedShikigami()) != ShikigamiType.RABBIT_ESCAPE) {
                stopHolding(player);
                return;
            }

            // Spawns on holdTicks 1, 5, 9 up to 97, which is 25 attempts in a full hold. An
            // attempt makes no rabbit when nothing is looked at.
            int holdTicks = data.getRabbitEscapeHoldTicks() + 1;
            data.setRabbitEscapeHoldTicks(holdTicks);

            if ((holdTicks - 1) % SPAWN_INTERVAL_TICKS == 0) {
                spawnRabbit(player);
            }

            // Checked after the spawn. Tick 100 is not a spawn tick (99 % 4 is 3), so the last
            // attempt is at 97.
            if (holdTicks >= MAX_HOLD_TICKS) {
                stopHolding(player);
            }
        });
    }

    /**
     * Ends the hold and starts the cooldown. A release with no hold running (refused on cooldown,
     * or already ended by itself) only clears the counter, so it never restarts the cooldown.
     */
    public static void stopHolding(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            // Read before the reset. A later key release after a self-ended hold finds false and
            // does not start the cooldown again.
            boolean wasHolding = data.isRabbitEscapeHolding();
            // Flag and counter are always reset together.
            data.setRabbitEscapeHolding(false);
            data.setRabbitEscapeHoldTicks(0);
            if (!wasHolding) {
                return;
            }

            // Example: ending at game time 1000 with no adjustment gives a next tick of 1300.
            data.setNextRabbitEscapeTick(player.serverLevel().getGameTime() + ZonedInManager.adjustCooldownTicks(player, COOLDOWN_TICKS));
            TenShadowsSync.sync(player);
        });
    }

    public static void disperseRabbits(ServerPlayer player) {
        // Only owned, living rabbits within the search box are removed. The hold and cooldown are
        // left as they are.
        for (RabbitEscapeEntity rabbit : getActiveRabbits(player)) {
            player.serverLevel().sendParticles(ParticleTypes.SQUID_INK, rabbit.getX(), rabbit.getY() + 0.2D, rabbit.getZ(), 12, 0.14D, 0.08D, 0.14D, 0.012D);
            rabbit.discard();
        }
    }

    public static List<RabbitEscapeEntity> getActiveRabbits(ServerPlayer player) {
        // Inflating the box makes a cube, so rabbits toward its corners can be farther than 96
        // blocks and still count.
        return player.serverLevel().getEntitiesOfClass(
                RabbitEscapeEntity.class,
                player.getBoundingBox().inflate(SEARCH_RADIUS),
                rabbit -> rabbit.isAlive() && rabbit.isOwnedByPlayer(player)
        );
    }

    /**
     * Spawns one rabbit bound to the looked-at entity, up to a block to either side just ahead of
     * the player. With nothing looked at, this tick spawns none and the hold goes on.
     */
    private static void spawnRabbit(ServerPlayer player) {
        // The target is found first, so no rabbit entity is created on a tick without one.
        LivingEntity target = findLookTarget(player, TARGET_RANGE);
        if (target == null) {
            return;
        }

        ServerLevel level = player.serverLevel();
        // create can return null, and then the tick spawns nothing.
        RabbitEscapeEntity rabbit = ModEntities.RABBIT_ESCAPE.get().create(level);
        if (rabbit == null) {
            return;
        }

        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        // Looking almost straight up or down leaves no horizontal look, so the yaw gives it.
        if (flat.lengthSqr() < 0.001D) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        } else {
            flat = flat.normalize();
        }
        // (-z, 0, x) is flat turned a quarter turn in the horizontal plane. It is the sideways
        // axis for the random offset.
        Vec3 right = new Vec3(-flat.z, 0.0D, flat.x);
        // 1.2 blocks ahead and up to one block to either side. A random value of 0.75 gives 0.5
        // blocks along right, 0.25 gives -0.5. Y stays at the feet, with no ground check.
        Vec3 spawn = player.position().add(flat.scale(1.2D)).add(right.scale((player.getRandom().nextDouble() - 0.5D) * 2.0D));

        rabbit.moveTo(spawn.x(), spawn.y(), spawn.z(), player.getYRot(), 0.0F);
        // Bound to owner and target before it is added, so it never enters the world unbound.
        rabbit.bind(player, target);
        level.addFreshEntity(rabbit);

        level.sendParticles(ParticleTypes.SQUID_INK, spawn.x(), spawn.y() + 0.2D, spawn.z(), 12, 0.14D, 0.08D, 0.14D, 0.012D);
        level.sendParticles(ParticleTypes.SCULK_SOUL, spawn.x(), spawn.y() + 0.15D, spawn.z(), 4, 0.12D, 0.08D, 0.12D, 0.01D);
        level.playSound(null, BlockPos.containing(spawn), ModSounds.ABYSS_SUMMON.get(), SoundSource.PLAYERS, 0.45F, 1.55F);
    }

    /**
     * The nearest living entity on the player's look ray, never the player or one of their own
     * shikigami, so the ray passes through rabbits already running at the target.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));
        // The box covers the whole ray plus 1.5 blocks, so any entity whose box can meet the ray
        // is tested.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // The last argument is a squared distance. With no block in the way, clip returns the
        // ray's end, so the limit is 32² = 1024.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player && !isOwnShikigami(player, entity),
                blockHit.getLocation().distanceToSqr(eye)
        );
        // Null when nothing living is on the ray, and spawnRabbit then skips the tick.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    private static boolean isOwnShikigami(ServerPlayer player, Entity entity) {
        // A new shikigami type needs adding here. Otherwise the ray can stop on the player's own
        // summon and send rabbits at it.
        return (entity instanceof RabbitEscapeEntity rabbit && rabbit.isOwnedByPlayer(player))
                || (entity instanceof DivineDogEntity dog && dog.isOwnedByPlayer(player))
                || (entity instanceof ElectricPhantomEntity phantom && phantom.isOwnedByPlayer(player))
                || (entity instanceof ToadEntity toad && toad.isOwnedByPlayer(player))
                || (entity instanceof RestorationHorseEntity horse && horse.isOwnedByPlayer(player))
                || (entity instanceof RagingHoglinEntity hoglin && hoglin.isOwnedByPlayer(player))
                || (entity instanceof KurayamiEntity kurayami && kurayami.isOwnedByPlayer(player));
    }
}
