/*
 * Counts melee hits a player lands while holding the split soul katana and, on every fourth
 * counted hit, deals soul damage to the target through SoulManager and plays a sound and four
 * particle bursts at it. onMeleeHit has to be called once per landed hit for the count to stay in
 * step.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.registry.ModItems;
import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SplitSoulKatanaManager {
    /**
     * Persistent-data key for the running hit count. It is never reset, so hits on different
     * targets all add to the same count.
     */
    private static final String HIT_COUNT_KEY = "TenShadowsSplitSoulKatanaHits";
    private static final float SOUL_DAMAGE_EVERY_FOURTH_HIT = 6.0F;

    public static boolean isHoldingSplitSoulKatana(Player player) {
        return player != null && player.getMainHandItem().is(ModItems.SPLIT_SOUL_KATANA.get());
    }

    public static void onMeleeHit(ServerPlayer attacker, LivingEntity target) {
        // Returns before the count is raised, so hits on dead targets or made with another item in
        // the main hand do not move the count.
        if (attacker == null || target == null || !target.isAlive() || !isHoldingSplitSoulKatana(attacker)) {
            return;
        }

        // A missing key reads as 0, so a player's first counted hit stores 1.
        int hits = attacker.getPersistentData().getInt(HIT_COUNT_KEY) + 1;
        attacker.getPersistentData().putInt(HIT_COUNT_KEY, hits);

        // Counts 1, 2 and 3 stop here; 4, 8, 12 and so on go on to the soul damage.
        if (hits % 4 != 0) {
            return;
        }

        SoulManager.damageSoul(target, SOUL_DAMAGE_EVERY_FOURTH_HIT, "Split Soul Katana");

        // Aims at 55% of the target's height; for a 1.8-block-tall entity that is 0.99 above its
        // feet.
        Vec3 hitCenter = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        ServerLevel serverLevel = attacker.serverLevel();

        serverLevel.playSound(
                null,
                target.getX(), target.getY(), target.getZ(),
                ModSounds.SOUL_DISMANTLE_HIT.get(),
                SoundSource.PLAYERS,
                3.20F,
                1.0F
        );

        serverLevel.sendParticles(
                new DustParticleOptions(new Vector3f(0.0F, 0.95F, 1.0F), 1.45F),
                hitCenter.x, hitCenter.y, hitCenter.z,
                45,
                0.45D, 0.45D, 0.45D,
                0.055D
        );

        serverLevel.sendParticles(
                new DustParticleOptions(new Vector3f(0.22F, 0.0F, 0.35F), 1.20F),
                hitCenter.x, hitCenter.y, hitCenter.z,
                35,
                0.50D, 0.50D, 0.50D,
                0.035D
        );

        serverLevel.sendParticles(
                ParticleTypes.SCULK_SOUL,
                hitCenter.x, hitCenter.y, hitCenter.z,
                32,
                0.42D, 0.45D, 0.42D,
                0.040D
        );

        // One sweep particle with no spread or speed marks the strike itself.
        serverLevel.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                hitCenter.x, hitCenter.y, hitCenter.z,
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );
    }
}
