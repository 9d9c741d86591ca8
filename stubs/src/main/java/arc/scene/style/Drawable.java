// Stand-in for Anuke's Arc UI framework (not served by Maven Central): drawable, written from how ArcTools calls it.
package arc.scene.style;

/** Something drawn into a box, with inner padding (left/right/top/bottom) and a minimum size. */
public interface Drawable {
    void draw(float x, float y, float width, float height);

    void draw(float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation);

    float getLeftWidth();

    float getRightWidth();

    float getTopHeight();

    float getBottomHeight();

    float getMinWidth();

    float getMinHeight();

    void setMinWidth(float minWidth);

    void setMinHeight(float minHeight);
}
