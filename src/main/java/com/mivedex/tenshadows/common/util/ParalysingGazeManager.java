/*
 * Runs a hold-to-stare ability on the server and keeps all of its state in each player's
 * persistent NBT data plus one entity tag. startHold and stopHold set the active flag, and
 * tickPlayer, called once per player tick, does the work. While active, tickPlayer ray-casts for a
 * living target, pins it in place and raises a strain counter that runs from 0 to 100; while
 * inactive, strain drains one point per tick. Reaching full strain plays an overload sound once
 * per climb and may schedule two broadcast chat lines, the second of which tickDelayedAssistCall
 * sends later. clear wipes every key once the player no longer qualifies.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ParalysingGazeManager {
    private static final double RANGE = 100.0D;
    private static final String ACTIVE_KEY = "TenShadowsParalysingGazeActive";
    private static final String STRAIN_KEY = "TenShadowsParalysingGazeStrain";
    /**
     * Scoreboard tag kept in step with ACTIVE_KEY: added while a hold runs, removed whenever it
     * ends or an inactive tick runs.
     */
    private static final String ACTIVE_TAG = "tenshadows_paralysing_gaze_active";
    private static final String LOOP_SOUND_NEXT_TICK_KEY = "TenShadowsParalysingGazeLoopSoundNextTick";
    private static final String OVERLOAD_SOUND_READY_KEY = "TenShadowsParalysingGazeOverloadSoundReady";
    private static final String RANTA_CALL_READY_KEY = "TenShadowsParalysingGazeRantaCallReady";
    private static final String RANTA_CALL_TICK_KEY = "TenShadowsParalysingGazeRantaCallTick";
    private static final String RANTA_CALL_NAME_KEY = "TenShadowsParalysingGazeRantaCallName";
    /**
     * Game ticks between replays of the loop sound, which is 3.4 seconds at 20 ticks per second.
     */
    private static final int LOOP_SOUND_INTERVAL_TICKS = 68;

    public static boolean hasParalysingGaze(ServerPlayer player) {
        // The one-element array lets the lambda write a result; if the capability is absent the
        // lambda never runs and the answer stays false.
        boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            has[0] = data.hasParalysingGaze() && !data.hasTenShadows();
        });
        return has[0];
    }

    public static void startHold(ServerPlayer player) {
        if (player == null || !hasParalysingGaze(player)) {
            return;
        }
        player.getPersistentData().putBoolean(ACTIVE_KEY, true);
        // The overload sound and the call for help are re-armed only below full strain, so
        // restarting a hold at 100 does not replay them.
        if (getStrain(player) < 100) {
            player.getPersistentData().putBoolean(OVERLOAD_SOUND_READY_KEY, true);
            player.getPersistentData().putBoolean(RANTA_CALL_READY_KEY, true);
        }
        if (!player.getTags().contains(ACTIVE_TAG)) {
            player.addTag(ACTIVE_TAG);
        }
    }

    public static void stopHold(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().putBoolean(ACTIVE_KEY, false);
        player.removeTag(ACTIVE_TAG);
    }

    /**
     * Removes every key this class writes, so a later hold starts from zero strain with no pending
     * call.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().remove(ACTIVE_KEY);
        player.getPersistentData().remove(STRAIN_KEY);
        player.getPersistentData().remove(LOOP_SOUND_NEXT_TICK_KEY);
        player.getPersistentData().remove(OVERLOAD_SOUND_READY_KEY);
        player.getPersistentData().remove(RANTA_CALL_READY_KEY);
        player.getPersistentData().remove(RANTA_CALL_TICK_KEY);
        player.getPersistentData().remove(RANTA_CALL_NAME_KEY);
        player.removeTag(ACTIVE_TAG);
    }

    public static int getStrain(ServerPlayer player) {
        // getInt returns 0 for an absent key, so a new player reads as zero strain; the clamp
        // keeps any stored value within 0–100.
        return Math.max(0, Math.min(100, player.getPersistentData().getInt(STRAIN_KEY)));
    }

    public static void tickPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasParalysingGaze(player)) {
            clear(player);
            return;
        }
        boolean active = player.getPersistentData().getBoolean(ACTIVE_KEY);
        int strain = getStrain(player);
        if (active) {
            LivingEntity target = findLookTarget(player, RANGE);
            // Losing the target ends the hold outright, and strain does not drain on this tick;
            // the player must call startHold again.
            if (target == null || !target.isAlive() || target == player) {
                stopHold(player);
            } else {
                if (!player.getTags().contains(ACTIVE_TAG)) {
                    player.addTag(ACTIVE_TAG);
                }
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 6, 2, false, false, true));
                immobilize(target);
                // Nausea lasts 24 ticks but is renewed every 12, so it stays on the target without
                // gaps.
                if (player.tickCount % 12 == 0) {
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 24, 0, false, false, true));
                }
                ServerLevel level = player.serverLevel();
                playActiveLoopSound(player, level);

                if (player.tickCount % 4 == 0) {
                    level.sendParticles(ParticleTypes.SMOKE,
                            target.getX(), target.getY() + target.getBbHeight() * 0.7D, target.getZ(),
                            2, 0.25D, 0.35D, 0.25D, 0.0D);
                    level.sendParticles(ParticleTypes.CRIMSON_SPORE,
                            target.getX(), target.getY() + target.getBbHeight() * 0.7D, target.getZ(),
                            5, 0.35D, 0.35D, 0.35D, 0.01D);
                    level.sendParticles(ParticleTypes.CRIMSON_SPORE,
                            player.getX(), player.getY() + player.getBbHeight() + 0.45D, player.getZ(),
                            4, 0.22D, 0.08D, 0.22D, 0.0D);
                }

                // Strain rises one point per held tick, so a hold from 0 reaches 100 after 100
                // ticks (5 seconds), and draining back to 0 takes just as long.
                if (strain < 100) {
                    strain++;
                    player.getPersistentData().putInt(STRAIN_KEY, strain);
                    // The ready flag limits the overload to once per climb; startHold below full
                    // strain or any draining tick re-arms it.
                    if (strain >= 100 && player.getPersistentData().getBoolean(OVERLOAD_SOUND_READY_KEY)) {
                        player.getPersistentData().putBoolean(OVERLOAD_SOUND_READY_KEY, false);
                        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                                ModSounds.PARALYSING_GAZE_OVERLOAD.get(), SoundSource.PLAYERS, 3.2F, 1F);
                        callMissileFistsAssist(player, level);
                    }
                } else if (player.tickCount % 20 == 0) {
                    // At full strain, holding the gaze hurts the holder once a second
                    player.hurt(player.damageSources().generic(), 1.0F);
                }
            }
        } else {
            // Strain here is at most 100, so nextStrain is at most 99 and every draining tick
            // re-arms both flags.
            if (strain > 0) {
                int nextStrain = strain - 1;
                player.getPersistentData().putInt(STRAIN_KEY, nextStrain);
                if (nextStrain < 100) {
                    player.getPersistentData().putBoolean(OVERLOAD_SOUND_READY_KEY, true);
                    player.getPersistentData().putBoolean(RANTA_CALL_READY_KEY, true);
                }
            }
            player.removeTag(ACTIVE_TAG);
        }
        // Runs whether or not a hold is active, so a scheduled second line still arrives after the
        // player lets go.
        tickDelayedAssistCall(player);
    }

    private static void callMissileFistsAssist(ServerPlayer player, ServerLevel level) {
        if (!player.getPersistentData().getBoolean(RANTA_CALL_READY_KEY)) {
            return;
        }
        ServerPlayer missileUser = null;
        // Picks the first other online player in player-list order who has missile fists without
        // ten shadows.
        for (ServerPlayer other : level.getServer().getPlayerList().getPlayers()) {
            if (other == player) {
                continue;
            }
            boolean[] has = {false};
            other.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
                has[0] = data.hasMissileFists() && !data.hasTenShadows();
            });
            if (has[0]) {
                missileUser = other;
                break;
            }
        }
        // With no helper online nothing is scheduled, but the overload flag is already spent, so
        // no retry happens until strain drops or a new hold starts below 100.
        if (missileUser == null) {
            return;
        }
        // The second call for help follows 40 ticks later
        player.getPersistentData().putBoolean(RANTA_CALL_READY_KEY, false);
        // Example: an overload at game time 5000 stores 5040, and the second line goes out on the
        // first tick at or after 5040.
        player.getPersistentData().putLong(RANTA_CALL_TICK_KEY, level.getGameTime() + 40L);
        player.getPersistentData().putString(RANTA_CALL_NAME_KEY, missileUser.getGameProfile().getName());
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getGameProfile().getName() + "> I CANT HOLD HER FOR LONG!"),
                false
        );
    }

    private static void tickDelayedAssistCall(ServerPlayer player) {
        // getLong yields 0 when no call is pending, which this check treats as nothing scheduled.
        long callTick = player.getPersistentData().getLong(RANTA_CALL_TICK_KEY);
        if (callTick <= 0L || player.serverLevel().getGameTime() < callTick) {
            return;
        }
        String helper = player.getPersistentData().getString(RANTA_CALL_NAME_KEY);
        player.getPersistentData().remove(RANTA_CALL_TICK_KEY);
        player.getPersistentData().remove(RANTA_CALL_NAME_KEY);
        if (helper.isEmpty()) {
            return;
        }
        player.serverLevel().getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getGameProfile().getName() + "> " + helper + " DO IT NOW! KILL THEM!!!"),
                false
        );
    }

    private static void playActiveLoopSound(ServerPlayer player, ServerLevel level) {
        long now = level.getGameTime();
        // An absent key reads as 0, so the first active tick plays the loop at once, e.g. at game
        // time 1000, then again at 1068. stopHold keeps the key, so a new hold inside that window
        // waits out the rest.
        long next = player.getPersistentData().getLong(LOOP_SOUND_NEXT_TICK_KEY);
        if (now < next) {
            return;
        }
        player.getPersistentData().putLong(LOOP_SOUND_NEXT_TICK_KEY, now + LOOP_SOUND_INTERVAL_TICKS);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.PARALYSING_GAZE_LOOP.get(), SoundSource.PLAYERS, 7.5F, 1.0F);
    }

    /**
     * Runs every active tick, so the five-tick effects never lapse while the hold lasts, and
     * zeroed velocity with hurtMarked set pushes the stop to clients.
     */
    private static void immobilize(LivingEntity target) {
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        // Slowness at amplifier 20 all but stops walking, and weakness at amplifier 1 cuts melee
        // damage.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 20, false, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 5, 1, false, false, true));
        // Mobs also lose their path and attack target each tick, so they cannot resume a chase
        // while held.
        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 reach = eye.add(look.scale(range));
        // The box is the player's box swept the full range along the look vector and grown 1.55
        // blocks on each side; it only limits which entities are tested against the ray.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.55D);
        // The ray stops at the first solid block, so a mob behind a wall is not targeted.
        HitResult blockHit = player.level().clip(new ClipContext(
                eye,
                reach,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // The last argument caps the squared distance, so only an entity nearer than the block hit
        // counts; a wall 10 blocks away gives a limit of 100.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                reach,
                box,
                (entity) -> entity instanceof LivingEntity && entity != player && entity.isAlive(),
                blockHit.getLocation().distanceToSqr(eye)
        );
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        // Falls back to the block-colliding clip along the same ray.
        if (blockHit.getType() == HitResult.Type.ENTITY && blockHit instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }
}
