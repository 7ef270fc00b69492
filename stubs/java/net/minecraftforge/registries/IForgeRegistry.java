// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: id-to-object lookup for one kind of game object.
package net.minecraftforge.registries;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();

    void register(ResourceLocation key, V value);
}
