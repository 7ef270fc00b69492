// Stand-in for Minecraft's net.minecraft.client.Options: the movement key mappings, every registered mapping, and hideGui.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    /**
     * Only four movement keys here; Minecraft's array holds every key mapping.
     */
    public KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight};
    public boolean hideGui;
}
