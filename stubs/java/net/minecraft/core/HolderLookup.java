// Stand-in for Minecraft's net.minecraft.core.HolderLookup: the registries handed to (de)serialisers.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
