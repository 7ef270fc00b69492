// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: a reference to an entry filled in when its registry event runs.
package net.minecraftforge.registries;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    void set(T value) {
        this.value = value;
    }

    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public Optional<Holder<T>> getHolder() {
        // Forge returns a registry reference holder, not direct.
        return value == null ? Optional.empty() : Optional.of(Holder.direct(value));
    }

    public ResourceLocation getId() {
        return id;
    }
}
