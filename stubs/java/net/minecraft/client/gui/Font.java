// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text in GUI pixels (formatting codes take no room).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character on screen is this many GUI pixels wide. */
    private static final int CHAR_WIDTH = 6;

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        // Every character counts as 6 pixels, where Minecraft adds up each glyph's own width.
        return plain(text).length() * CHAR_WIDTH;
    }

    /** The text without its formatting codes, as it reads on screen. */
    public static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
