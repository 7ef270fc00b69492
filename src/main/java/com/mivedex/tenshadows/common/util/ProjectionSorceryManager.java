/*
 * Runs server-side projection sorcery. A held movement mode speeds a player up through attribute
 * modifiers and freezes them if they stop after moving. Other abilities freeze a looked-at target,
 * smash or punch a frozen one, or give a targeted player a four-key challenge. Input handlers
 * change static UUID-keyed maps of hold state, frozen entries with end ticks, pending challenges,
 * combat targets, speed progress and cooldown ready-ticks. tickPlayer drives per-player movement,
 * speed growth and challenge expiry, while tickServer ends freezes and drops stale combat targets.
 * The damage hooks scale hits while the attacker holds or the victim is frozen.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.ProjectionAfterimageS2CPacket;
import com.mivedex.tenshadows.common.network.ProjectionCombatOstS2CPacket;
import com.mivedex.tenshadows.common.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-side state for projection sorcery, kept in static maps keyed by entity UUID. Nothing here
 * is cleared on dimension change, and on logout only a frozen player's frame is broken, so the
 * saved player keeps no glow; an entry lives until a tick, a hold release or a frame break removes
 * it.
 */
public class ProjectionSorceryManager {
    /**
     * Search distance in blocks for useV's look target. framePunch uses its own 10-block range
     * instead.
     */
    private static final double RANGE = 38.0;
    /**
     * Freeze length after a held player stops moving. Non-player useV targets get twice this, 40
     * ticks.
     */
    private static final int FREEZE_TICKS = 20;
    /**
     * Ticks a targeted player has to enter the whole key sequence before the challenge expires and
     * freezes them.
     */
    private static final int TARGET_RULE_TICKS = 120;
    /**
     * Once user and target are farther apart than this, tickCombatTargets drops the pair and sends
     * the user a -1 packet.
     */
    private static final double PROJECTION_COMBAT_RANGE = 72.0;
    /**
     * Upper bound for speed progress. Progress divided by this gives the share of the bonus
     * multiplier applied.
     */
    private static final int MAX_SPEED_PROGRESS = 100;
    /**
     * Progress added per successful acceleration use, so ten uses take a player from 0 to the cap.
     */
    private static final int ACCELERATION_PROGRESS = 10;
    /**
     * Base cooldown ticks. Each one goes through ZonedInManager.adjustCooldownTicks before being
     * stored as an absolute ready tick.
     */
    private static final int ACCELERATION_COOLDOWN_TICKS = 200;
    private static final int V_FREEZE_COOLDOWN_TICKS = 80;
    private static final int FRAME_PUNCH_COOLDOWN_TICKS = 100;
    /**
     * Multiplier is this base plus progress/100 times the bonus: 3.0 at progress 0, 5.5 at 50, 8.0
     * at 100.
     */
    private static final double BASE_SPEED_MULTIPLIER = 3.0;
    private static final double BONUS_SPEED_MULTIPLIER = 5.0;
    /**
     * Ground speed per tick before scaling. At progress 0 it becomes 0.1 × 3.0 = 0.3, and at 100
     * it becomes 0.8.
     */
    private static final double NORMAL_WALK_DIRECT_SPEED = 0.1;

    /**
     * Alphabet for randomSequence. It must hold exactly the characters keyPress can produce, or a
     * challenge could never be completed.
     */
    private static final String KEYS = "WASD";

