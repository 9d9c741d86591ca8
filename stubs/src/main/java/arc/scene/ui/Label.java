// Stand-in for Anuke's Arc UI framework (not served by Maven Central): text label, written from how ArcTools calls it.
package arc.scene.ui;

import arc.func.Prov;
import arc.graphics.Color;
import arc.graphics.g2d.Font;
import arc.graphics.g2d.GlyphLayout;
import arc.scene.Element;
import arc.util.Align;
import com.github.renvevik.arc.ui.ArcStyles;

public class Label extends Element {
    protected LabelStyle style;
    /** layout holds the text as fitted to the current width; prefSizeLayout measures the preferred size. */
    protected final GlyphLayout layout = new GlyphLayout(), prefSizeLayout = new GlyphLayout();
    protected final StringBuilder text = new StringBuilder();
    protected boolean wrap;
    protected String ellipsis;
    protected int labelAlign = Align.left, lineAlign = Align.left;
    protected float fontScaleX = 1f, fontScaleY = 1f;
    private Prov<CharSequence> prov;
    private float lastWrappedHeight;

    public Label(CharSequence text) {
        this(text, ArcStyles.label);
    }

    public Label(Prov<CharSequence> prov) {
        this(prov.get());
        this.prov = prov;
    }

    public Label(CharSequence text, LabelStyle style) {
        this.style = style;
        setText(text);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void act(float delta) {
        if (prov != null) setText(prov.get());
        super.act(delta);
    }

    public void setText(CharSequence newText) {
        if (newText == null) newText = "";
        if (text.toString().contentEquals(newText)) return;
        text.setLength(0);
        text.append(newText);
        invalidateHierarchy();
    }

    public StringBuilder getText() {
        return text;
    }

    public void setStyle(LabelStyle style) {
        this.style = style;
        invalidateHierarchy();
    }

    public LabelStyle getStyle() {
        return style;
    }

    public void setWrap(boolean wrap) {
        setWrap(wrap, true);
    }

    /** With words, lines break at spaces; without, anywhere. */
    public void setWrap(boolean wrap, boolean words) {
        this.wrap = wrap;
        layout.wordWrap = prefSizeLayout.wordWrap = words;
        invalidateHierarchy();
    }

    /** Cuts a line that does not fit the width and ends it with "...". */
    public void setEllipsis(boolean ellipsis) {
        this.ellipsis = ellipsis ? "..." : null;
        invalidateHierarchy();
    }

    public void setAlignment(int align) {
        setAlignment(align, align);
    }

    public void setAlignment(int labelAlign, int lineAlign) {
        this.labelAlign = labelAlign;
        this.lineAlign = (lineAlign & Align.left) != 0 ? Align.left : (lineAlign & Align.right) != 0 ? Align.right : Align.center;
        invalidate();
    }

    public int getLabelAlign() {
        return labelAlign;
    }

    public int getLineAlign() {
        return lineAlign;
    }

    public void setFontScale(float scale) {
        setFontScale(scale, scale);
    }

    public void setFontScale(float scaleX, float scaleY) {
        fontScaleX = scaleX;
        fontScaleY = scaleY;
        invalidateHierarchy();
    }

    public float getFontScaleX() {
        return fontScaleX;
    }

    public float getFontScaleY() {
        return fontScaleY;
    }

    /** Measures the text with the font scaled by the font scale; wrapping and the ellipsis use targetWidth. */
    private void measure(GlyphLayout into, float targetWidth, boolean fit) {
        Font.FontData data = style.font.getData();
        float sx = data.scaleX, sy = data.scaleY;
        data.scaleX *= fontScaleX;
        data.scaleY *= fontScaleY;
        into.setText(style.font, text, targetWidth, wrap && fit, fit ? ellipsis : null);
        data.scaleX = sx;
        data.scaleY = sy;
    }

    /** A wrapped label's height depends on its width, so a new width that changes it asks the parents for another layout. */
    @Override
    public void layout() {
        measure(layout, width, true);
        if (wrap && layout.height != lastWrappedHeight) {
            lastWrappedHeight = layout.height;
            invalidateHierarchy();
        }
    }

    /** Wrapped text asks for no width of its own; it takes what the layout gives it. */
    @Override
    public float getPrefWidth() {
        if (wrap) return 0f;
        measure(prefSizeLayout, 0f, false);
        return prefSizeLayout.width;
    }

    @Override
    public float getPrefHeight() {
        measure(prefSizeLayout, wrap ? width : 0f, wrap);
        return prefSizeLayout.height;
    }

    public static class LabelStyle {
        public Font font;
        public Color fontColor;

        public LabelStyle(Font font, Color fontColor) {
            this.font = font;
            this.fontColor = fontColor;
        }
    }
}
