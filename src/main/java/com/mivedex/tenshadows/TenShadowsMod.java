package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.registry.ModCreativeTabs;
import com.mivedex.tenshadows.common.registry.ModEffects;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.registry.ModItems;
import com.mivedex.tenshadows.common.registry.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Entry point: hands the mod's registers to the mod event bus and sets up the network channel.
 * Event handlers subscribe themselves through @Mod.EventBusSubscriber.
 */
@Mod("tenshadows")
public class TenShadowsMod {

    public TenShadowsMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Each DeferredRegister has to be attached to the mod event bus here in the constructor. A
        // register that is never attached never creates its entries, and its RegistryObjects stay
        // empty.
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);

        // Sets up ModNetwork.CHANNEL. CursedTechniqueConfiscationItem checks that field for null
        // before it sends anything.
        ModNetwork.register();
    }
}
