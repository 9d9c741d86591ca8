// Stand-in for Anuke's Arc UI framework (not served by Maven Central): progress bar, written from how ArcTools calls it.
package arc.scene.ui;

import arc.scene.Element;
import arc.scene.event.ChangeListener.ChangeEvent;
import arc.scene.style.Drawable;

/** A value between min and max, rounded to the step; each change fires a ChangeEvent (cancelling it restores the old value). */
public class ProgressBar extends Element {
    protected ProgressBarStyle style;
    protected float min, max, stepSize, value;
    protected final boolean vertical;

    public ProgressBar(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        this.min = min;
        this.max = max;
        this.stepSize = stepSize;
        this.vertical = vertical;
        this.style = style;
        value = min;
        setSize(getPrefWidth(), getPrefHeight());
    }

    public boolean setValue(float value) {
        value = Math.max(min, Math.min(max, stepSize > 0 ? Math.round((value - min) / stepSize) * stepSize + min : value));
        float old = this.value;
        if (value == old) return false;
        this.value = value;
        if (fire(new ChangeEvent())) {
            this.value = old;
            return false;
        }
        return true;
    }

    public float getValue() {
        return value;
    }

    public void setStyle(ProgressBarStyle style) {
        this.style = style;
        invalidateHierarchy();
    }

    public ProgressBarStyle getStyle() {
        return style;
    }

    private float knobSize(boolean alongBar) {
        Drawable knob = style.knob;
        return knob == null ? 0f : vertical == alongBar ? knob.getMinHeight() : knob.getMinWidth();
    }

    @Override
    public float getPrefWidth() {
        if (!vertical) return 140f;
        return Math.max(knobSize(false), style.background == null ? 0 : style.background.getMinWidth());
    }

    @Override
    public float getPrefHeight() {
        if (vertical) return 140f;
        return Math.max(knobSize(false), style.background == null ? 0 : style.background.getMinHeight());
    }

    /** Sets the value from a local position along the bar; the knob's center follows the pointer. */
    protected void valueAt(float x, float y) {
        float knob = knobSize(true), length = (vertical ? height : width) - knob;
        float at = (vertical ? y : x) - knob / 2f;
        setValue(min + (max - min) * (length <= 0 ? 0f : Math.max(0f, Math.min(1f, at / length))));
    }

    public static class ProgressBarStyle {
        public Drawable background, knob;
    }
}
