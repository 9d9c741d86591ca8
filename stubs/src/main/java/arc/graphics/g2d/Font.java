// Stand-in for Anuke's Arc UI framework (not served by Maven Central): bitmap font, written from how ArcTools calls it.
// Every glyph has the same advance and every line the same height; drawing does nothing (no renderer).
package arc.graphics.g2d;

import arc.graphics.Color;

public class Font {
    private final FontData data = new FontData();
    private final Color color = new Color(Color.white);

    public FontData getData() {
        return data;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public float getLineHeight() {
        return data.lineHeight * data.scaleY;
    }

    /** Horizontal advance of one character at the current scale. */
    public float advance() {
        return data.advance * data.scaleX;
    }

    /** Printable ASCII and Latin-1 characters have glyphs. */
    public boolean hasGlyph(char c) {
        return c >= ' ' && c < 127 || c >= 160 && c < 256;
    }

    public void draw(CharSequence text, float x, float y) {
    }

    public void draw(CharSequence text, float x, float y, int align) {
    }

    public void draw(CharSequence text, float x, float y, int start, int end, float targetWidth, int align, boolean wrap) {
    }

    public void draw(String text, float x, float y, Color color, float scale, boolean integer, int align) {
    }

    public static class FontData {
        public float scaleX = 1f, scaleY = 1f, advance = 10f, lineHeight = 20f;
        public boolean markupEnabled = true;
    }
}
