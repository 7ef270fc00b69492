// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw: the HUD's named layers, drawn in the order they were added.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    private final Map<ResourceLocation, Layer> layers = new LinkedHashMap<>();

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        layers.put(id, layer);
        return this;
    }

    /**
     * Layers draw with no depth step between them, unlike Minecraft's LayeredDraw, which moves the
     * pose forward after each layer.
     */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers.values()) {
            layer.render(graphics, deltaTracker);
        }
    }

    public int size() {
        return layers.size();
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
