/*
 * Stores how many times a player has taken physical and soul reinforcement in the player's
 * persistent data and turns those counts into bonus max health and soul. Physical reinforcement
 * sets the base max-health attribute to 20 plus 4 per count, and handlePlayerTick applies it again
 * so the value returns after the attribute is reset. Soul reinforcement adds 4 per count and
 * relies on SoulManager for the max soul and for storing the value.
 */
package com.mivedex.tenshadows.common.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ReinforcementManager {
    public static final String PHYSICAL_REINFORCE_KEY = "TenShadowsPhysicalReinforceCount";
    public static final String SOUL_REINFORCE_KEY = "TenShadowsSoulReinforceCount";
    public static final double HEALTH_PER_CONSUME = 4.0D;
    public static final float SOUL_PER_CONSUME = 4.0F;
    private static final double BASE_PLAYER_MAX_HEALTH = 20.0D;

    /**
     * A missing key reads as 0, and negative stored values are clamped to 0, so counts are never
     * negative.
     */
    public static int getPhysicalCount(ServerPlayer player) {
        return player == null ? 0 : Math.max(0, player.getPersistentData().getInt(PHYSICAL_REINFORCE_KEY));
    }

    public static int getSoulCount(ServerPlayer player) {
        return player == null ? 0 : Math.max(0, player.getPersistentData().getInt(SOUL_REINFORCE_KEY));
    }

    /**
     * For example, 3 soul reinforcements give a bonus of 12.
     */
    public static float getSoulBonus(ServerPlayer player) {
        return getSoulCount(player) * SOUL_PER_CONSUME;
    }

    /**
     * Saves the new count, raises max health, then heals 4 per unit up to the new max. With a
     * count of 2 (max 28), adding 1 makes the max 32 and heals 4.
     */
    public static void addPhysical(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return;
        }
        player.getPersistentData().putInt(PHYSICAL_REINFORCE_KEY, getPhysicalCount(player) + amount);
        // Max health must be raised before healing, or the heal would be capped at the old max.
        applyPhysical(player);
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + (float) (HEALTH_PER_CONSUME * amount)));
    }

    public static void addSoul(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return;
        }
        // The soul value is read before the new count is written (so ensureSoul does not rescale it
        // to the new max), and the added soul is capped at the max soul.
        float before = SoulManager.getSoul(player);
        player.getPersistentData().putInt(SOUL_REINFORCE_KEY, getSoulCount(player) + amount);
        SoulManager.ensureSoul(player);
        SoulManager.setSoul(player, Math.min(SoulManager.getMaxSoul(player), before + SOUL_PER_CONSUME * amount));
    }

    /**
     * Sets the base max health from the count alone, so calling it again is harmless. The
     * attribute is only written when it differs by more than 0.01, and current health is cut down
     * if it is now above the max.
     */
    public static void applyPhysical(ServerPlayer player) {
        if (player == null || player.getAttribute(Attributes.MAX_HEALTH) == null) {
            return;
        }
        double target = BASE_PLAYER_MAX_HEALTH + (getPhysicalCount(player) * HEALTH_PER_CONSUME);
        if (Math.abs(player.getAttribute(Attributes.MAX_HEALTH).getBaseValue() - target) > 0.01D) {
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(target);
            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }
        }
    }

    public static void handlePlayerTick(ServerPlayer player) {
        applyPhysical(player);
    }
}
