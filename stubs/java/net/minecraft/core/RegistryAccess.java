// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries a level offers; entries are looked up in ForgeRegistries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
