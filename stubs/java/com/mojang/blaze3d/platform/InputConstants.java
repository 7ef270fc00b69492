// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: the kinds of input a key mapping can bind.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Only KEYSYM here; Minecraft also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
