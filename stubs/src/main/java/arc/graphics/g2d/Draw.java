// Stand-in for Anuke's Arc UI framework (not served by Maven Central): batch drawing state. Nothing is rendered;
// the color and transform are kept so callers read back what they set.
package arc.graphics.g2d;

import arc.graphics.Color;
import arc.graphics.Texture;
import arc.math.Mat;

public final class Draw {
    private static final Color color = new Color(1f, 1f, 1f, 1f);
    private static final Mat transform = new Mat();

    public static void color(Color c) {
        color.set(c);
    }

    public static void color(Color c, float alpha) {
        color.set(c).a(alpha);
    }

    /** Packed RGBA8888, red in the highest byte. */
    public static void color(int rgba8888) {
        color.set(rgba8888);
    }

    public static void color() {
        color.set(Color.white);
    }

    public static void alpha(float alpha) {
        color.a(alpha);
    }

    public static float getColorPacked() {
        return color.toFloatBits();
    }

    public static Mat trans() {
        return transform;
    }

    public static void trans(Mat mat) {
        transform.set(mat);
    }

    public static TextureRegion wrap(Texture texture) {
        return new TextureRegion(texture);
    }

    public static void rect(TextureRegion region, float x, float y, float width, float height) {
    }
}
