// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a titled screen that builds its buttons in init and draws them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and (re)builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        buttons.add(widget);
        return widget;
    }

    public List<Button> children() {
        return List.copyOf(buttons);
    }

    public Component getTitle() {
        return title;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill here, where Minecraft draws a gradient or blurred menu background.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * Draws only the buttons; Minecraft's Screen.render calls renderBackground first, so here it
     * must be called separately.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button button : buttons) {
            button.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void removed() {
    }
}
