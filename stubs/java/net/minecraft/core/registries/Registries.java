// Stand-in for Minecraft's net.minecraft.core.registries.Registries: the registry keys in use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/**
 * Only two keys here; Minecraft's Registries declares one for every registry.
 */
public final class Registries {
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));

    private Registries() {
    }
}
