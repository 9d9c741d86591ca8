// Stand-in for Anuke's Arc UI framework (not served by Maven Central): text measurement, written from how ArcTools calls it.
package arc.graphics.g2d;

import arc.struct.Seq;

public class GlyphLayout {
    public float width, height;
    public boolean ignoreMarkup;
    /** Whether wrapping breaks lines at spaces (else anywhere). */
    public boolean wordWrap = true;

    public void setText(Font font, CharSequence text) {
        setText(font, text, 0f, false, null);
    }

    /** With a positive targetWidth: wraps when wrap is set, else ends a line that is too wide in truncate when given. */
    public void setText(Font font, CharSequence text, float targetWidth, boolean wrap, String truncate) {
        String str = text == null ? "" : text.toString();
        if (font.getData().markupEnabled && !ignoreMarkup) str = stripMarkup(str);
        float advance = font.advance();
        if (targetWidth <= 0f) {
            wrap = false;
            truncate = null;
        }
        int max = wrap || truncate != null ? Math.max(1, (int) (targetWidth / advance + 0.001f)) : Integer.MAX_VALUE;
        Seq<String> lines = new Seq<>();
        for (String line : str.split("\n", -1)) {
            while (wrap && line.length() > max) {
                int cut = wordWrap ? line.lastIndexOf(' ', max) : -1;
                if (cut <= 0) cut = max;
                lines.add(line.substring(0, cut));
                line = line.substring(cut).stripLeading();
            }
            if (!wrap && truncate != null && line.length() > max) line = line.substring(0, Math.max(0, max - truncate.length())) + truncate;
            lines.add(line);
        }
        int longest = 0;
        for (String line : lines) longest = Math.max(longest, line.length());
        width = longest * advance;
        height = lines.size * font.getLineHeight();
    }

    /** Removes color tags such as [red], [#ff0000] and [], and turns the escape [[ into [. */
    private static String stripMarkup(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '[') {
                    out.append('[');
                    i++;
                    continue;
                }
                int end = text.indexOf(']', i);
                if (end > 0 && text.substring(i + 1, end).matches("[#\\w]*")) {
                    i = end;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
