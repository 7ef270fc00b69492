// Stand-in for Forge's net.minecraftforge.client.event.ComputeFovModifierEvent: lets mods replace the player's FOV modifier.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class ComputeFovModifierEvent extends Event {
    private final float fovModifier;
    private float newFovModifier;

    /**
     * The player is not kept, unlike Forge's event, which returns it from getPlayer.
     */
    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.fovModifier = fovModifier;
        this.newFovModifier = fovModifier;
    }

    public float getFovModifier() {
        return fovModifier;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float newFovModifier) {
        this.newFovModifier = newFovModifier;
    }
}
