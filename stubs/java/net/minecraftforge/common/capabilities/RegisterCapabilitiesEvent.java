// Stand-in for Forge's net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent: mod-bus event that registers capability types.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;
import standin.Log;

public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.byName(type.getName()).markRegistered();
        Log.event("capability " + type.getName() + " registered");
    }
}
