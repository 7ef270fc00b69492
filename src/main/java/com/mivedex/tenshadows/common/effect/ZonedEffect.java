/*
 * Beneficial cyan-tinted mob effect with no attribute modifiers of its own.
 */
package com.mivedex.tenshadows.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ZonedEffect extends MobEffect {

    public ZonedEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x18D7FF);
    }
}
