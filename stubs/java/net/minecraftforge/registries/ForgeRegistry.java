// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: a registry kept as an insertion-ordered map.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    public V getValue(ResourceLocation key) {
        // Unknown keys give null here; Forge's defaulted item registry gives air instead.
        return byKey.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        }
        byKey.put(key, value);
        keys.put(value, key);
    }

    @Override
    public String toString() {
        return name;
    }
}