    /**
     * Each modifier id is used both to add and to remove. addOrUpdateTransientModifier therefore
     * replaces the previous value instead of stacking a new one every tick.
     */
    private static final ResourceLocation ATTACK_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "projection_attack_speed");

    private static final ResourceLocation MOVEMENT_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "projection_movement_speed");

    private static final ResourceLocation ENTITY_REACH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "projection_entity_reach");

    private static final ResourceLocation BLOCK_REACH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tenshadows", "projection_block_reach");

    /**
     * Shared generator for taunt pitch and challenge sequences.
     */
    private static final Random RANDOM = new Random();

    /**
     * Present only while a player holds the mode; removal ends the hold.
     */
    private static final Map<UUID, ActiveProjection> ACTIVE = new HashMap<>();
    /**
     * Map key and Frozen.entityUUID are always the same UUID, both taken from the frozen entity in
     * freeze.
     */
    private static final Map<UUID, Frozen> FROZEN = new HashMap<>();
    /**
     * Keyed by the challenged player, not the caster. A new useV on the same player replaces the
     * pending challenge.
     */
    private static final Map<UUID, RuleChallenge> CHALLENGES = new HashMap<>();
    /**
     * One target per user. A later notifyProjectionCombat overwrites the earlier target.
     */
    private static final Map<UUID, UUID> COMBAT_TARGETS = new HashMap<>();
    /**
     * Nothing in this class removes an entry, so progress carries over between holds and only
     * acceleration or the 20-tick growth changes it.
     */
    private static final Map<UUID, Integer> SPEED_PROGRESS = new HashMap<>();
    /**
     * Absolute game-time ticks at which each ability is ready again. A missing entry reads as 0,
     * meaning ready.
     */
    private static final Map<UUID, Long> ACCELERATION_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> V_FREEZE_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> FRAME_PUNCH_COOLDOWNS = new HashMap<>();

    /**
     * A one-element array lets the lambda write the result. With no capability attached the answer
     * stays false, and having Ten Shadows also blocks it.
     */
    public static boolean hasProjection(ServerPlayer player) {
        boolean[] has = {false};

        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            has[0] = data.hasProjectionSorcery() && !data.hasTenShadows();
        });

        return has[0];
    }

    /**
     * putIfAbsent keeps an existing hold and its grace counter if the key repeats. Modifiers are
     * applied now from stored progress so the speed takes effect before the next tick.
     */
    public static void startHold(ServerPlayer player) {
        if (!hasProjection(player)) return;
        if (isFrozen(player)) return;

        ACTIVE.putIfAbsent(player.getUUID(), new ActiveProjection());
        SPEED_PROGRESS.putIfAbsent(player.getUUID(), 0);
        applyFrameModifiers(player, getSpeedMultiplier(player));
        TenShadowsSync.sync(player);
    }

    /**
     * Ends the hold without freezing and without touching speed progress.
     */
    public static void stopHold(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
        removeFrameModifiers(player);
    }

    /**
     * Clamped into 0..100 for display even though writers already cap at 100.
     */
    public static int getSpeedProgress(ServerPlayer player) {
        if (player == null) return 0;
        return Math.max(0, Math.min(MAX_SPEED_PROGRESS, SPEED_PROGRESS.getOrDefault(player.getUUID(), 0)));
    }

    /**
     * Remaining ticks are ready tick minus now, floored at zero. For example, ready 1200 at now
     * 1150 gives 50, and any now at or past 1200 gives 0.
     */
    public static long getAccelerationCooldownRemaining(ServerPlayer player, long now) {
        if (player == null) return 0L;
        return Math.max(0L, ACCELERATION_COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    public static long getFreezeCooldownRemaining(ServerPlayer player, long now) {
        if (player == null) return 0L;
        return Math.max(0L, V_FREEZE_COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    public static long getFramePunchCooldownRemaining(ServerPlayer player, long now) {
        if (player == null) return 0L;
        return Math.max(0L, FRAME_PUNCH_COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now);
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Frozen state comes only from the map, not from the slowness effects applied alongside it.
     */
    public static boolean isFrozen(LivingEntity entity) {
        return FROZEN.containsKey(entity.getUUID());
    }

    /**
     * Presses from a frozen player are ignored, and the challenge stays pending.
     */
    public static void keyPress(ServerPlayer player, int direction) {
        RuleChallenge challenge = CHALLENGES.get(player.getUUID());
        if (challenge == null) return;

        if (isFrozen(player)) return;

        long now = player.serverLevel().getGameTime();

        // Expiry is checked before the key, so even a correct late press freezes the player.
        if (now > challenge.expireTick) {
            CHALLENGES.remove(player.getUUID());
            freeze(player, 30);
            return;
        }

        // A direction outside 0..3 leaves '?', which never appears in KEYS, so the press counts as
        // wrong and freezes.
        char pressed = '?';

        // Key index maps to W, A, S, D in that order
        switch (direction) {
            case 0 -> pressed = 'W';
            case 1 -> pressed = 'A';
            case 2 -> pressed = 'S';
            case 3 -> pressed = 'D';
        }

        // index stays below the length because the challenge is removed as soon as index reaches
        // it.
        char expected = challenge.sequence.charAt(challenge.index);

        if (pressed != expected) {
            CHALLENGES.remove(player.getUUID());
            freeze(player, 30);
            return;
        }

        // For "WASD", four correct presses move index from 0 to 4, and the fourth removes the
        // challenge.
        challenge.index++;

        if (challenge.index >= challenge.sequence.length()) {
            CHALLENGES.remove(player.getUUID());
        }
    }

    /**
     * Pitch varies between 0.95 and 1.05 each time; volume 6.25 makes it carry farther than a
     * normal sound.
     */
    public static void taunt(ServerPlayer player) {
        if (!hasProjection(player)) return;
        if (isFrozen(player)) return;

        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                ModSounds.PROJECTION_TAUNT.get(),
                SoundSource.PLAYERS,
                6.25f,
                0.95f + RANDOM.nextFloat() * 0.1f
        );
    }

    /**
     * Works only during an active hold, since progress has no effect otherwise.
     */
    public static void acceleration(ServerPlayer player) {
        if (!hasProjection(player)) return;
        if (isFrozen(player)) return;
        if (!isActive(player)) return;

        // Modifiers are refreshed before the cooldown check, so a call during cooldown still
        // reapplies current speed without adding progress.
        SPEED_PROGRESS.putIfAbsent(player.getUUID(), 0);
        applyFrameModifiers(player, getSpeedMultiplier(player));

        long now = player.serverLevel().getGameTime();
        long nextAllowed = ACCELERATION_COOLDOWNS.getOrDefault(player.getUUID(), 0L);

        if (now < nextAllowed) {
            return;
        }

        // Cooldown is stored before progress is raised. At the cap the call still spends the
        // cooldown without any gain.
        ACCELERATION_COOLDOWNS.put(
                player.getUUID(),
                now + ZonedInManager.adjustCooldownTicks(player, ACCELERATION_COOLDOWN_TICKS)
        );

        // Capped add: 95 + 10 becomes 100.
        int newProgress = Math.min(
                MAX_SPEED_PROGRESS,
                SPEED_PROGRESS.getOrDefault(player.getUUID(), 0) + ACCELERATION_PROGRESS
        );

        SPEED_PROGRESS.put(player.getUUID(), newProgress);
        TenShadowsSync.sync(player);
    }

    /**
     * Teleports behind a frozen target, breaks its frame, hits it for 10 and knocks it forward,
     * clearing blocks in its path.
     */
    public static void framePunch(ServerPlayer player) {
        if (!hasProjection(player)) return;
        if (isFrozen(player)) return;

        long now = player.serverLevel().getGameTime();
        long nextAllowed = FRAME_PUNCH_COOLDOWNS.getOrDefault(player.getUUID(), 0L);

        if (now < nextAllowed) {
            return;
        }

        // The cooldown is spent before any target check, so a punch at nothing or at an unfrozen
        // entity still starts the 100-tick cooldown.
        FRAME_PUNCH_COOLDOWNS.put(
                player.getUUID(),
                now + ZonedInManager.adjustCooldownTicks(player, FRAME_PUNCH_COOLDOWN_TICKS)
        );

        ServerLevel level = player.serverLevel();

        LivingEntity target = findLookTarget(player, 10.0);

        if (target == null) return;
        if (!isFrozen(target)) return;

        Vec3 targetLook = target.getLookAngle();

        // Uses the target's flattened facing so the player lands behind where it looks. If it
        // looks straight up or down, the player-to-target line is used, and +Z as a last resort.
        Vec3 behindDir = new Vec3(targetLook.x, 0.0, targetLook.z);

        if (behindDir.lengthSqr() < 0.001) {
            behindDir = target.position().subtract(player.position());
            behindDir = new Vec3(behindDir.x, 0.0, behindDir.z);
        }

        if (behindDir.lengthSqr() < 0.001) {
            behindDir = new Vec3(0.0, 0.0, 1.0);
        }

        behindDir = behindDir.normalize();

        // 1.8 blocks opposite the target's facing, at the target's own height.
        Vec3 behind = target.position().subtract(behindDir.scale(1.8));

        player.teleportTo(behind.x, target.getY(), behind.z);

        // atan2 gives an angle from +X. Subtracting 90 converts it to the yaw convention where 0
        // faces +Z. A target due +Z gives atan2(1,0) = 90°, so yaw 0.
        player.setYRot((float) (Math.atan2(target.getZ() - player.getZ(), target.getX() - player.getX()) * 180.0D / Math.PI) - 90.0F);

        // The frame breaks before the hit, so the target is no longer frozen when hurt runs.
        breakFrame(target);

        // Measured after the teleport, so the push points roughly away from the player, along the
        // target's facing. behindDir covers the case where both stand at the same spot.
        Vec3 knock = target.position().subtract(player.position());
        Vec3 flat = new Vec3(knock.x, 0.0, knock.z);

        if (flat.lengthSqr() < 0.001) {
            flat = behindDir;
        } else {
            flat = flat.normalize();
        }

        target.hurt(player.damageSources().playerAttack(player), 10.0f);
        target.push(flat.x * 2.35, 0.35, flat.z * 2.35);
        // Marks the velocity change so the push is sent to clients.
        target.hurtMarked = true;

        // Clears blocks along the same line the target is pushed, so it is not stopped by walls.
        breakBlocksInFront(level, target, flat, player);

        level.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                target.getX(),
                target.getY() + 1.0,
                target.getZ(),
                16,
                0.35,
                0.45,
                0.35,
                0.02
        );

        level.sendParticles(
                ParticleTypes.CLOUD,
                target.getX(),
                target.getY() + 0.5,
                target.getZ(),
                55,
                0.70,
                0.55,
                0.70,
                0.12
        );

        level.playSound(
                null,
                target.blockPosition(),
                SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS,
                1.3f,
                0.85f
        );

        level.playSound(
                null,
                target.blockPosition(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS,
                1.25f,
                0.70f
        );

        broadcastAfterimage(player);
    }

    /**
     * Targets within RANGE: frozen targets are smashed, others are frozen or challenged.
     */
    public static void useV(ServerPlayer player) {
        if (!hasProjection(player)) return;
        if (isFrozen(player)) return;

        LivingEntity target = findLookTarget(player, RANGE);

        if (target == null) return;

        // Smashing skips and does not spend the freeze cooldown. Finding no target also leaves the
        // cooldown untouched.
        if (isFrozen(target)) {
            smashFrozenTarget(player, target);
            return;
        }

        long now = player.serverLevel().getGameTime();
        long nextAllowed = V_FREEZE_COOLDOWNS.getOrDefault(player.getUUID(), 0L);

        if (now < nextAllowed) {
            return;
        }

        V_FREEZE_COOLDOWNS.put(
                player.getUUID(),
                now + ZonedInManager.adjustCooldownTicks(player, V_FREEZE_COOLDOWN_TICKS)
        );

        forceRule(player, target);
    }

    /**
     * Called every tick for every player, with or without the ability.
     */
    public static void tickPlayer(ServerPlayer player) {
        // Losing the ability mid-hold ends the hold and strips the modifiers. The code then still
        // runs freeze and challenge handling below.
        if (!hasProjection(player)) {
            ACTIVE.remove(player.getUUID());
            removeFrameModifiers(player);
        }

        ActiveProjection active = ACTIVE.get(player.getUUID());

        if (active != null) {
            // Being frozen cancels the hold outright, so a player cannot keep speed while frozen.
            if (isFrozen(player)) {
                ACTIVE.remove(player.getUUID());
                removeFrameModifiers(player);
                return;
            }

            // Strafe and forward inputs are both counted, so any key movement counts as moving.
            boolean moving = Math.abs(player.xxa) + Math.abs(player.zza) > 0.01f;

            int speedProgress = SPEED_PROGRESS.getOrDefault(player.getUUID(), 0);

            // One point every 20 ticks of the player's tick count, so passive growth alone takes
            // 2000 ticks to reach 100.
            if (player.tickCount % 20 == 0) {
                speedProgress = Math.min(MAX_SPEED_PROGRESS, speedProgress + 1);
                SPEED_PROGRESS.put(player.getUUID(), speedProgress);
                TenShadowsSync.sync(player);
            }

            // Afterimages go out on every other tick only while moving, halving the packet rate.
            if (moving && player.tickCount % 2 == 0) {
                broadcastAfterimage(player);
            }

            double multiplier = getSpeedMultiplier(speedProgress);
            double directSpeed = NORMAL_WALK_DIRECT_SPEED * multiplier;

            // Reapplied each tick so the modifier tracks progress without needing a separate sync.
            applyFrameModifiers(player, multiplier);

            // An 8-tick effect renewed each tick keeps Haste II up only while the hold lasts.
            player.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SPEED,
                    8,
                    1,
                    false,
                    false,
                    false
            ));

            normalizeProjectionMovement(player, moving, directSpeed);

            // Dust trails and corridor breaking start at progress 50, that is multiplier 5.5.
            // Corridor breaking also needs ground contact.
            if (speedProgress >= 50 && moving && player.level() instanceof ServerLevel level) {
                Vec3 dir = getProjectionDirection(player);

                if (dir.lengthSqr() > 0.0009) {
                    leaveProjectionDust(level, player, dir);

                    if (player.onGround()) {
                        breakProjectionCorridor(level, player, dir);
                    }
                }
            }

            // For the first four ticks after a hold starts, stopping does not freeze. Movement
            // seen in that window is still recorded, and the early return also skips the challenge
            // expiry check for those ticks.
            if (active.graceTicks > 0) {
                active.graceTicks--;

                if (moving) {
                    active.wasMoving = true;
                }

                return;
            }

            // Freezing needs a moving-to-still change: a player who never moved can hold
            // indefinitely, but stopping after moving freezes them for 20 ticks and ends the hold.
            if (moving) {
                active.wasMoving = true;
            } else if (active.wasMoving) {
                freeze(player, FREEZE_TICKS);
                ACTIVE.remove(player.getUUID());
                removeFrameModifiers(player);
            }
        }

        // Applied here as well as in tickServer, so a frozen player's velocity is cleared in both
        // passes.
        if (isFrozen(player)) {
            freezeMotion(player);
        }

        // Expires challenges for players who press nothing, since keyPress checks expiry only on a
        // press.
        RuleChallenge challenge = CHALLENGES.get(player.getUUID());

        if (challenge != null) {
            long now = player.serverLevel().getGameTime();

            if (now > challenge.expireTick) {
                CHALLENGES.remove(player.getUUID());
                freeze(player, 30);
            }
        }
    }

    /**
     * Freeze end ticks are compared against the overworld's game time.
     */
    public static void tickServer(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        tickCombatTargets(server);

        Iterator<Map.Entry<UUID, Frozen>> iterator = FROZEN.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Frozen> entry = iterator.next();

            LivingEntity entity = findLiving(server, entry.getValue().entityUUID);

            // Entries whose entity cannot be found in any level, or is dead, are dropped without
            // unfreeze, so effects and glow are not cleared on this path.
            if (entity == null || !entity.isAlive()) {
                iterator.remove();
                continue;
            }

            // Reaching endTick clears effects and glow. Before that, motion is zeroed again every
            // server tick.
            if (now >= entry.getValue().endTick) {
                unfreeze(entity);
                iterator.remove();
            } else {
                freezeMotion(entity);
            }
        }
    }

    /**
     * Rewrites all three ready ticks through compressReadyTick with the current time and divisor.
     * Missing entries are passed in as 0.
     */
    public static void accelerateCooldowns(ServerPlayer player, double divisor) {
        if (player == null) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        UUID uuid = player.getUUID();

        ACCELERATION_COOLDOWNS.put(uuid, ZonedInManager.compressReadyTick(now, ACCELERATION_COOLDOWNS.getOrDefault(uuid, 0L), divisor));
        V_FREEZE_COOLDOWNS.put(uuid, ZonedInManager.compressReadyTick(now, V_FREEZE_COOLDOWNS.getOrDefault(uuid, 0L), divisor));
        FRAME_PUNCH_COOLDOWNS.put(uuid, ZonedInManager.compressReadyTick(now, FRAME_PUNCH_COOLDOWNS.getOrDefault(uuid, 0L), divisor));
    }

    /**
     * Clearing the hurt timers lets the next hit land without waiting out the target's
     * invulnerability window. This happens only while the attacker holds the mode.
     */
    public static void prepareFastAttack(ServerPlayer attacker, Entity target) {
        if (attacker == null || target == null) return;
        if (!isActive(attacker)) return;
        if (!hasProjection(attacker)) return;

        if (target instanceof LivingEntity living && living.isAlive()) {
            living.hurtTime = 0;
            living.hurtDuration = 0;
            living.invulnerableTime = 0;
        }
    }

    /**
     * A 50% bonus during a hold, so 8 damage becomes 12.
     */
    public static float modifyOutgoingDamage(ServerPlayer attacker, DamageSource source, float amount) {
        if (!isActive(attacker)) return amount;

        return amount * 1.5f;
    }

    /**
     * Frozen victims take double, so 10 becomes 20.
     */
    public static float modifyIncomingDamage(LivingEntity victim, float amount) {
        if (isFrozen(victim)) {
            return amount * 2.0f;
        }

        return amount;
    }

    /**
     * Players get a fresh four-key challenge shown on their action bar, which replaces any pending
     * one. Other entities are frozen for 40 ticks.
     */
    private static void forceRule(ServerPlayer caster, LivingEntity target) {
        if (target instanceof ServerPlayer targetPlayer) {
            String sequence = randomSequence(4);

            RuleChallenge challenge = new RuleChallenge();
            challenge.casterUUID = caster.getUUID();
            challenge.sequence = sequence;
            challenge.index = 0;
            challenge.expireTick = caster.serverLevel().getGameTime() + TARGET_RULE_TICKS;

            CHALLENGES.put(targetPlayer.getUUID(), challenge);
            targetPlayer.displayClientMessage(Component.literal(spaced(sequence)), true);
        } else {
            freeze(target, FREEZE_TICKS * 2);
        }
    }

    /**
     * The frame always breaks first, so the 20 damage is dealt to an unfrozen target.
     */
    private static void smashFrozenTarget(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();

        breakFrame(target);

        Vec3 from = player.position();
        Vec3 to = target.position();
        Vec3 direction = to.subtract(from);

        // If player and target stand at almost the same spot, only the frame breaks: no teleport,
        // damage or effects.
        if (direction.lengthSqr() > 0.001) {
            direction = new Vec3(direction.x, 0.0, direction.z).normalize();

            // Lands 1.6 blocks past the target on the far side from where the player started,
            // keeping the target's height.
            Vec3 behind = to.add(direction.scale(1.6));
            player.teleportTo(behind.x, behind.y, behind.z);

            target.hurt(player.damageSources().playerAttack(player), 20.0f);
            target.push(direction.x * 1.6, 0.35, direction.z * 1.6);

            level.sendParticles(
                    ParticleTypes.SWEEP_ATTACK,
                    target.getX(),
                    target.getY() + 1.0,
                    target.getZ(),
                    12,
                    0.25,
                    0.4,
                    0.25,
                    0.02
            );

            level.sendParticles(
                    ParticleTypes.CLOUD,
                    target.getX(),
                    target.getY() + 1.0,
                    target.getZ(),
                    40,
                    0.5,
                    0.7,
                    0.5,
                    0.08
            );

            level.playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS,
                    1.4f,
                    0.75f
            );
        }
    }

    /**
     * Only unfreezes if the entity was frozen, so the break sound and particles never play for a
     * target that was not frozen. Also called when a player logs out, before the player is saved.
     */
    public static void breakFrame(LivingEntity entity) {
        Frozen removed = FROZEN.remove(entity.getUUID());

        if (removed != null) {
            unfreeze(entity);
        }
    }

    /**
     * Ignores self-targeting, dead targets and users without the ability. Otherwise it records the
     * target and sends the user its entity id.
     */
    public static void notifyProjectionCombat(ServerPlayer user, LivingEntity target) {
        if (user == null || target == null || target == user) {
            return;
        }

        if (!target.isAlive() || !hasProjection(user)) {
            return;
        }

        COMBAT_TARGETS.put(user.getUUID(), target.getUUID());
        if (ModNetwork.CHANNEL != null) {
            ModNetwork.CHANNEL.send(
                    new ProjectionCombatOstS2CPacket(target.getId()),
                    PacketDistributor.PLAYER.with(user)
            );
        }
    }

    /**
     * Entries are removed with the iterator so the map can shrink during the walk.
     */
    private static void tickCombatTargets(MinecraftServer server) {
        Iterator<Map.Entry<UUID, UUID>> iterator = COMBAT_TARGETS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            LivingEntity target = findLiving(server, entry.getValue());

            // Any one condition ends tracking: user offline or dead, target gone or dead, or more
            // than 72 blocks apart.
            boolean invalid = player == null || !player.isAlive()
                    || target == null || !target.isAlive()
                    || player.distanceTo(target) > PROJECTION_COMBAT_RANGE;

            if (invalid) {
                // A -1 id is sent when tracking ends, but only if the user is still online to
                // receive it.
                if (player != null && ModNetwork.CHANNEL != null) {
                    ModNetwork.CHANNEL.send(
                            new ProjectionCombatOstS2CPacket(-1),
                            PacketDistributor.PLAYER.with(player)
                    );
                }
                iterator.remove();
            }
        }
    }

    /**
     * Re-freezing overwrites the entry, so the newest duration wins whether it is longer or
     * shorter.
     */
    private static void freeze(LivingEntity entity, int ticks) {
        long now = entity.level().getGameTime();

        Frozen frozen = new Frozen();
        frozen.entityUUID = entity.getUUID();
        // endTick is absolute game time. A 20-tick freeze at tick 1000 ends at 1020.
        frozen.endTick = now + ticks;

        FROZEN.put(entity.getUUID(), frozen);

        // Effects run 5 ticks past endTick so they cannot lapse before tickServer calls unfreeze.
        // Amplifier 255 makes them maximal.
        entity.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN,
                ticks + 5,
                255,
                false,
                false,
                false
        ));

        entity.addEffect(new MobEffectInstance(
                MobEffects.WEAKNESS,
                ticks + 5,
                255,
                false,
                false,
                false
        ));

        entity.addEffect(new MobEffectInstance(
                MobEffects.DIG_SLOWDOWN,
                ticks + 5,
                255,
                false,
                false,
                false
        ));

        entity.setGlowingTag(true);
        freezeMotion(entity);

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(
                    ParticleTypes.WHITE_ASH,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    70,
                    entity.getBbWidth(),
                    entity.getBbHeight() * 0.5,
                    entity.getBbWidth(),
                    0.015
            );

            level.sendParticles(
                    ParticleTypes.END_ROD,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    18,
                    entity.getBbWidth() * 0.4,
                    entity.getBbHeight() * 0.4,
                    entity.getBbWidth() * 0.4,
                    0.02
            );

            level.playSound(
                    null,
                    entity.blockPosition(),
                    ModSounds.NAOYA_FRAME.get(),
                    SoundSource.PLAYERS,
                    3.2f,
                    1.0f
            );

            level.playSound(
                    null,
                    entity.blockPosition(),
                    SoundEvents.GLASS_PLACE,
                    SoundSource.PLAYERS,
                    1.1f,
                    1.35f
            );
        }
    }

    /**
     * Undoes the visible effects of freeze. Map removal is left to the callers.
     */
    private static void unfreeze(LivingEntity entity) {
        entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        entity.removeEffect(MobEffects.WEAKNESS);
        entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        entity.setGlowingTag(false);

        if (entity.level() instanceof ServerLevel level) {
            level.playSound(
                    null,
                    entity.blockPosition(),
                    SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS,
                    1.35f,
                    0.95f
            );

            level.sendParticles(
                    ParticleTypes.POOF,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    60,
                    entity.getBbWidth(),
                    entity.getBbHeight() * 0.5,
                    entity.getBbWidth(),
                    0.08
            );

            level.sendParticles(
                    ParticleTypes.CRIT,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    30,
                    entity.getBbWidth(),
                    entity.getBbHeight() * 0.5,
                    entity.getBbWidth(),
                    0.08
            );
        }
    }

    /**
     * Horizontal motion is zeroed and upward motion clipped, but downward motion is kept, so a
     * frozen entity still falls.
     */
    private static void freezeMotion(LivingEntity entity) {
        entity.setDeltaMovement(0.0, Math.min(entity.getDeltaMovement().y, 0.0), 0.0);
        entity.hurtMarked = true;

        // Pathfinding mobs also have their navigation stopped and move target pinned in place, so
        // AI does not push them on the next tick.
        if (entity instanceof PathfinderMob mob) {
            mob.getNavigation().stop();
            mob.getMoveControl().setWantedPosition(
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    0.0
            );
        }
    }

    private static double getSpeedMultiplier(ServerPlayer player) {
        return getSpeedMultiplier(SPEED_PROGRESS.getOrDefault(player.getUUID(), 0));
    }

    /**
     * Progress is clamped first, so values outside 0..100 cannot push the multiplier below 3.0 or
     * above 8.0.
     */
    private static double getSpeedMultiplier(int progress) {
        int clamped = Math.max(0, Math.min(MAX_SPEED_PROGRESS, progress));
        return BASE_SPEED_MULTIPLIER + (double) clamped / MAX_SPEED_PROGRESS * BONUS_SPEED_MULTIPLIER;
    }

    private static void applyFrameModifiers(ServerPlayer player, double movementMultiplier) {
        AttributeInstance movement = player.getAttribute(Attributes.MOVEMENT_SPEED);

        if (movement != null) {
            // Total-multiplied modifiers scale the final value by 1 + amount. An amount of
            // multiplier − 1 therefore yields exactly the multiplier: 3.0 gives +2.0, tripling
            // speed.
            movement.addOrUpdateTransientModifier(
                    new AttributeModifier(
                            MOVEMENT_SPEED_MODIFIER,
                            movementMultiplier - 1.0,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    )
            );
        }

        AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);

        if (attackSpeed != null) {
            // Attack speed rises by a flat 50% regardless of progress.
            attackSpeed.addOrUpdateTransientModifier(
                    new AttributeModifier(
                            ATTACK_SPEED_MODIFIER,
                            0.50,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    )
            );
        }

        AttributeInstance entityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);

        if (entityReach != null) {
            // Entity and block reach both grow by half a block.
            entityReach.addOrUpdateTransientModifier(
                    new AttributeModifier(
                            ENTITY_REACH_MODIFIER,
                            0.5,
                            AttributeModifier.Operation.ADD_VALUE
                    )
            );
        }

        AttributeInstance blockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);

        if (blockReach != null) {
            blockReach.addOrUpdateTransientModifier(
                    new AttributeModifier(
                            BLOCK_REACH_MODIFIER,
                            0.5,
                            AttributeModifier.Operation.ADD_VALUE
                    )
            );
        }
    }

    /**
     * Removes by the same ids used in applyFrameModifiers. An id that is not present is simply
     * absent from the instance.
     */
    private static void removeFrameModifiers(ServerPlayer player) {
        AttributeInstance movement = player.getAttribute(Attributes.MOVEMENT_SPEED);

        if (movement != null) {
            movement.removeModifier(MOVEMENT_SPEED_MODIFIER);
        }

        AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);

        if (attackSpeed != null) {
            attackSpeed.removeModifier(ATTACK_SPEED_MODIFIER);
        }

        AttributeInstance entityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);

        if (entityReach != null) {
            entityReach.removeModifier(ENTITY_REACH_MODIFIER);
        }

        AttributeInstance blockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);

        if (blockReach != null) {
            blockReach.removeModifier(BLOCK_REACH_MODIFIER);
        }
    }

    /**
     * Sent to each player in the same level within 96 blocks, compared squared to avoid a root.
     * That includes the caster at distance zero.
     */
    private static void broadcastAfterimage(ServerPlayer player) {
        if (ModNetwork.CHANNEL == null) return;

        for (ServerPlayer viewer : player.serverLevel().players()) {
            if (viewer.distanceToSqr(player) <= 96.0 * 96.0) {
                ModNetwork.CHANNEL.send(
                        new ProjectionAfterimageS2CPacket(player.getId()),
                        PacketDistributor.PLAYER.with(viewer)
                );
            }
        }
    }

    /**
     * Samples a box ahead of the target: eight steps from 0.45 to 5.0 blocks forward, five lanes
     * 0.45 blocks apart (±0.9 sideways), and several layers upward.
     */
    private static void breakBlocksInFront(ServerLevel level, LivingEntity target, Vec3 direction, ServerPlayer breaker) {
        Vec3 flat = new Vec3(direction.x, 0.0, direction.z);

        if (flat.lengthSqr() < 0.001) {
            return;
        }

        flat = flat.normalize();

        Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
        // The floor of the target's Y is its feet block, so blocks beneath it are left alone.
        int baseY = (int) Math.floor(target.getY());

        for (double forward = 0.45; forward <= 5.25; forward += 0.65) {
            Vec3 center = target.position().add(flat.scale(forward));

            for (int horizontal = -2; horizontal <= 2; horizontal++) {
                Vec3 lane = center.add(side.scale(horizontal * 0.45));

                // Layers go from the feet up to feet + max(2, ceil(height) + 1). A 1.8-tall target
                // gives ceil 2 + 1 = 3, so four layers.
                for (int y = baseY; y <= baseY + Math.max(2, (int) Math.ceil(target.getBbHeight()) + 1); y++) {
                    BlockPos pos = BlockPos.containing(lane.x, y, lane.z);
                    BlockState state = level.getBlockState(pos);

                    if (state.isAir()) {
                        continue;
                    }

                    // A negative destroy speed marks unbreakable blocks, which are skipped.
                    if (state.getDestroySpeed(level, pos) < 0.0F) {
                        continue;
                    }

                    // Drops are spawned. Overlapping samples can hit the same position again, but
                    // by then it is air and skipped.
                    level.destroyBlock(pos, true, breaker);

                    level.sendParticles(
                            ParticleTypes.POOF,
                            pos.getX() + 0.5,
                            pos.getY() + 0.5,
                            pos.getZ() + 0.5,
                            5,
                            0.22,
                            0.22,
                            0.22,
                            0.035
                    );
                }
            }
        }
    }

    /**
     * Particles spawn 0.85 blocks behind the player, just above the feet, along the flattened
     * direction.
     */
    private static void leaveProjectionDust(ServerLevel level, ServerPlayer player, Vec3 direction) {
        Vec3 flat = new Vec3(direction.x, 0.0, direction.z);

        if (flat.lengthSqr() < 0.0009) return;

        flat = flat.normalize();
        Vec3 behind = player.position().subtract(flat.scale(0.85));
        double y = player.getY() + 0.08;

        level.sendParticles(ParticleTypes.CLOUD, behind.x, y, behind.z, 7, 0.22, 0.05, 0.22, 0.015);
        level.sendParticles(ParticleTypes.ASH, behind.x, y + 0.08, behind.z, 10, 0.25, 0.06, 0.25, 0.010);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.22F, 0.22F, 0.24F), 1.15F), behind.x, y + 0.05, behind.z, 10, 0.28, 0.05, 0.28, 0.010);
    }

    /**
     * Prefers held movement keys. Without input it falls back to the flattened look direction, and
     * facing straight up or down gives zero, so callers skip the effects.
     */
    private static Vec3 getProjectionDirection(ServerPlayer player) {
        Vec3 direction = getInputDirection(player);

        if (direction.lengthSqr() > 0.0009) {
            return direction.normalize();
        }

        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);

        if (flat.lengthSqr() > 0.0009) {
            return flat.normalize();
        }

        return Vec3.ZERO;
    }

    /**
     * Rotates the local input by yaw into world space. Facing +Z (yaw 0) with forward input gives
     * (0, 0, 1); at yaw 90 forward gives (−1, 0, 0).
     */
    private static Vec3 getInputDirection(ServerPlayer player) {
        double forwardInput = player.zza;
        double strafeInput = player.xxa;
        double length = Math.abs(forwardInput) + Math.abs(strafeInput);

        if (length <= 0.01) return Vec3.ZERO;

        float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        double x = strafeInput * cos - forwardInput * sin;
        double z = forwardInput * cos + strafeInput * sin;
        Vec3 direction = new Vec3(x, 0.0, z);

        if (direction.lengthSqr() > 0.0009) {
            return direction.normalize();
        }

        return Vec3.ZERO;
    }

    /**
     * Samples five forward steps (0.75 to 3.75), three lanes one block apart and three layers
     * starting at the feet. Only blocks whose centre lies at least 0.25 ahead along the direction
     * are broken.
     */
    private static void breakProjectionCorridor(ServerLevel level, ServerPlayer player, Vec3 direction) {
        Vec3 flat = new Vec3(direction.x, 0.0, direction.z);

        if (flat.lengthSqr() < 0.0009) return;

        flat = flat.normalize();
        Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
        // Layer 0 is the block the feet occupy, not the one stood on, so the floor is never dug
        // out.
        int baseY = (int) Math.floor(player.getY());

        for (double forward = 0.75; forward <= 4.25; forward += 0.75) {
            Vec3 center = player.position().add(flat.scale(forward));

            for (int horizontal = -1; horizontal <= 1; horizontal++) {
                Vec3 lane = center.add(side.scale(horizontal));

                for (int yOffset = 0; yOffset <= 2; ++yOffset) {
                    BlockPos pos = BlockPos.containing(lane.x, baseY + yOffset, lane.z);
                    Vec3 delta = new Vec3(pos.getX() + 0.5 - player.getX(), 0.0, pos.getZ() + 0.5 - player.getZ());

                    // A dot below 0.25 means the block centre is beside or behind the player, so
                    // it is kept.
                    if (delta.dot(flat) < 0.25) continue;

                    BlockState state = level.getBlockState(pos);

                    if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) continue;

                    level.destroyBlock(pos, true, player);
                    level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.22, 0.22, 0.22, 0.035);
                }
            }
        }
    }

    /**
     * Sprinting is switched off every tick, so speed comes only from the modifiers and this direct
     * velocity.
     */
    private static void normalizeProjectionMovement(ServerPlayer player, boolean moving, double directSpeed) {
        player.setSprinting(false);

        // Only grounded, moving players are steered. Airborne motion keeps its physics.
        if (!moving || !player.onGround()) return;

        Vec3 direction = getInputDirection(player);

        if (direction.lengthSqr() < 0.0009) return;

        Vec3 movement = player.getDeltaMovement();
        Vec3 target = direction.normalize().scale(directSpeed);

        // Horizontal velocity is replaced outright while vertical is kept. At progress 0 that is
        // 0.3 blocks per tick along the input.
        player.setDeltaMovement(target.x, movement.y, target.z);
        player.hurtMarked = true;
    }

    /**
     * A precise ray hit is tried first. Failing that, the closest visible living entity in the
     * swept box is chosen. Either way it must be no farther than the first solid block along the
     * look ray.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        // Casts from the eyes along the view vector out to range.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(range));

        // The swept box is widened by 1.5 blocks so entities slightly off the ray are still
        // candidates for the fallback.
        AABB box = player.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(1.5);

        // Collision shapes block the ray and fluids do not, so water does not hide a target.
        BlockHitResult blockHit = player.level().clip(
                new ClipContext(
                        eye,
                        end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                )
        );

        // A miss places the hit at the ray's end, making the limit the full range squared.
        double stopDistanceSqr = blockHit == null
                ? range * range
                : blockHit.getLocation().distanceToSqr(eye);

        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                end,
                box,
                entity -> entity instanceof LivingEntity living
                        && living.isAlive()
                        && entity != player,
                stopDistanceSqr
        );

        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }

        // In the fallback, distance is measured from the player's position rather than the eyes,
        // and ties go to whichever candidate the stream sees first.
        return player.level().getEntitiesOfClass(
                LivingEntity.class,
                box,
                entity -> entity != player
                        && entity.isAlive()
                        && player.hasLineOfSight(entity)
                        && entity.distanceToSqr(player) <= stopDistanceSqr
        ).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * Checks every loaded level in turn and returns the first living match. Non-living entities
     * with the UUID are passed over.
     */
    private static LivingEntity findLiving(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);

            if (entity instanceof LivingEntity living) {
                return living;
            }
        }

        return null;
    }

    /**
     * Each character is drawn uniformly and independently, so repeats such as "WWSD" are possible.
     */
    private static String randomSequence(int length) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            builder.append(KEYS.charAt(RANDOM.nextInt(KEYS.length())));
        }

        return builder.toString();
    }

    /**
     * Inserts a single space between characters, so "WASD" becomes "W A S D".
     */
    private static String spaced(String sequence) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < sequence.length(); i++) {
            if (i > 0) {
                builder.append(" ");
            }

            builder.append(sequence.charAt(i));
        }

        return builder.toString();
    }

    /**
     * Per-hold state, created in startHold and discarded when the hold ends.
     */
    private static class ActiveProjection {
        boolean wasMoving;
        /**
         * Number of opening ticks during which stopping does not freeze.
         */
        int graceTicks = 4;
        int runTicks;
    }

    /**
     * Pending key challenge for one targeted player.
     */
    private static class RuleChallenge {
        UUID casterUUID;
        String sequence;
        /**
         * Position of the next expected character in sequence.
         */
        int index;
        /**
         * Absolute game tick after which any press, or the next tickPlayer, freezes the player.
         */
        long expireTick;
    }

    /**
     * One freeze, ending at absolute game tick endTick.
     */
    private static class Frozen {
        UUID entityUUID;
        long endTick;
    }
}
