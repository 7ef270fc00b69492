// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the square the world ends at (the default size, centred on 0 0).
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    /**
     * Fixed here; Minecraft's border can be resized and moved.
     */
    private static final double HALF_SIZE = 2.9999984E7D;

    public boolean isWithinBounds(AABB box) {
        return box.maxX > -HALF_SIZE && box.minX < HALF_SIZE && box.maxZ > -HALF_SIZE && box.minZ < HALF_SIZE;
    }
}
