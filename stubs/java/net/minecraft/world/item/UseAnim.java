// Stand-in for Minecraft's net.minecraft.world.item.UseAnim: how a held use looks.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, DRINK
}
