/*
 * Beneficial yellow-tinted mob effect with no attribute modifiers of its own.
 */
package com.mivedex.tenshadows.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SuperFocusEffect extends MobEffect {

    public SuperFocusEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE9D36C);
    }
}
