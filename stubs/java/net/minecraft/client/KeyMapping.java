// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding with a queue of clicks and a held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private int clickCount;
    private boolean down;

    /**
     * Type and category are dropped here; Minecraft's mapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = keyCode;
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Takes one queued click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Queues one click, as a key press does. */
    public void click() {
        clickCount++;
    }

    public String getName() {
        return name;
    }

    /** The GLFW key code this mapping is bound to by default. */
    public int getDefaultKeyCode() {
        return defaultKey;
    }
}
