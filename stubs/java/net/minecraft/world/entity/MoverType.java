// Stand-in for Minecraft's net.minecraft.world.entity.MoverType: what caused a move.
package net.minecraft.world.entity;

public enum MoverType {
    /**
     * Only SELF; Minecraft also has PLAYER, PISTON and shulker movers.
     */
    SELF
}
