// Stand-in for Anuke's Arc UI framework (not served by Maven Central): multi-line text field, written from how ArcTools calls it.
package arc.scene.ui;

import arc.graphics.g2d.Font;
import arc.input.KeyCode;
import arc.scene.style.Drawable;
import arc.struct.Seq;

/** Enter inserts a line break; lines wrap at the width; up/down move between display lines. */
public class TextArea extends TextField {
    /** Start and end index of each display line, so line n spans linesBreak[2n] to linesBreak[2n + 1]. */
    protected final Seq<Integer> linesBreak = new Seq<>();
    protected int cursorLine, firstLineShowing, linesShowing;
    private float prefRows, lastWidth, lastAdvance;
    private String lastText;

    public TextArea(String text) {
        super(text);
    }

    @Override
    protected boolean multiline() {
        return true;
    }

    /** Rebuilds the display lines when the text, width or font changed, then finds the cursor line and keeps it in view. */
    protected void calculateOffsets() {
        Drawable bg = style.background;
        float width = this.width - (bg == null ? 0 : bg.getLeftWidth() + bg.getRightWidth()), advance = style.font.advance();
        if (text != lastText || width != lastWidth || advance != lastAdvance) {
            lastText = text;
            lastWidth = width;
            lastAdvance = advance;
            linesBreak.clear();
            int max = width <= 0 ? Integer.MAX_VALUE : Math.max(1, (int) (width / advance)), start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i < text.length() && text.charAt(i) != '\n') continue;
                while (i - start > max) {
                    int space = text.lastIndexOf(' ', start + max - 1);
                    int cut = space >= start ? space + 1 : start + max;
                    linesBreak.add(start);
                    linesBreak.add(cut);
                    start = cut;
                }
                linesBreak.add(start);
                linesBreak.add(i);
                start = i + 1;
            }
        }
        cursorLine = 0;
        while (cursorLine + 1 < linesBreak.size / 2 && linesBreak.get(cursorLine * 2 + 2) <= cursor) cursorLine++;
        float height = this.height - (bg == null ? 0 : bg.getTopHeight() + bg.getBottomHeight());
        linesShowing = Math.max(1, (int) (height / style.font.getLineHeight()));
        if (cursorLine < firstLineShowing) firstLineShowing = cursorLine;
        else if (cursorLine >= firstLineShowing + linesShowing) firstLineShowing = cursorLine - linesShowing + 1;
    }

    /** Number of display lines (an empty last line after a trailing line break counts). */
    public int getLines() {
        calculateOffsets();
        return linesBreak.size / 2;
    }

    public int getCursorLine() {
        calculateOffsets();
        return cursorLine;
    }

    /** Moves the cursor to the given display line, keeping its x; before the first line goes to the start, past the last to the end. */
    protected void moveCursorLine(int line) {
        calculateOffsets();
        if (line < 0) cursor = 0;
        else if (line >= linesBreak.size / 2) cursor = text.length();
        else cursor = indexAt(glyphPositions.get(cursor) - glyphPositions.get(linesBreak.get(cursorLine * 2)), linesBreak.get(line * 2), linesBreak.get(line * 2 + 1));
    }

    @Override
    protected boolean navigate(KeyCode key, boolean ctrl) {
        calculateOffsets();
        switch (key) {
            case up, down -> moveCursorLine(cursorLine + (key == KeyCode.up ? -1 : 1));
            case home, end -> {
                if (ctrl) return super.navigate(key, true);
                cursor = linesBreak.get(cursorLine * 2 + (key == KeyCode.end ? 1 : 0));
            }
            default -> {
                return super.navigate(key, ctrl);
            }
        }
        return true;
    }

    @Override
    protected void setCursorAt(float x, float y) {
        calculateOffsets();
        Drawable bg = style.background;
        int line = firstLineShowing + (int) ((getTextY(style.font, bg) - y) / style.font.getLineHeight());
        line = Math.max(0, Math.min(line, linesBreak.size / 2 - 1));
        cursor = indexAt(x - (bg == null ? 0 : bg.getLeftWidth()), linesBreak.get(line * 2), linesBreak.get(line * 2 + 1));
    }

    /** Local y of the top of the first line: the top of the area. */
    @Override
    protected float getTextY(Font font, Drawable background) {
        return height - (background == null ? 0 : background.getTopHeight());
    }

    public void setPrefRows(float prefRows) {
        this.prefRows = prefRows;
        invalidateHierarchy();
    }

    @Override
    public float getPrefHeight() {
        if (prefRows <= 0) return super.getPrefHeight();
        Drawable bg = style.background;
        return prefRows * style.font.getLineHeight() + (bg == null ? 0 : bg.getTopHeight() + bg.getBottomHeight());
    }

    @Override
    public void draw() {
        calculateOffsets();
        super.draw();
    }
}
