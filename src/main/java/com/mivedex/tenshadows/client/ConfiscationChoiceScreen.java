/*
 * Opens a non-pausing menu with one button per technique index from 0 to 15 whose bit is set in
 * the given mask, plus a Cancel button. The buttons sit in a column centred on the screen.
 * Pressing a technique sends its index to the server in a ConfiscationChoiceC2SPacket and closes
 * the menu. Cancel closes it without sending anything.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.network.ConfiscationChoiceC2SPacket;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.util.ConfiscationManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public class ConfiscationChoiceScreen extends Screen {
    private final int mask;

    public ConfiscationChoiceScreen(int mask) {
        super(Component.literal("Choose Technique To Remove"));
        this.mask = mask;
    }

    public static void open(int mask) {
        Minecraft.getInstance().setScreen(new ConfiscationChoiceScreen(mask));
    }

    @Override
    protected void init() {
        int count = Integer.bitCount(mask);
        // Centres the column of 24-pixel rows but never starts above y 30, which keeps it clear of
        // the title drawn at y 18. For example, 4 choices on a screen 240 high give 120 - 48 = 72.
        int startY = Math.max(30, height / 2 - (count * 24) / 2);
        // Buttons are 220 wide, so subtracting half of that centres them horizontally.
        int x = width / 2 - 110;
        int i = 0;

        for (int skill = 0; skill <= 15; skill++) {
            if ((mask & ConfiscationManager.bit(skill)) == 0) continue;
            // The loop variable is copied to a final local so the click handler below captures
            // this button's index.
            final int choice = skill;
            this.addRenderableWidget(Button.builder(
                    Component.literal(ConfiscationManager.getName(skill)),
                    b -> {
                        // When no channel is set up, nothing is sent, but the screen still closes
                        // as if a choice were made.
                        if (ModNetwork.CHANNEL != null) {
                            ModNetwork.CHANNEL.send(new ConfiscationChoiceC2SPacket(choice), PacketDistributor.SERVER.noArg());
                        }
                        Minecraft.getInstance().setScreen(null);
                    }
            ).bounds(x, startY + i * 24, 220, 20).build());
            i++;
        }

        // Cancel goes 8 pixels below the last technique row. With no matching bits, i stays 0 and
        // it lands at startY + 8.
        this.addRenderableWidget(Button.builder(
                Component.literal("Cancel"),
                b -> Minecraft.getInstance().setScreen(null)
        ).bounds(x, startY + i * 24 + 8, 220, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The order matters: the background first, then the title, then super.render, which draws
        // the buttons on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
