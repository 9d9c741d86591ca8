// Stand-in for Anuke's Arc UI framework (not served by Maven Central): filled shapes. Nothing is rendered, so they do nothing.
package arc.graphics.g2d;

public final class Fill {
    public static void crect(float x, float y, float width, float height) {
    }

    public static void quad(float x1, float y1, float c1, float x2, float y2, float c2, float x3, float y3, float c3, float x4, float y4, float c4) {
    }

    public static void tri(float x1, float y1, float x2, float y2, float x3, float y3) {
    }

    public static void circle(float x, float y, float radius) {
    }
}
