// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityManager: one Capability object per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> BY_NAME = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) byName(token.getType());
    }

    static Capability<?> byName(String name) {
        return BY_NAME.computeIfAbsent(name, Capability::new);
    }
}
