/*
 * Beneficial pink-tinted mob effect that raises movement speed through an attribute modifier
 * registered under its own id.
 */
package com.mivedex.tenshadows.common.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SugarRushEffect extends MobEffect {

    public SugarRushEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFB3D9);
        // ADD_MULTIPLIED_TOTAL with 0.5 multiplies the final speed by 1.5, so a total of 0.1
        // becomes 0.15.
        addAttributeModifier(
            Attributes.MOVEMENT_SPEED,
            ResourceLocation.fromNamespaceAndPath("tenshadows", "sugar_rush_speed"),
            0.5D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }
}
