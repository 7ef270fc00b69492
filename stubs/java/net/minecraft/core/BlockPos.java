// Stand-in for Minecraft's net.minecraft.core.BlockPos: integer block coordinates.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    /** Every position in the box spanned by the two corners, x fastest, then z, then y. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Builds a full list of fresh positions; Minecraft's iterates lazily and reuses one
        // mutable position, so callers there must copy each with immutable().
        List<BlockPos> out = new ArrayList<>();
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    out.add(new BlockPos(x, y, z));
                }
            }
        }
        return out;
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // Plain "x y z", unlike Minecraft's BlockPos{x=…, y=…, z=…} form.
        return x + " " + y + " " + z;
    }
}
