// Stand-in for Anuke's Arc UI framework (not served by Maven Central): float math helpers, written from how ArcTools calls it.
package arc.math;

public final class Mathf {
    public static final float sqrt2 = (float)Math.sqrt(2);
    public static final float degRad = (float)(Math.PI / 180);
    public static final float FLOAT_ROUNDING_ERROR = 0.000001f;

    /** min is checked first, so with min > max a value above max gives max. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    public static float clamp(float value) {
        return clamp(value, 0f, 1f);
    }

    public static boolean equal(float a, float b) {
        return Math.abs(a - b) <= FLOAT_ROUNDING_ERROR;
    }

    /** Modulo that is never negative for a positive divisor. */
    public static int mod(int x, int n) {
        return ((x % n) + n) % n;
    }

    public static float len(float x, float y) {
        return (float)Math.sqrt(x * x + y * y);
    }

    public static float dst(float x1, float y1, float x2, float y2) {
        return len(x2 - x1, y2 - y1);
    }

    public static float sinDeg(float degrees) {
        return (float)Math.sin(degrees * degRad);
    }

    public static float cosDeg(float degrees) {
        return (float)Math.cos(degrees * degRad);
    }
}
