/*
 * Exposes super focus constants and reports whether an entity currently has the super focus
 * effect. It returns false for a null entity or when the effect's registry holder is absent.
 */
package com.mivedex.tenshadows.common.util;

import com.mivedex.tenshadows.common.registry.ModEffects;

import net.minecraft.world.entity.LivingEntity;

public class SuperFocusManager {
    public static final int DURATION_TICKS = 2400;
    public static final double BLACK_FLASH_CHANCE = 0.15D;

    public static boolean hasSuperFocus(LivingEntity entity) {
        return entity != null
                && ModEffects.SUPER_FOCUS.getHolder().isPresent()
                && entity.hasEffect(ModEffects.SUPER_FOCUS.getHolder().get());
    }
}
