// Stand-in for Anuke's Arc UI framework (not served by Maven Central): texture handle (no pixels, nothing is rendered), written from how ArcTools calls it.
package arc.graphics;

public class Texture {
    public final int width, height;

    public Texture(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
