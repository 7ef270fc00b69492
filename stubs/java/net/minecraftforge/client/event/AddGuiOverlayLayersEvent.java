// Stand-in for Forge's net.minecraftforge.client.event.AddGuiOverlayLayersEvent: lets mods add HUD layers.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraftforge.eventbus.api.Event;

public class AddGuiOverlayLayersEvent extends Event {
    private final LayeredDraw layeredDraw;

    public AddGuiOverlayLayersEvent(LayeredDraw layeredDraw) {
        this.layeredDraw = layeredDraw;
    }

    public LayeredDraw getLayeredDraw() {
        return layeredDraw;
    }
}
