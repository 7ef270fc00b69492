/*
 * Tracks a soul pool for every living entity except the shikigami types, stored as current and max
 * floats in the entity's persistent data. The max follows the entity's max health times 0.75 plus
 * a player bonus. ensureSoul creates the stored values, or rescales them whenever they drift from
 * that max. Readers clamp to the range 0 to max and writers sync players. tickLiving and
 * damageSoul both kill an entity whose soul reaches zero on the server.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class SoulManager {
    private static final String SOUL_KEY = "TenShadowsSoul";
    private static final String MAX_SOUL_KEY = "TenShadowsMaxSoul";
    /**
     * Soul max per point of max health, so 20 health gives 15 soul.
     */
    private static final float SOUL_HEALTH_SCALE = 0.75F;

    public static boolean hasSoul(LivingEntity entity) {
        // Every non-null living entity has a soul unless it is one of the shikigami types.
        return entity != null && !isShikigami(entity);
    }

    public static boolean isShikigami(LivingEntity entity) {
        return entity instanceof DivineDogEntity
                || entity instanceof RabbitEscapeEntity
                || entity instanceof ElectricPhantomEntity
                || entity instanceof ToadEntity
                || entity instanceof RestorationHorseEntity
                || entity instanceof RagingHoglinEntity
                || entity instanceof KurayamiEntity;
    }

    /**
     * Server side only; calling ensureSoul each tick keeps the max in step with health changes.
     */
    public static void tickLiving(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide || !entity.isAlive()) return;
        if (!hasSoul(entity)) return;

        ensureSoul(entity);

        // An entity left at zero soul, for example by setSoul, dies here on its next tick.
        if (getSoul(entity) <= 0.0F) {
            entity.kill();
        }
    }

    public static void ensureSoul(LivingEntity entity) {
        if (!hasSoul(entity)) return;

        final CompoundTag tag = entity.getPersistentData();
        final float expectedMax = getExpectedMaxSoul(entity);
        // If either key is missing, both start at full, so a fresh 20-health mob gets 15 of 15.
        if (!tag.contains(MAX_SOUL_KEY) || !tag.contains(SOUL_KEY)) {
            tag.putFloat(MAX_SOUL_KEY, expectedMax);
            tag.putFloat(SOUL_KEY, expectedMax);
            syncIfPlayer(entity);
            return;
        }

        final float oldMax = Math.max(0.0F, tag.getFloat(MAX_SOUL_KEY));
        // Changes of 0.05 or less are ignored, so small float differences cause no rewrite or
        // sync.
        if (Math.abs(oldMax - expectedMax) <= 0.05F) return;

        final float current = Math.max(0.0F, tag.getFloat(SOUL_KEY));
        // Keeps the same fraction, so 6 of 15 becomes 12 of 30 when the max doubles; a zero old
        // max refills to full.
        final float scaled = oldMax <= 0.0F ? expectedMax : current * (expectedMax / oldMax);
        tag.putFloat(MAX_SOUL_KEY, expectedMax);
        tag.putFloat(SOUL_KEY, Math.max(0.0F, Math.min(expectedMax, scaled)));
        syncIfPlayer(entity);
    }

    public static float getSoul(LivingEntity entity) {
        if (!hasSoul(entity)) return 0.0F;
        ensureSoul(entity);
        // The stored value is clamped to the range 0 to max on read.
        return Math.max(0.0F, Math.min(getMaxSoul(entity), entity.getPersistentData().getFloat(SOUL_KEY)));
    }

    public static float getMaxSoul(LivingEntity entity) {
        if (!hasSoul(entity)) return 0.0F;

        final CompoundTag tag = entity.getPersistentData();
        // Without a stored max, this returns the computed one without writing it.
        if (!tag.contains(MAX_SOUL_KEY)) return getExpectedMaxSoul(entity);
        return Math.max(0.0F, tag.getFloat(MAX_SOUL_KEY));
    }

    public static float getSoulRatio(LivingEntity entity) {
        final float max = getMaxSoul(entity);
        if (max <= 0.0F) return 0.0F;
        return Math.max(0.0F, Math.min(1.0F, getSoul(entity) / max));
    }

    public static void setSoul(LivingEntity entity, float amount) {
        if (!hasSoul(entity)) return;
        ensureSoul(entity);

        final float max = getMaxSoul(entity);
        // Clamped to the range 0 to max; setting 0 does not kill here, because tickLiving does
        // that on the next tick.
        entity.getPersistentData().putFloat(SOUL_KEY, Math.max(0.0F, Math.min(max, amount)));
        syncIfPlayer(entity);
    }

    public static void damageSoul(LivingEntity entity, float amount, String sourceName) {
        // Ignores the client side, non-positive amounts and soulless entities.
        if (entity == null || entity.level().isClientSide || amount <= 0.0F || !hasSoul(entity)) return;

        ensureSoul(entity);

        final float before = getSoul(entity);
        // For example, 15 soul hit for 8 leaves 7, and 5 soul hit for 8 leaves 0, not -3.
        final float after = Math.max(0.0F, before - amount);
        entity.getPersistentData().putFloat(SOUL_KEY, after);

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.20F, 0.70F, 1.0F), 1.15F),
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.55D,
                    entity.getZ(),
                    18,
                    0.35D,
                    0.45D,
                    0.35D,
                    0.035D
            );
        }

        syncIfPlayer(entity);

        // Zero soul kills at once, rather than waiting for tickLiving.
        if (after <= 0.0F) {
            entity.kill();
        }
    }

    public static String getSoulText(LivingEntity entity) {
        if (!hasSoul(entity)) return "No Soul";
        return String.format("%.1f/%.1f", getSoul(entity), getMaxSoul(entity));
    }

    private static float getExpectedMaxSoul(LivingEntity entity) {
        final float bonus = entity instanceof ServerPlayer player ? ReinforcementManager.getSoulBonus(player) : 0.0F;
        // At least 1, so the computed max is never zero for an entity with a soul; the player
        // bonus comes from ReinforcementManager.
        return Math.max(1.0F, entity.getMaxHealth() * SOUL_HEALTH_SCALE + bonus);
    }

    private static void syncIfPlayer(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            TenShadowsSync.sync(player);
        }
    }
}
