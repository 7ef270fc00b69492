/*
 * Lets a player holding Cursed Speech mark a living entity by looking at it and then act on it by
 * typing a command phrase in chat. selectLookTarget raycasts up to 42 blocks and stores the hit
 * entity's UUID in the capability; handleChatCommand normalizes the message, resolves that UUID in
 * the player's level and dispatches to one effect method. Each effect first charges the caster
 * magic damage through payCost and stops if the caster dies. It then applies knockback, an
 * explosion, block breaking, potion effects, fire or a kill, and shows particles via voiceBurst.
 * "follow me" stores a timed order in the static FOLLOW_ORDERS map, which serverTick drives and
 * expires each time it is called.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CursedSpeechManager {

    /**
     * Cap on the damage one command deals the caster; only die() computes a cost that can exceed
     * it.
     */
    private static final float MAX_SELF_DAMAGE = 8.0f;
    /**
     * Maps follower UUID to its order; because the key is the target, a second follow on the same
     * entity replaces the first order. The map is static and shared by all players and levels.
     */
    private static final Map<UUID, FollowOrder> FOLLOW_ORDERS = new HashMap<>();

    /**
     * Does nothing if the player lacks the technique or the ray hits no living entity, so a miss
     * keeps the previous target. Syncs only after a hit.
     */
    public static void selectLookTarget(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasCursedSpeech()) return;
            LivingEntity target = findLookTarget(player, 42.0);
            if (target == null) return;
            data.setCursedSpeechTarget(target.getUUID());
            TenShadowsSync.sync(player);
        });
    }

    /**
     * Returns true when the message is a recognized phrase and the player has Cursed Speech, so
     * the caller can treat it as consumed; other chat and players without the technique get false.
     * Example: "  Blast   AWAY " normalizes to "blast away" and matches.
     */
    public static boolean handleChatCommand(ServerPlayer player, String rawMessage) {
        String command = normalize(rawMessage);
        // Ordinary chat is rejected here before the capability is looked up.
        if (!isCommand(command)) return false;

        boolean[] handled = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasCursedSpeech()) return;
            LivingEntity target = getSelectedTarget(player);
            if (target == null || !target.isAlive()) {
                // Swallow the command even without a valid target
                handled[0] = true;
                return;
            }
            handled[0] = true;

            switch (command) {
                case "blast away"    -> blastAway(player, target);
                case "explode"       -> explode(player, target);
                case "plummet"       -> plummet(player, target);
                case "dont move", "don't move" -> dontMove(player, target);
                case "follow me"     -> followMe(player, target);
                case "die"           -> die(player, target);
                case "get set on fire" -> setOnFire(player, target);
                case "become blind"  -> becomeBlind(player, target);
                case "become slow"   -> becomeSlow(player, target);
                case "get poisoned"  -> getPoisoned(player, target);
                // Not reachable once isCommand has passed, since both lists hold the same phrases.
                default              -> handled[0] = false;
            }
        });
        return handled[0];
    }

    /**
     * Walks the orders with an explicit iterator so finished entries can be removed mid-loop. An
     * order is dropped when its owner is offline or dead, when game time passes endTick, or when
     * the follower is not found alive as a LivingEntity in the owner's level. Example: an order
     * issued at game time 1000 has endTick 1100, is still driven at 1100 and is removed at 1101.
     */
    public static void serverTick(MinecraftServer server) {
        if (FOLLOW_ORDERS.isEmpty()) return;
        var iterator = FOLLOW_ORDERS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            FollowOrder order = entry.getValue();
            ServerPlayer owner = server.getPlayerList().getPlayer(order.ownerUUID());
            if (owner == null || !owner.isAlive() || owner.serverLevel().getGameTime() > order.endTick()) {
                iterator.remove();
                continue;
            }

            Entity followerEntity = owner.serverLevel().getEntity(entry.getKey());
            if (!(followerEntity instanceof LivingEntity follower) || !follower.isAlive()) {
                iterator.remove();
                continue;
            }

            // The point lies 1.8 blocks behind the owner along the full look vector, vertical part
            // included, so an owner looking down puts the point above their position.
            Vec3 followPoint = owner.position()
                    .subtract(owner.getLookAngle().normalize().scale(1.8));
            // Mobs lose their attack target and are sent to the point at speed 1.2 on every tick,
            // so the path keeps tracking the owner. Other living entities get a direct velocity of
            // 0.42 toward the point unless already within 1 block (squared distance 1.0).
            if (follower instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().moveTo(followPoint.x, followPoint.y, followPoint.z, 1.2);
            } else {
                Vec3 diff = followPoint.subtract(follower.position());
                if (diff.lengthSqr() > 1.0) {
                    follower.setDeltaMovement(diff.normalize().scale(0.42));
                    follower.hasImpulse = true;
                }
            }
        }
    }

    /**
     * Pushes the target away from the caster at 2.4 plus 0.55 upward. When both stand at the same
     * spot, normalize() gives a zero vector, so the caster's look direction is used instead.
     * Setting hurtMarked makes the server send the new velocity.
     */
    private static void blastAway(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 2.0f)) return;
        Vec3 direction = target.position().subtract(player.position()).normalize();
        if (direction.lengthSqr() < 0.001) direction = player.getLookAngle().normalize();
        target.setDeltaMovement(direction.scale(2.4).add(0, 0.55, 0));
        target.hurtMarked = true;
        voiceBurst(player, target, ParticleTypes.SONIC_BOOM);
    }

    /**
     * Explosion of power 3.0 at the target's feet, with the caster as the source entity.
     */
    private static void explode(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 3.0f)) return;
        ServerLevel level = player.serverLevel();
        level.explode(player, target.getX(), target.getY(), target.getZ(),
                3.0f, Level.ExplosionInteraction.MOB);
        voiceBurst(player, target, ParticleTypes.EXPLOSION);
    }

    /**
     * Clears a 3x3 column ten layers deep, starting at the target's own block position, then
     * drives the target down at 3.2 per tick.
     */
    private static void plummet(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 2.0f)) return;
        breakBlocksBelow(target, 10);
        target.setDeltaMovement(0, -3.2, 0);
        target.hurtMarked = true;
        voiceBurst(player, target, ParticleTypes.SONIC_BOOM);
    }

    /**
     * Slowness at amplifier 255 and Weakness IV, both for 120 ticks (6 seconds at 20 ticks per
     * second); zeroing velocity also stops current motion.
     */
    private static void dontMove(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 2.5f)) return;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 255, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,           120, 3,   false, false, true));
        target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        voiceBurst(player, target, ParticleTypes.SCULK_SOUL);
    }

    /**
     * The order lasts 100 game ticks from now; the movement itself happens in serverTick.
     */
    private static void followMe(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 1.0f)) return;
        FOLLOW_ORDERS.put(target.getUUID(), new FollowOrder(player.getUUID(), player.serverLevel().getGameTime() + 100));
        voiceBurst(player, target, ParticleTypes.SCULK_SOUL);
    }

    /**
     * Cost scales with the target: max(4, 25% of its current health). Example: a target with 40
     * health costs 10, which payCost caps at 8. The caster must still have more health than the
     * uncapped cost, so a caster at 10 health is refused with no damage taken.
     */
    private static void die(ServerPlayer player, LivingEntity target) {
        float selfDamage = Math.max(4.0f, target.getHealth() * 0.25f);
        if (player.getHealth() <= selfDamage) return;
        if (!payCost(player, selfDamage)) return;
        target.kill();
        voiceBurst(player, target, ParticleTypes.SONIC_BOOM);
    }

    private static void setOnFire(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 1.5f)) return;
        target.igniteForSeconds(10.0f);
        voiceBurst(player, target, ParticleTypes.FLAME);
    }

    private static void becomeBlind(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 1.0f)) return;
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0, false, true, true));
        voiceBurst(player, target, ParticleTypes.SCULK_SOUL);
    }

    private static void becomeSlow(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 2.0f)) return;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3, false, true, true));
        voiceBurst(player, target, ParticleTypes.SCULK_SOUL);
    }

    private static void getPoisoned(ServerPlayer player, LivingEntity target) {
        if (!payCost(player, 2.0f)) return;
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true, true));
        voiceBurst(player, target, ParticleTypes.SCULK_SOUL);
    }

    /**
     * Deals magic damage capped at MAX_SELF_DAMAGE and reports whether the caster is still alive;
     * the effect runs only on true. The return value of hurt() is ignored, so if the damage is
     * blocked the effect still runs.
     */
    private static boolean payCost(ServerPlayer player, float cost) {
        player.hurt(player.damageSources().magic(), Math.min(cost, MAX_SELF_DAMAGE));
        return player.isAlive();
    }

    /**
     * Two bursts: the chosen particle at 55% of the target's height, and sculk souls 1.35 above
     * the caster's feet.
     */
    private static void voiceBurst(ServerPlayer player, LivingEntity target, ParticleOptions particle) {
        ServerLevel level = player.serverLevel();
        level.sendParticles(particle, target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(),
                12, 0.35, 0.35, 0.35, 0.025);
        level.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.35, player.getZ(),
                10, 0.25, 0.2, 0.25, 0.02);
    }

    /**
     * Looks the stored UUID up only in the caster's current level, so a target in another
     * dimension or one that is not loaded reads as null.
     */
    private static LivingEntity getSelectedTarget(ServerPlayer player) {
        LivingEntity[] result = {null};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            UUID uuid = data.getCursedSpeechTarget();
            if (uuid != null) {
                Entity entity = player.serverLevel().getEntity(uuid);
                if (entity instanceof LivingEntity living) result[0] = living;
            }
        });
        return result[0];
    }

    private static boolean isCommand(String command) {
        return command.equals("blast away") || command.equals("explode") || command.equals("plummet")
                || command.equals("dont move") || command.equals("don't move") || command.equals("follow me")
                || command.equals("die") || command.equals("get set on fire") || command.equals("become blind")
                || command.equals("become slow") || command.equals("get poisoned");
    }

    /**
     * Lowercases with the ROOT locale, trims, and collapses runs of whitespace to one space.
     * Punctuation is kept, so "die!" is not a command while "don't move" is.
     */
    private static String normalize(String raw) {
        return raw.toLowerCase(Locale.ROOT)
                .trim()
                .replaceAll("\\s+", " ");
    }

    /**
     * A living entity counts only if the ray reaches it before the first block collider. The
     * search box covers the whole ray widened by 1.45 on each side, and the filter skips the
     * caster and dead entities. The last argument is the squared distance to the block hit, or to
     * the ray end when nothing is hit.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 start = player.getEyePosition();
        Vec3 look  = player.getViewVector(1.0f);
        Vec3 end   = start.add(look.scale(range));
        AABB search = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.45);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, start, end, search,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity != player,
                blockHit.getLocation().distanceToSqr(start));
        return (hit != null && hit.getEntity() instanceof LivingEntity living) ? living : null;
    }

    /**
     * Runs only on a server level. Skips air and unbreakable blocks (destroy speed below 0);
     * destroyBlock with true drops the blocks' items, with the target passed as the breaking
     * entity.
     */
    private static void breakBlocksBelow(LivingEntity target, int depth) {
        if (!(target.level() instanceof ServerLevel level)) return;
        BlockPos base = target.blockPosition();
        for (int y = 0; y < depth; y++) {
            BlockPos current = base.below(y);
            for (BlockPos pos : BlockPos.betweenClosed(
                    current.offset(-1, 0, -1), current.offset(1, 0, 1))) {
                BlockState state = level.getBlockState(pos);
                if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0) {
                    level.destroyBlock(pos, true, target);
                }
            }
        }
    }

    /**
     * Holds the owner's UUID and the last game tick on which the order is still followed.
     */
    private record FollowOrder(UUID ownerUUID, long endTick) {}
}
