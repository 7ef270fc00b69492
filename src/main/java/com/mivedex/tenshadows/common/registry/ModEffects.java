/*
 * Registers three status effects under the tenshadows namespace through one DeferredRegister. Each
 * is built by its class's no-argument constructor when the registry fires. Other code reaches the
 * instances through these RegistryObject fields, and calling get() on one before registration
 * fails.
 */
package com.mivedex.tenshadows.common.registry;

import com.mivedex.tenshadows.common.effect.SugarRushEffect;
import com.mivedex.tenshadows.common.effect.SuperFocusEffect;
import com.mivedex.tenshadows.common.effect.ZonedEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tenshadows");

    public static final RegistryObject<MobEffect> SUGAR_RUSH =
            MOB_EFFECTS.register("sugar_rush", SugarRushEffect::new);

    public static final RegistryObject<MobEffect> ZONED =
            MOB_EFFECTS.register("zoned", ZonedEffect::new);

    public static final RegistryObject<MobEffect> SUPER_FOCUS =
            MOB_EFFECTS.register("super_focus", SuperFocusEffect::new);
}
