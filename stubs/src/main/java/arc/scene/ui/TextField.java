// Stand-in for Anuke's Arc UI framework (not served by Maven Central): single-line text field, written from how ArcTools calls it.
package arc.scene.ui;

import arc.Core;
import arc.graphics.g2d.Font;
import arc.input.KeyCode;
import arc.scene.Element;
import arc.scene.event.ChangeListener.ChangeEvent;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.style.Drawable;
import arc.struct.Seq;
import com.github.renvevik.arc.ui.ArcStyles;

/**
 * Text editing as in Arc: keyDown moves the cursor (arrows, home, end; shift selects, ctrl jumps
 * words) and handles ctrl+A/C/X/V; keyTyped inserts characters and handles '\b' (backspace) and
 * 127 (delete). Edits by the user fire a ChangeEvent; cancelling it restores the old text.
 */
public class TextField extends Element {
    /** Null until the constructor's setText, so that an empty first text still measures its glyphs. */
    protected String text;
    protected int cursor, selectionStart;
    protected boolean hasSelection;
    protected CharSequence displayText = "";
    /** x of each character's left edge from the start of the text, plus the end: text.length() + 1 entries. */
    protected final Seq<Float> glyphPositions = new Seq<>();
    protected TextFieldStyle style;
    protected String messageText;
    protected boolean disabled, onlyFontChars = true, focusTraversal = true;
    protected TextFieldValidator validator;

    public TextField(String text) {
        style = ArcStyles.textField;
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (disabled) return true;
                requestKeyboard();
                setCursorAt(x, y);
                selectionStart = cursor;
                hasSelection = false;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (disabled) return;
                setCursorAt(x, y);
                hasSelection = cursor != selectionStart;
            }

