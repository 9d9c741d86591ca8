// Stand-in for Anuke's Arc UI framework (not served by Maven Central): scroll pane, written from how ArcTools calls it.
package arc.scene.ui;

import arc.input.KeyCode;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.style.Drawable;
import com.github.renvevik.arc.ui.ArcStyles;

/**
 * Shows a part of one widget. amountX/amountY are the scroll offsets (amountY 0 shows the top);
 * the visual offsets follow them smoothly. The mouse wheel scrolls, and with flick scrolling a
 * drag on the pane scrolls too (past the ends when overscroll is on, springing back after).
 */
public class ScrollPane extends Group {
    private static final float overscrollDistance = 50f, dragThreshold = 10f;
    protected ScrollPaneStyle style;
    protected Element widget;
    protected float amountX, amountY, visualAmountX, visualAmountY, maxX, maxY, areaWidth, areaHeight;
    protected boolean scrollX, scrollY, disableX, disableY, fadeScrollBars = true, overscrollX = true, overscrollY = true,
            flickScroll = true, cancelTouchFocus = true, panning;

    public ScrollPane(Element widget) {
        this(widget, ArcStyles.scrollPane);
    }

    public ScrollPane(Element widget, ScrollPaneStyle style) {
        this.style = style;
        setWidget(widget);
        addListener(new InputListener() {
            private int pointer = -1;
            private float startX, startY, lastX, lastY;

            // A press on a scroll bar is handled like any other press here, unlike Arc, where
            // dragging a scroll bar knob moves the pane.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (!flickScroll || this.pointer != -1) return false;
                this.pointer = pointer;
                startX = lastX = x;
                startY = lastY = y;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != this.pointer) return;
                if (!panning) {
                    if (!(scrollX && Math.abs(x - startX) > dragThreshold || scrollY && Math.abs(y - startY) > dragThreshold)) return;
                    panning = true;
                    if (cancelTouchFocus && getScene() != null) getScene().cancelTouchFocusExcept(this, ScrollPane.this);
                }
                if (scrollX) amountX = clampOver(amountX - (x - lastX), maxX, overscrollX);
                if (scrollY) amountY = clampOver(amountY + (y - lastY), maxY, overscrollY);
                lastX = x;
                lastY = y;
                updateVisualScroll();
            }

            // Releasing only ends the drag, and the pane keeps no fling velocity, unlike Arc,
            // which keeps scrolling for a short time after a flick.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (pointer != this.pointer) return;
                this.pointer = -1;
                panning = false;
            }

