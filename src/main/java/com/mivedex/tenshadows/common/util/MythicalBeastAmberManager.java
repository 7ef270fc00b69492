/*
 * Runs a timed power boost for each player, from activation to a forced death, tracked in a static
 * map keyed by UUID. activate records the start game time, applies attribute modifiers and
 * effects, and plays the opening lightning show. handlePlayerTick must then run every tick for
 * each player: it keeps the boost up until the fatigue tick, then strips it, deals periodic damage
 * and kills the player at the death tick. onMeleeHit adds a bolt and extra damage while a state
 * exists, isDyingAmber exposes the fatigue window to other managers, and tickServer prunes entries
 * for players who left or died.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Mythical Beast Amber.
 *
 * Active: brief electric surge for movement speed, attack speed, and lightning on melee hits.
 * Cost: after the boost ends, the user enters lethal electric fatigue and dies.
 */
public class MythicalBeastAmberManager {

    /**
     * Fixed modifier ids let the same modifier be updated in place or removed later instead of
     * stacking a new copy each tick.
     */
    private static final ResourceLocation AMBER_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("tenshadows", "mythical_beast_amber_speed");
    private static final ResourceLocation AMBER_ATTACK_MODIFIER = ResourceLocation.fromNamespaceAndPath("tenshadows", "mythical_beast_amber_attack");
    /**
     * Both durations are counted in game ticks from activation; at 20 ticks per second, 1600 is 80
     * s of boost and 1800 is 90 s, leaving a 200-tick (10 s) fatigue window between them.
     */
    private static final int ACTIVE_TICKS = 1600;
    private static final int DEATH_TICKS = 1800;

    /**
     * One entry per player for as long as the amber is running; the presence of an entry is what
     * isActive reports, and it lives only in memory.
     */
    private static final Map<UUID, AmberState> ACTIVE = new HashMap<>();

    public static boolean hasAmber(ServerPlayer player) {
        // One-element array because a lambda cannot assign a local; it stays false when the
        // capability is absent, and is true only with amber and without Ten Shadows.
        final boolean[] has = {false};
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> has[0] = data.hasMythicalBeastAmber() && !data.hasTenShadows());
        return has[0];
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static void activate(ServerPlayer player) {
        if (!hasAmber(player)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // A second activation while running returns here, so the start time, and with it the death
        // tick, cannot be pushed back.
        if (ACTIVE.containsKey(player.getUUID())) return;

        ACTIVE.put(player.getUUID(), new AmberState(now));
        applyModifiers(player);
        // Absorption lasts the full DEATH_TICKS so it covers the fatigue damage, while Strength
        // ends with the boost at ACTIVE_TICKS.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, DEATH_TICKS, 4, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ACTIVE_TICKS, 0, false, true, true));

        // Five visual bolts evenly spaced in a ring around the player
        for (int i = 0; i < 5; i++) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt == null) continue;
            // For example, i = 1 gives 72 degrees, an offset of about 0.46 on x and 1.43 on z at
            // radius 1.5.
            double angle = Math.PI * 2.0 / 5.0 * i;
            bolt.moveTo(player.getX() + Math.cos(angle) * 1.5, player.getY(), player.getZ() + Math.sin(angle) * 1.5);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 4.0F, 1.35F);
        level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.04F), 1.8F), player.getX(), player.getY() + 1.0, player.getZ(), 180, 1.0, 1.35, 1.0, 0.16);
        TenShadowsSync.sync(player);
    }

    public static void handlePlayerTick(ServerPlayer player) {
        AmberState state = ACTIVE.get(player.getUUID());
        if (state == null) return;

        // Losing the amber mid-run cancels everything through clear, including the scheduled
        // death.
        if (!hasAmber(player)) {
            clear(player);
            return;
        }

        long now = player.serverLevel().getGameTime();
        // Reapplied each tick because addOrUpdateTransientModifier replaces by id; once fatigue
        // starts it is undone a few lines below, so the boost only counts before fatigueTick.
        applyModifiers(player);

        if (now < state.fatigueTick) {
            // Particles every third tick of the player keep the aura visible without sending
            // packets every tick.
            if (player.tickCount % 3 == 0) {
                Vec3 pos = player.position();
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y + 1.0, pos.z, 12, 0.55, 0.8, 0.55, 0.08);
                player.serverLevel().sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.05F), 1.0F), pos.x, pos.y + 1.0, pos.z, 6, 0.45, 0.6, 0.45, 0.05);
            }
            return;
        }

        removeModifiers(player);

        if (!state.warned) {
            state.warned = true;
        }

        // Once every 20 player ticks, so the 200-tick fatigue window brings about ten hits of 4
        // magic damage.
        if (player.tickCount % 20 == 0) {
            player.hurt(player.damageSources().magic(), 4.0F);
            player.serverLevel().sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 35, 0.5, 0.7, 0.5, 0.05);
        }

        // Removing the entry after the kill stops this method from acting on the player again;
        // sync then tells the client the amber ended.
        if (now >= state.deathTick) {
            player.hurt(player.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
            player.kill();
            ACTIVE.remove(player.getUUID());
            TenShadowsSync.sync(player);
        }
    }

    public static void onMeleeHit(ServerPlayer attacker, LivingEntity target) {
        // Needs both a running state and current ownership; the extra 2 magic damage lands on top
        // of the normal melee hit.
        if (!isActive(attacker) || !hasAmber(attacker)) return;

        ServerLevel level = attacker.serverLevel();
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(target.getX(), target.getY(), target.getZ());
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        target.hurt(level.damageSources().magic(), 2.0F);
        level.playSound(null, target.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.4F, 1.2F);
    }

    /**
     * True from fatigueTick until the entry is removed; false before activation and after death or
     * clear.
     */
    public static boolean isDyingAmber(ServerPlayer player) {
        AmberState state = ACTIVE.get(player.getUUID());
        return state != null && player.serverLevel().getGameTime() >= state.fatigueTick;
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null) return;
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, AmberState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, AmberState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                iterator.remove();
            }
        }
    }

    /**
     * ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount: movement speed becomes
     * 6.8 times (a base 0.1 goes to 0.68) and attack speed 2.25 times (4.0 goes to 9.0).
     */
    private static void applyModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(AMBER_SPEED_MODIFIER, 5.8, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_SPEED);
        if (attack != null) {
            attack.addOrUpdateTransientModifier(new AttributeModifier(AMBER_ATTACK_MODIFIER, 1.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(AMBER_SPEED_MODIFIER);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_SPEED);
        if (attack != null) attack.removeModifier(AMBER_ATTACK_MODIFIER);
    }

    /**
     * Public undo path: removes the modifiers and the entry, then syncs, without touching the
     * potion effects.
     */
    public static void clear(ServerPlayer player) {
        removeModifiers(player);
        ACTIVE.remove(player.getUUID());
        TenShadowsSync.sync(player);
    }

    /**
     * Both deadlines are fixed at construction; starting at tick 10000 gives fatigueTick 11600 and
     * deathTick 11800.
     */
    private static final class AmberState {
        final long fatigueTick;
        final long deathTick;
        boolean warned;

        AmberState(long startTick) {
            this.fatigueTick = startTick + ACTIVE_TICKS;
            this.deathTick = startTick + DEATH_TICKS;
        }
    }
}