            @Override
            public boolean keyDown(InputEvent event, KeyCode key) {
                return !disabled && keyPressed(key);
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                return !disabled && charTyped(character);
            }
        });
        setText(text);
    }

    private boolean keyPressed(KeyCode key) {
        boolean ctrl = Core.input.ctrl(), shift = Core.input.shift();
        if (ctrl && (key == KeyCode.a || key == KeyCode.c || key == KeyCode.x || key == KeyCode.v)) {
            if (key == KeyCode.a) selectAll();
            else if (key == KeyCode.v) paste(Core.app.getClipboardText(), true);
            else if (hasSelection) {
                copy();
                if (key == KeyCode.x) {
                    String old = text;
                    deleteSelection();
                    edited(old);
                }
            }
            return true;
        }
        int before = cursor;
        if (!navigate(key, ctrl)) return false;
        if (!shift) hasSelection = false;
        else if (!hasSelection) {
            selectionStart = before;
            hasSelection = true;
        }
        return true;
    }

    /** Moves the cursor for a navigation key; false when the key is not one. */
    protected boolean navigate(KeyCode key, boolean ctrl) {
        switch (key) {
            case left, right -> moveCursor(key == KeyCode.right, ctrl);
            case home -> cursor = 0;
            case end -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private boolean charTyped(char c) {
        if (c == '\t' && focusTraversal) {
            next(Core.input.shift());
            return true;
        }
        if (c == '\b' || c == 127) {
            String old = text;
            if (hasSelection) deleteSelection();
            else if (c == '\b' && cursor > 0) text = text.substring(0, cursor - 1) + text.substring(cursor--);
            else if (c == 127 && cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
            updateDisplayText();
            edited(old);
            return true;
        }
        if (c == '\r') c = '\n';
        if (c < ' ' && c != '\t' && c != '\n' || Core.input.ctrl() && !Core.input.alt()) return false;
        paste(String.valueOf(c), true);
        return true;
    }

    /** Whether enter inserts a line break. */
    protected boolean multiline() {
        return false;
    }

    /** Moves the cursor one character, or with jump over a whole word. */
    protected void moveCursor(boolean forward, boolean jump) {
        do cursor = Math.max(0, Math.min(text.length(), cursor + (forward ? 1 : -1)));
        while (jump && cursor > 0 && cursor < text.length() && Character.isLetterOrDigit(text.charAt(forward ? cursor : cursor - 1)));
    }

    /** Focuses the next (or previous) text field of the scene, in tree order. */
    private void next(boolean up) {
        if (getScene() == null) return;
        Seq<TextField> fields = new Seq<>();
        getScene().root.forEach(e -> {
            if (e instanceof TextField field && field.visible && !field.disabled) fields.add(field);
        });
        if (fields.size < 2) return;
        TextField next = fields.get(Math.floorMod(fields.indexOf(this, true) + (up ? -1 : 1), fields.size));
        next.requestKeyboard();
        next.selectAll();
    }

    /** Puts the cursor at the character nearest to a local position. */
    protected void setCursorAt(float x, float y) {
        cursor = indexAt(x - textX(), 0, text.length());
    }

    /** The index in [from, to] whose left edge, measured from from's, is nearest to x. */
    protected int indexAt(float x, int from, int to) {
        int best = from;
        float base = glyphPositions.get(from);
        for (int i = from; i <= to; i++) if (Math.abs(glyphPositions.get(i) - base - x) < Math.abs(glyphPositions.get(best) - base - x)) best = i;
        return best;
    }

    private float textX() {
        return style.background == null ? 0f : style.background.getLeftWidth();
    }

    /** Inserts the content at the cursor, replacing the selection; characters the field does not take are dropped. */
    public void paste(String content, boolean fireChangeEvent) {
        if (content == null) return;
        StringBuilder insert = new StringBuilder();
        for (char c : content.toCharArray()) {
            if (c == '\r') continue;
            if (c == '\n' ? multiline() : !onlyFontChars || style.font.hasGlyph(c)) insert.append(c);
        }
        String old = text;
        if (hasSelection) deleteSelection();
        text = text.substring(0, cursor) + insert + text.substring(cursor);
        cursor += insert.length();
        updateDisplayText();
        if (fireChangeEvent) edited(old);
    }

    /** Puts the selected text on the clipboard. */
    public void copy() {
        if (hasSelection) Core.app.setClipboardText(text.substring(Math.min(cursor, selectionStart), Math.max(cursor, selectionStart)));
    }

    private void deleteSelection() {
        int from = Math.min(cursor, selectionStart), to = Math.max(cursor, selectionStart);
        text = text.substring(0, from) + text.substring(to);
        cursor = from;
        hasSelection = false;
    }

    /** Fires a ChangeEvent when the text differs from old; a cancelled event restores old. */
    private void edited(String old) {
        if (old.equals(text) || !fire(new ChangeEvent())) return;
        text = old;
        updateDisplayText();
    }

    /** Rebuilds the displayed text and the glyph positions from the text and the font. */
    protected void updateDisplayText() {
        displayText = text;
        cursor = Math.min(cursor, text.length());
        selectionStart = Math.min(selectionStart, text.length());
        glyphPositions.clear();
        float advance = style.font.advance();
        for (int i = 0; i <= text.length(); i++) glyphPositions.add(i * advance);
    }

    /** Re-measures the text after the font or its scale changed. */
    public void refreshFontMetrics() {
        updateDisplayText();
        invalidateHierarchy();
    }

    public void setText(String str) {
        if (str == null) str = "";
        if (str.equals(text)) return;
        hasSelection = false;
        text = "";
        cursor = 0;
        paste(str, false);
        cursor = 0;
    }

    public String getText() {
        return text;
    }

    /** Empties the field; unlike other elements it keeps its listeners, which are what make it a field. */
    @Override
    public void clear() {
        setText("");
    }

    public void setCursorPosition(int position) {
        hasSelection = false;
        cursor = Math.max(0, Math.min(position, text.length()));
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setSelection(int start, int end) {
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(0, Math.min(end, text.length()));
        if (start == end) {
            hasSelection = false;
            return;
        }
        hasSelection = true;
        selectionStart = Math.min(start, end);
        cursor = Math.max(start, end);
    }

    public void selectAll() {
        setSelection(0, text.length());
    }

    public void clearSelection() {
        hasSelection = false;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setValidator(TextFieldValidator validator) {
        this.validator = validator;
    }

    public boolean isValid() {
        return validator == null || validator.valid(text);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether only characters the font has can be entered. */
    public void setOnlyFontChars(boolean onlyFontChars) {
        this.onlyFontChars = onlyFontChars;
    }

    /** Whether tab moves the focus to the next field instead of being typed. */
    public void setFocusTraversal(boolean focusTraversal) {
        this.focusTraversal = focusTraversal;
    }

    public void setStyle(TextFieldStyle style) {
        this.style = style;
        refreshFontMetrics();
    }

    public TextFieldStyle getStyle() {
        return style;
    }

    /** Local y of the top of the first text line (one line, centered). */
    protected float getTextY(Font font, Drawable background) {
        float bottom = background == null ? 0 : background.getBottomHeight(), top = background == null ? 0 : background.getTopHeight();
        return bottom + (height - top - bottom + font.getLineHeight()) / 2f;
    }

    @Override
    public void draw() {
        Drawable background = style.background;
        if (background != null) background.draw(x, y, width, height);
        float textY = y + getTextY(style.font, background);
        if (text.isEmpty() && messageText != null) style.font.draw(messageText, x + textX(), textY);
        else drawText(style.font, x + textX(), textY);
    }

    protected void drawText(Font font, float x, float y) {
        font.draw(displayText, x, y);
    }

    @Override
    public float getPrefWidth() {
        return 150f;
    }

    @Override
    public float getPrefHeight() {
        Drawable background = style.background;
        return style.font.getLineHeight() + (background == null ? 0 : background.getTopHeight() + background.getBottomHeight());
    }

    public interface TextFieldValidator {
        boolean valid(String text);
    }

    public static class TextFieldStyle {
        public Font font;
        public Drawable background;

        public TextFieldStyle() {
        }

        public TextFieldStyle(TextFieldStyle s) {
            font = s.font;
            background = s.background;
        }
    }
}
