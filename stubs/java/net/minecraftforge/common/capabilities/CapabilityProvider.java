// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityProvider: the holder side of capabilities (entities extend it).
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps = new LinkedHashMap<>(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!valid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : caps.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    /**
     * Only sets a flag so that lookups return empty. Forge's invalidateCaps also invalidates the
     * LazyOptionals that the providers handed out; this stub does not.
     */
    public void invalidateCaps() {
        valid = false;
    }

    public void reviveCaps() {
        valid = true;
    }

    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            if (e.getValue() instanceof INBTSerializable<?> s) {
                tag.put(e.getKey().toString(), s.serializeNBT(null));
            }
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            String key = e.getKey().toString();
            if (e.getValue() instanceof INBTSerializable<?> s && tag.contains(key)) {
                ((INBTSerializable<Tag>) s).deserializeNBT(null, tag.get(key));
            }
        }
    }
}
