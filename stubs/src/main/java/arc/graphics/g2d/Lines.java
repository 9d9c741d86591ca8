// Stand-in for Anuke's Arc UI framework (not served by Maven Central): line drawing. Nothing is rendered; the stroke
// is kept so callers read back what they set.
package arc.graphics.g2d;

public final class Lines {
    private static float stroke = 1f;

    public static void stroke(float width) {
        stroke = width;
    }

    public static float getStroke() {
        return stroke;
    }

    public static void rect(float x, float y, float width, float height) {
    }

    public static void circle(float x, float y, float radius) {
    }

    public static void dashLine(float x1, float y1, float x2, float y2, int segments) {
    }
}