            @Override
            public boolean scrolled(InputEvent event, float x, float y, float wheelX, float wheelY) {
                validate();
                if (scrollY) amountY = clamp(amountY + wheelY * wheelStep(areaHeight, maxY), maxY);
                else if (scrollX) amountX = clamp(amountX + (wheelX != 0 ? wheelX : wheelY) * wheelStep(areaWidth, maxX), maxX);
                else return false;
                event.stop();
                return true;
            }
        });
        setSize(150f, 150f);
    }

    private static float wheelStep(float area, float max) {
        return Math.min(area, Math.max(area * 0.9f, max * 0.1f) / 4f);
    }

    private static float clamp(float amount, float max) {
        return Math.max(0f, Math.min(max, amount));
    }

    private static float clampOver(float amount, float max, boolean over) {
        return over ? Math.max(-overscrollDistance, Math.min(max + overscrollDistance, amount)) : clamp(amount, max);
    }

    /** Visual offsets move toward the scroll offsets; after a drag, overscroll springs back. */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (!panning) {
            amountX = approach(amountX, clamp(amountX, maxX), delta);
            amountY = approach(amountY, clamp(amountY, maxY), delta);
        }
        visualAmountX = approach(visualAmountX, amountX, delta);
        visualAmountY = approach(visualAmountY, amountY, delta);
        updateWidgetPosition();
    }

    private static float approach(float value, float target, float delta) {
        float diff = target - value;
        return Math.abs(diff) < 0.5f ? target : value + diff * Math.min(1f, delta * 12f);
    }

    private float barWidth() {
        return style.vScrollKnob == null ? 0 : style.vScrollKnob.getMinWidth();
    }

    private float barHeight() {
        return style.hScrollKnob == null ? 0 : style.hScrollKnob.getMinHeight();
    }

    @Override
    public void layout() {
        Drawable bg = style.background;
        areaWidth = width - (bg == null ? 0 : bg.getLeftWidth() + bg.getRightWidth());
        areaHeight = height - (bg == null ? 0 : bg.getTopHeight() + bg.getBottomHeight());
        if (widget == null) return;
        float w = widget.getPrefWidth(), h = widget.getPrefHeight();
        scrollX = !disableX && w > areaWidth;
        scrollY = !disableY && h > areaHeight;
        if (!fadeScrollBars) {
            // Shown bars take room from the area, which can make the other axis scroll as well.
            if (scrollY) areaWidth -= barWidth();
            if (!scrollX && !disableX && w > areaWidth) scrollX = true;
            if (scrollX) {
                areaHeight -= barHeight();
                if (!scrollY && !disableY && h > areaHeight) {
                    scrollY = true;
                    areaWidth -= barWidth();
                }
            }
        }
        w = disableX ? areaWidth : Math.max(areaWidth, w);
        h = disableY ? areaHeight : Math.max(areaHeight, h);
        maxX = w - areaWidth;
        maxY = h - areaHeight;
        if (!panning) {
            amountX = clamp(amountX, maxX);
            amountY = clamp(amountY, maxY);
        }
        widget.setSize(w, h);
        widget.validate();
        updateWidgetPosition();
    }

    private void updateWidgetPosition() {
        if (widget == null) return;
        Drawable bg = style.background;
        float left = bg == null ? 0 : bg.getLeftWidth(), bottom = bg == null ? 0 : bg.getBottomHeight();
        if (!fadeScrollBars && scrollX) bottom += barHeight();
        widget.setPosition(left - (scrollX ? visualAmountX : 0), bottom - maxY + (scrollY ? visualAmountY : 0));
    }

    /** Only the pane's own bounds take input. */
    @Override
    public Element hit(float x, float y, boolean touchable) {
        if (x < 0 || x >= width || y < 0 || y >= height) return null;
        return super.hit(x, y, touchable);
    }

    /**
     * Only the background and the children are drawn, with no clipping to the scroll area and no
     * scroll bar knobs, unlike Arc, which clips the widget to the area and draws the knobs from
     * the style.
     */
    @Override
    public void draw() {
        if (style.background != null) style.background.draw(x, y, width, height);
        super.draw();
    }

    /** Scrolls so the rectangle (in widget coordinates) is visible, or centered on the given axes. */
    public void scrollTo(float x, float y, float width, float height, boolean centerHorizontal, boolean centerVertical) {
        validate();
        float left = amountX, bottom = maxY - amountY;
        if (centerHorizontal) left = x + width / 2f - areaWidth / 2f;
        else {
            if (x + width > left + areaWidth) left = x + width - areaWidth;
            if (x < left) left = x;
        }
        if (centerVertical) bottom = y + height / 2f - areaHeight / 2f;
        else {
            if (y + height > bottom + areaHeight) bottom = y + height - areaHeight;
            if (y < bottom) bottom = y;
        }
        amountX = clamp(left, maxX);
        amountY = clamp(maxY - bottom, maxY);
    }

    /** Puts the visual offsets at the scroll offsets right away. */
    public void updateVisualScroll() {
        visualAmountX = amountX;
        visualAmountY = amountY;
        updateWidgetPosition();
    }

    public float getVisualScrollY() {
        return visualAmountY;
    }

    public boolean isScrollX() {
        return scrollX;
    }

    public boolean isScrollY() {
        return scrollY;
    }

    public void setWidget(Element widget) {
        if (this.widget != null) removeChild(this.widget);
        this.widget = widget;
        if (widget != null) addChild(widget);
    }

    public void setScrollingDisabled(boolean x, boolean y) {
        disableX = x;
        disableY = y;
        invalidate();
    }

    public void setScrollingDisabledY(boolean y) {
        setScrollingDisabled(disableX, y);
    }

    /** Fading bars are drawn over the content; bars that do not fade take room from it. */
    public void setFadeScrollBars(boolean fadeScrollBars) {
        this.fadeScrollBars = fadeScrollBars;
        invalidate();
    }

    public void setOverscroll(boolean x, boolean y) {
        overscrollX = x;
        overscrollY = y;
    }

    public void setFlickScroll(boolean flickScroll) {
        this.flickScroll = flickScroll;
    }

    /** Whether a drag that starts scrolling takes the press away from the widgets under it. */
    public void setCancelTouchFocus(boolean cancelTouchFocus) {
        this.cancelTouchFocus = cancelTouchFocus;
    }

    public void setStyle(ScrollPaneStyle style) {
        this.style = style;
        invalidateHierarchy();
    }

    public ScrollPaneStyle getStyle() {
        return style;
    }

    @Override
    public float getPrefWidth() {
        Drawable bg = style.background;
        float width = widget == null ? 0 : widget.getPrefWidth();
        if (!fadeScrollBars && scrollY) width += barWidth();
        return width + (bg == null ? 0 : bg.getLeftWidth() + bg.getRightWidth());
    }

    @Override
    public float getPrefHeight() {
        Drawable bg = style.background;
        float height = widget == null ? 0 : widget.getPrefHeight();
        if (!fadeScrollBars && scrollX) height += barHeight();
        return height + (bg == null ? 0 : bg.getTopHeight() + bg.getBottomHeight());
    }

    @Override
    public float getMinWidth() {
        return 0f;
    }

    @Override
    public float getMinHeight() {
        return 0f;
    }

    public static class ScrollPaneStyle {
        public Drawable background, hScrollKnob, vScrollKnob;
    }
}
