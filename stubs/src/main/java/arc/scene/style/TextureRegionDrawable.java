// Stand-in for Anuke's Arc UI framework (not served by Maven Central): texture region drawable, written from how ArcTools calls it.
package arc.scene.style;

import arc.graphics.Color;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.TextureRegion;

/** Draws its region stretched over the box (tint kept for the renderer that is not there); minimum size = region size. */
public class TextureRegionDrawable extends BaseDrawable {
    private final TextureRegion region;
    public final Color tint = new Color(1f, 1f, 1f, 1f);

    public TextureRegionDrawable(TextureRegion region) {
        this.region = region;
        setMinWidth(region.width);
        setMinHeight(region.height);
    }

    @Override
    public void draw(float x, float y, float width, float height) {
        Draw.rect(region, x, y, width, height);
    }

    /** A copy of this drawable drawn with the given tint. */
    public TextureRegionDrawable tint(Color color) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        drawable.setPadding(getTopHeight(), getLeftWidth(), getBottomHeight(), getRightWidth());
        drawable.setMinWidth(getMinWidth());
        drawable.setMinHeight(getMinHeight());
        drawable.tint.set(color);
        return drawable;
    }
}
