// Stand-in for Minecraft's net.minecraft.util.Mth: the math helpers in use.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }
}
