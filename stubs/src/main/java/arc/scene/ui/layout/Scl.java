// Stand-in for Anuke's Arc UI framework (not served by Maven Central): UI scale, written from how ArcTools calls it.
package arc.scene.ui.layout;

/** The UI scale factor (1 by default); cell sizes, pads and margins are multiplied by it when set. */
public final class Scl {
    private static float scale = 1f;

    private Scl() {
    }

    public static float scl() {
        return scale;
    }

    public static float scl(float value) {
        return value * scale;
    }

    /** Sets the scale (the host does this, then fires Trigger.scaleChanged). */
    public static void setProduct(float product) {
        scale = product;
    }
}
