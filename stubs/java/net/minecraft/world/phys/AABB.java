// Stand-in for Minecraft's net.minecraft.world.phys.AABB: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    /** The unit box of a block. */
    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    /** Grown on the side each component of v points to. */
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
                maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    /** Where the segment from..to first enters this box, if it does (slab method). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double[] s = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tEnter = 0.0, tExit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (s[i] < lo[i] || s[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - s[i]) / d[i];
                double t2 = (hi[i] - s[i]) / d[i];
                tEnter = Math.max(tEnter, Math.min(t1, t2));
                tExit = Math.min(tExit, Math.max(t1, t2));
                if (tEnter > tExit) return Optional.empty();
            }
        }
        return Optional.of(from.lerp(to, tEnter));
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
