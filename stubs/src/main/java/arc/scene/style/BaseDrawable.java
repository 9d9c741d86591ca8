// Stand-in for Anuke's Arc UI framework (not served by Maven Central): base drawable, written from how ArcTools calls it.
package arc.scene.style;

/** Draws nothing; holds padding, minimum size and a name. */
public class BaseDrawable implements Drawable {
    private String name;
    private float leftWidth, rightWidth, topHeight, bottomHeight, minWidth, minHeight;

    @Override
    public void draw(float x, float y, float width, float height) {
    }

    @Override
    public void draw(float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        draw(x, y, width, height);
    }

    @Override
    public float getLeftWidth() {
        return leftWidth;
    }

    @Override
    public float getRightWidth() {
        return rightWidth;
    }

    @Override
    public float getTopHeight() {
        return topHeight;
    }

    @Override
    public float getBottomHeight() {
        return bottomHeight;
    }

    /** Sets the four inner paddings. */
    public void setPadding(float top, float left, float bottom, float right) {
        topHeight = top;
        leftWidth = left;
        bottomHeight = bottom;
        rightWidth = right;
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    @Override
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name == null ? getClass().getSimpleName() : name;
    }
}
