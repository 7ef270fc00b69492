// Stand-in for Minecraft's net.minecraft.util.Mth: the math helpers in use.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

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

    public static float sin(float a) {
        return (float) Math.sin(a);
    }

    public static float cos(float a) {
        return (float) Math.cos(a);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double clamp(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    /** The angle in degrees brought into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
