// Stand-in for Minecraft's net.minecraft.world.InteractionResult: how an interaction went.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;
}
