// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text in GUI pixels (formatting codes take no room).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || Character.digit(code, 16) >= 0) {
                    bold = false;
                }
                continue;
            }
            width += advance(c) + (bold ? 1 : 0);
        }
        return width;
    }

    private static int advance(char c) {
        if ("!',.:;i|".indexOf(c) >= 0) return 2;
        if ("`l".indexOf(c) >= 0) return 3;
        if (" It[]".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        return 6;
    }

    /** The text without its formatting codes, as it reads on screen. */
    public static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
