// Stand-in for Anuke's Arc UI framework (not served by Maven Central): image, written from how ArcTools calls it.
package arc.scene.ui;

import arc.scene.Element;
import arc.scene.style.Drawable;

/** Shows a drawable, scaled into its bounds by the scaling and centered. */
public class Image extends Element {
    protected Drawable drawable;
    protected Scaling scaling = Scaling.stretch;
    protected float imageX, imageY, imageWidth, imageHeight;

    public Image() {
        this((Drawable) null);
    }

    public Image(Drawable drawable) {
        setDrawable(drawable);
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setDrawable(Drawable drawable) {
        if (this.drawable == drawable) return;
        if (drawable == null || this.drawable == null || drawable.getMinWidth() != getPrefWidth() || drawable.getMinHeight() != getPrefHeight()) invalidateHierarchy();
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setScaling(Scaling scaling) {
        this.scaling = scaling;
        invalidate();
    }

    @Override
    public void layout() {
        if (drawable == null) return;
        float w = drawable.getMinWidth(), h = drawable.getMinHeight();
        if (scaling == Scaling.stretch || w == 0 || h == 0) {
            w = width;
            h = height;
        } else {
            float s = Math.min(width / w, height / h);
            w *= s;
            h *= s;
        }
        imageWidth = w;
        imageHeight = h;
        imageX = (width - w) / 2f;
        imageY = (height - h) / 2f;
    }

    @Override
    public void draw() {
        if (drawable != null) drawable.draw(x + imageX, y + imageY, imageWidth, imageHeight);
    }

    @Override
    public float getPrefWidth() {
        return drawable == null ? 0 : drawable.getMinWidth();
    }

    @Override
    public float getPrefHeight() {
        return drawable == null ? 0 : drawable.getMinHeight();
    }

    /** stretch fills the bounds; fit keeps the aspect ratio inside them. */
    public enum Scaling {
        stretch, fit
    }
}
