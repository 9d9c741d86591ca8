// Stand-in for Anuke's Arc UI framework (not served by Maven Central): texture region (size only, nothing is rendered), written from how ArcTools calls it.
package arc.graphics.g2d;

import arc.graphics.Texture;

public class TextureRegion {
    public int width, height;

    public TextureRegion(Texture texture) {
        width = texture.width;
        height = texture.height;
    }
}
