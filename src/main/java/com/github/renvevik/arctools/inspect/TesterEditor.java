/*
 * Provides a code editor widget: a text area inside a vertically scrolling pane, with a
 * line-number gutter on its left and a popup for name completion. Text changes are found by
 * polling in act, which compares the area's text and cursor with the values seen on the previous
 * frame. On a change it scrolls to the cursor and, when auto-completion is on, schedules a
 * completion after a short delay. A capture listener on the area first offers each key to the
 * popup, then maps tab, enter, ctrl+space, ctrl+slash, ctrl+d and ctrl+backspace to editing
 * helpers on the area. Suggestions come from the scripts object, and the popup replaces the text
 * range they report with the chosen name.
 */
package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.graphics.Color;
import arc.graphics.g2d.Font;
import arc.graphics.g2d.GlyphLayout;
import arc.input.KeyCode;
import arc.math.Mathf;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.event.ChangeListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.style.BaseDrawable;
import arc.scene.style.Drawable;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Table;
import arc.util.Align;
import arc.util.pooling.Pools;

import com.github.renvevik.arc.ui.ArcStyles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TesterEditor extends Table {
    final Area area = new Area();
    final ScrollPane pane = new ScrollPane(area);
    final CompletionPopup completion = new CompletionPopup();
    /**
     * highlight switches token colouring in Area.drawText on or off, properties is passed through
     * to the scripts' completion call, and autoComplete makes each text change schedule a
     * completion.
     */
    boolean highlight = true, properties = true, autoComplete;
    /**
     * Matches, in order of preference at each position: line comments, block comments (an unclosed
     * one runs to the end of the text), double, single and backtick quoted strings with backslash
     * escapes, hex or decimal numbers with optional fraction and exponent, and a fixed set of
     * script keywords.
     */
    private static final Pattern tokens = Pattern.compile(
            "//[^\\r\\n]*|/\\*(?:[^*]|\\*(?!/))*(?:\\*/|$)|\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|`(?:\\\\.|[^`\\\\])*`|\\b(?:0[xX][\\da-fA-F]+|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)\\b|\\b(?:var|let|const|function|return|if|else|for|while|do|new|true|false|null|undefined|try|catch|finally|throw|this|switch|case|break|continue|typeof|instanceof|delete|in|of)\\b");
    /**
     * Indexed by the bytes in Area.syntaxColors; index 0 is used for any text that no token
     * matched.
     */
    private static final Color[] colors = {Color.white, Color.gray, Color.valueOf("a5d6a7"), Color.valueOf("ffcc80"), Color.valueOf("ce93d8")};
    private final InspectorScripts scripts;
    /**
     * pendingCompletion and completionDelay form a countdown that act runs down; lastText and
     * lastCursor hold the text and cursor seen on the previous frame so act can tell edits from
     * cursor moves.
     */
    private boolean pendingCompletion;
    private float completionDelay;
    private String lastText = "";
    private int lastCursor;
    /**
     * Last completion result; its start and end mark the range that CompletionPopup.select
     * replaces, so it must be set before the popup is shown.
     */
    private InspectorScripts.Completion suggestions;

    TesterEditor(InspectorScripts scripts) {
        this.scripts = scripts;
        name = "tester-editor";
        area.name = "tester-code";
        // Uses a copy of the area's style whose background is an empty drawable, so the change
        // applies to this area only.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(area.getStyle());
        style.background = new BaseDrawable();
        area.setStyle(style);
        area.setOnlyFontChars(false);
        area.setFocusTraversal(false);
        area.setPrefRows(8f);
        // Scrolls vertically only; overscroll and flick scrolling are off, so the view moves by
        // scroll bar, wheel or trackCursor.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        pane.setFlickScroll(false);
        // Line-number column that counts logical lines, so the wrapped continuation of a long line
        // gets no number of its own.
        Element gutter = new Element() {
            // Widens to fit the digits of the visual line count, at least one digit, plus 6 of
            // padding; e.g. 120 lines give the width of "120" plus 6.
            @Override public float getPrefWidth() {
                GlyphLayout layout = new GlyphLayout();
                layout.setText(area.getStyle().font, Integer.toString(Math.max(1, area.getLines())));
                return layout.width + 6f;
            }
            @Override public void draw() {
                // Recomputes line breaks first, because the loop below reads them through
                // lineStart.
                area.prepare();
                Font font = area.getStyle().font;
                Color old = font.getColor().cpy();
                font.setColor(Color.gray);
                // top is the baseline of the first visual line in gutter coordinates; adding the
                // scroll offset moves it up as the text scrolls, and each later line sits one line
                // height lower.
                float lineHeight = font.getLineHeight(), top = y + getHeight() + pane.getVisualScrollY();
                for (int i = 0, line = 1; i < area.getLines(); i++) {
                    int start = area.lineStart(i);
                    // A visual line starts a logical line only when it is the first or follows a
                    // newline character; wrapped continuations fail this test and do not advance
                    // line.
                    boolean logical = i == 0 || start > 0 && area.getText().charAt(start - 1) == '\n';
                    float baseline = top - i * lineHeight;
                    // Draws only numbers whose baseline lies inside the gutter, with one extra
                    // line height allowed above the top so a partly visible first line keeps its
                    // number.
                    if (logical && baseline >= y && baseline <= y + getHeight() + lineHeight) {
                        int cursorLine = 1;
                        for (int p = 0; p < area.getCursorPosition(); p++)
                            if (area.getText().charAt(p) == '\n') cursorLine++;
                        font.setColor(cursorLine == line ? ArcStyles.accent : Color.lightGray);
                        font.draw(Integer.toString(line), x + getWidth() - 4f, baseline, Align.right);
                    }
                    if (logical) line++;
                }
                font.setColor(old);
            }
        };
        add(gutter).growY();
        add(pane).grow();
        // A capture listener sees keys before the area's own handling; cancelling the event keeps
        // the area from processing the key as well.
        area.addCaptureListener(new InputListener() {
            public boolean keyDown(InputEvent event, KeyCode key) {
                // The popup gets first pick, so up, down, tab, enter and escape drive it while it
                // is shown.
                if (completion.handle(key)) {
                    event.cancel();
                    return true;
                }
                // consumed is set because the keyDown for tab or enter is followed by a keyTyped
                // with the same character, which keyTyped must swallow so the area does not insert
                // it a second time.
                if (key == KeyCode.tab && !Core.input.ctrl() && !Core.input.alt()) {
                    area.handleTab(Core.input.shift());
                    completion.consumed = true;
                    event.cancel();
                    return true;
                }
                if (key == KeyCode.enter && !Core.input.ctrl() && !Core.input.alt()) {
                    area.paste("\n", true);
                    completion.consumed = true;
                    event.cancel();
                    return true;
                }
                // Ctrl+space asks for suggestions at once, without waiting for the auto-completion
                // delay.
                if (key == KeyCode.space && Core.input.ctrl()) {
                    complete();
                    event.cancel();
                    return true;
                }
                // Ctrl+slash toggles // on the touched lines; with shift it wraps or unwraps the
                // range in a block comment.
                if (Core.input.ctrl() && key == KeyCode.slash) {
                    area.comment(Core.input.shift());
                    event.cancel();
                    return true;
                }
                if (Core.input.ctrl() && !Core.input.shift() && key == KeyCode.d) {
                    area.selectWord();
                    event.cancel();
                    return true;
                }
                return false;
            }

            public boolean keyTyped(InputEvent event, char character) {
                // Swallows the tab or newline character that follows a tab or enter already
                // handled in keyDown, then clears the flag so later characters pass through.
                if ((character == '\t' || character == '\n') && completion.consumed) {
                    completion.consumed = false;
                    event.cancel();
                    return true;
                }
                // Ctrl+backspace with no selection deletes back to the previous word boundary;
                // with a selection it falls through to the area's normal delete.
                if (character == '\b' && Core.input.ctrl() && !area.selecting()) {
                    area.deleteWord();
                    event.cancel();
                    return true;
                }
                return false;
            }

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                // Any click in the area closes the popup; returning false leaves the click to the
                // area so it still moves the cursor.
                completion.hide();
                return false;
            }
        });
    }

    /**
     * Syncs lastText and lastCursor with the area and clears any pending request, so act does not
     * start another completion for the same state.
     */
    void complete() {
        lastText = area.getText();
        lastCursor = area.getCursorPosition();
        pendingCompletion = false;
        // Keeps focus on the area, because act hides the popup whenever focus is elsewhere.
        area.requestKeyboard();
        suggestions = scripts.complete(area.getText(), area.getCursorPosition(), properties);
        completion.show(suggestions.names());
    }

    /**
     * Re-lays out the text and the hierarchy so the pane sees the new preferred height before
     * trackCursor scrolls. With auto-completion on, the lookup is put off by 0.05 seconds of act
     * time, reset on each change, so a burst of typing leads to one lookup; otherwise any open
     * popup is closed.
     */
    void changedText() {
        area.prepare();
        area.invalidateHierarchy();
        trackCursor();
        if (autoComplete) {
            pendingCompletion = true;
            completionDelay = 0.05f;
        } else completion.hide();
    }

    /**
     * Validates the pane first so scrolling uses current sizes.
     */
    private void trackCursor() {
        pane.validate();
        float lineHeight = area.getStyle().font.getLineHeight();
        pane.scrollTo(0f, area.getHeight() - (area.getCursorLine() + 2) * lineHeight, 1f, lineHeight * 2f, false, false);
    }

    @Override public void act(float delta) {
        super.act(delta);
        // Polling each frame catches edits from any source, including text set by the popup,
        // without a listener on the area.
        if (!lastText.equals(area.getText())) {
            lastText = area.getText();
            changedText();
        } else if (lastCursor != area.getCursorPosition()) trackCursor();
        lastCursor = area.getCursorPosition();
        // When the delay runs out, completion runs only if the area still has focus and the
        // character before the cursor is an identifier part or a dot; typing a space or an
        // operator closes the popup instead.
        if (pendingCompletion && (completionDelay -= delta) <= 0f) {
            pendingCompletion = false;
            int cursor = area.getCursorPosition();
            if (Core.scene.getKeyboardFocus() != area || cursor <= 0 || !Character.isJavaIdentifierPart(area.getText().charAt(cursor - 1)) && area.getText().charAt(cursor - 1) != '.') completion.hide();
            else complete();
        }
        // Closes the popup when focus moves anywhere but the area or the popup itself, including
        // when no element has focus.
        Element focus = Core.scene.getKeyboardFocus();
        if (completion.getScene() != null && focus != area && (focus == null || !focus.isDescendantOf(completion))) completion.hide();
    }

    /**
     * Text area with token colouring, logical line helpers and editing commands, working directly
     * on TextArea's protected text, cursor, selection and linesBreak state.
     */
    final class Area extends TextArea {
        /**
         * syntaxText is the text syntaxColors was computed for; setting it to null forces a
         * recompute on the next draw.
         */
        private String syntaxText;
        private byte[] syntaxColors = new byte[0];
        Area() {super("");}
        @Override protected void sizeChanged() { super.sizeChanged(); syntaxText = null; }
        /**
         * Sets the new text and fires a change event, restoring the old text if a listener cancels
         * it. Returns true only when the text differed and the change stood. Every caller
         * refreshes the display text itself afterwards.
         */
        private boolean changeText(String oldText, String newText) {
            if (newText.equals(oldText)) return false;
            text = newText;
            ChangeListener.ChangeEvent event = Pools.obtain(ChangeListener.ChangeEvent.class, ChangeListener.ChangeEvent::new);
            boolean cancelled = fire(event);
            text = cancelled ? oldText : newText;
            Pools.free(event);
            return !cancelled;
        }
        /**
         * linesBreak holds a start and end index for each visual line, so line n starts at index
         * 2n; a line past the last returns the text length.
         */
        int lineStart(int line) { return line * 2 < linesBreak.size ? linesBreak.get(line * 2) : text.length(); }
        void prepare() { calculateOffsets(); }
        /**
         * Pins firstLineShowing to 0 so the area lays out and draws from the first line and leaves
         * scrolling to the outer pane.
         */
        @Override protected void calculateOffsets() {
            super.calculateOffsets();
            firstLineShowing = 0;
        }
        /**
         * Prefers the height of all visual lines plus background padding plus half the editor's
         * height, so the last line can scroll up toward the middle of the view; e.g. 10 lines of
         * 20 in a 300-high editor give 200 + 150 = 350.
         */
        @Override public float getPrefHeight() {
            float height = getStyle().font.getLineHeight() * Math.max(1, getLines());
            Drawable background = getStyle().background;
            if (background != null) height += background.getTopHeight() + background.getBottomHeight();
            return Math.max(super.getPrefHeight(), height + TesterEditor.this.getHeight() / 2f);
        }
        @Override protected void drawText(Font font, float x, float y) {
            if (!TesterEditor.this.highlight) {
                super.drawText(font, x, y);
                return;
            }
            // Recomputes colours only when the text differs from the cached text; characters
            // outside any match keep 0.
            if (!text.equals(syntaxText)) {
                syntaxText = text;
                syntaxColors = new byte[text.length()];
                Matcher matcher = tokens.matcher(text);
                while (matcher.find()) {
                    char first = text.charAt(matcher.start());
                    // index into colors: 1 comment, 2 string, 3 number, 4 keyword
                    byte color = (byte) (first == '/' ? 1 : first == '\'' || first == '"' || first == '`' ? 2 : Character.isDigit(first) ? 3 : 4);
                    Arrays.fill(syntaxColors, matcher.start(), matcher.end(), color);
                }
            }
            // Saves the colour and turns markup off so square brackets in code are drawn as text
            // rather than read as colour tags; both are restored in finally.
            Color old = font.getColor().cpy();
            boolean markup = font.getData().markupEnabled;
            font.getData().markupEnabled = false;
            try {
                // Draws only the lines near the view: from one line before the first one scrolled
                // past, through as many as fit in the editor plus three. E.g. scroll 100 and line
                // height 20 give first 4; a 200-high editor gives last 4 + 10 + 3 = 17, capped at
                // the line count.
                int first = Math.max(0, (int) (pane.getVisualScrollY() / font.getLineHeight()) - 1);
                int last = Math.min(linesBreak.size / 2, first + (int) (TesterEditor.this.getHeight() / font.getLineHeight()) + 3);
                for (int line = first; line < last; line++) {
                    int start = linesBreak.get(line * 2);
                    int end = linesBreak.get(line * 2 + 1);
                    // Splits each line into maximal runs of one colour index and draws each run in
                    // one call; e.g. "var x" gives "var" in colour 4, then " x" in colour 0.
                    for (int from = start, to; from < end; from = to) {
                        to = from + 1;
                        while (to < end && syntaxColors[to] == syntaxColors[from]) to++;
                        font.setColor(TesterEditor.colors[syntaxColors[from]]);
                        // Keeps the alpha of the original colour, so any fading of the widget
                        // still applies to coloured text.
                        font.getColor().a = old.a;
                        // Horizontal offset of the run from its line start, taken from the glyph
                        // positions TextArea computed for the text.
                        float offset = glyphPositions.get(from) - glyphPositions.get(start);
                        font.draw(text, x + offset, y - line * font.getLineHeight(), from, to, 0f, Align.left, false);
                    }
                }
            } finally {
                font.setColor(old);
                font.getData().markupEnabled = markup;
            }
        }
        /**
         * Returns the stage position of the bottom of the cursor's visual line at the cursor's
         * column; the popup is placed with its top there. The offset falls back to 0 when the line
         * or cursor lies beyond the computed offsets.
         */
        Vec2 cursorPosition() {
            prepare();
            int line = cursorLine * 2;
            float left = style.background == null ? 0f : style.background.getLeftWidth();
            float offset = line < linesBreak.size && cursor < glyphPositions.size ? glyphPositions.get(cursor) - glyphPositions.get(linesBreak.get(line)) : 0f;
            return localToStageCoordinates(new Vec2(left + offset, getTextY(style.font, style.background) - (cursorLine + 1) * style.font.getLineHeight()));
        }
        /**
         * Presses the key through the scene so the focused area handles it like a real key,
         * releases it only if the press was handled, and then scrolls to the new cursor.
         */
        void move(KeyCode key) {
            requestKeyboard();
            if (Core.scene.keyDown(key)) Core.scene.keyUp(key);
            trackCursor();
        }
        /**
         * Extends the selection backward from its anchor, or from the cursor when nothing is
         * selected, over identifier characters, and forward from the cursor; e.g. a cursor inside
         * fooBar selects the whole name.
         */
        void selectWord() {
            int start = hasSelection ? selectionStart : cursor;
            while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
            int end = cursor;
            while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
            setSelection(start, end);
        }
        boolean selecting() { return hasSelection; }
        /**
         * moveCursor here moves the cursor back by a word; the text from there to the old cursor
         * is removed, leaving the cursor at the start of the removed span.
         */
        void deleteWord() {
            int end = cursor;
            moveCursor(false, true);
            if (cursor < end) {
                changeText(text, text.substring(0, cursor) + text.substring(end));
                updateDisplayText();
            }
        }
        /**
         * Without a selection, tab inserts a tab character and shift+tab removes one tab at the
         * start of the cursor's visual line; with a selection, changeLines indents or outdents
         * every touched line.
         */
        void handleTab(boolean shift) {
            prepare();
            if (!hasSelection) {
                if (!shift) {
                    paste("\t", true);
                    return;
                }
                int start = lineStart(cursorLine);
                if (start < text.length() && text.charAt(start) == '\t') {
                    // The cursor moves back one to follow the removed tab, but never before the
                    // line start; e.g. line start 10 and cursor 12 give 11.
                    int position = Math.max(start, cursor - 1);
                    if (changeText(text, text.substring(0, start) + text.substring(start + 1))) {
                        updateDisplayText();
                        setCursorPosition(position);
                    }
                }
                return;
            }
            changeLines(shift ? null : "\t");
        }
        void comment(boolean block) {
            if (block) {
                int start = hasSelection ? Math.min(cursor, selectionStart) : cursor;
                int end = hasSelection ? Math.max(cursor, selectionStart) : cursor;
                if (start >= 2 && end + 2 <= text.length() && text.startsWith("/*", start - 2) && text.startsWith("*/", end)) {
                    if (changeText(text, text.substring(0, start - 2) + text.substring(start, end) + text.substring(end + 2))) {
                        updateDisplayText();
                        setSelection(start - 2, end - 2);
                    }
                } else if (changeText(text, text.substring(0, start) + "/*" + text.substring(start, end) + "*/" + text.substring(end))) {
                    updateDisplayText();
                    setSelection(start + 2, end + 2);
                }
            } else changeLines("//");
        }
        /**
         * Adds prefix at the start of each line touched by the range, or removes it; a null prefix
         * means removing one tab. Edits go from the last line to the first so the earlier offsets
         * in starts stay valid, while from and to are shifted to keep the selection on the same
         * text.
         */
        private void changeLines(String prefix) {
            int start = hasSelection ? Math.min(cursor, selectionStart) : cursor;
            int end = hasSelection ? Math.max(cursor, selectionStart) : cursor;
            // Searching from start - 1 keeps a cursor placed just after a newline on its own line.
            int first = text.lastIndexOf('\n', Math.max(0, start - 1)) + 1;
            // With start 0, a newline at index 0 would otherwise make first 1.
            if (start == 0) first = 0;
            ArrayList<Integer> starts = new ArrayList<>();
            starts.add(first);
            // A newline right before end adds no further line, so a selection ending at a line
            // start leaves that line alone; e.g. selecting "a\nb\n" in "a\nb\nc" touches only
            // lines a and b.
            for (int i = first; i < end; i++) if (text.charAt(i) == '\n' && i + 1 < end) starts.add(i + 1);
            boolean remove = prefix == null;
            // // is removed only if every touched line starts with it after leading blanks; a
            // single uncommented line makes the whole range get commented.
            if ("//".equals(prefix)) for (int line : starts) {
                int at = line;
                while (at < text.length() && (text.charAt(at) == ' ' || text.charAt(at) == '\t')) at++;
                if (!text.startsWith("//", at)) {
                    remove = false;
                    break;
                } else remove = true;
            }
            String actual = prefix == null ? "\t" : prefix;
            StringBuilder changed = new StringBuilder(text);
            int from = start;
            int to = end;
            for (int i = starts.size() - 1; i >= 0; i--) {
                int at = starts.get(i);
                // For // removal the marker is looked for after leading spaces and tabs, so
                // indentation stays in place.
                if (remove && "//".equals(actual)) while (at < text.length() && (text.charAt(at) == ' ' || text.charAt(at) == '\t')) at++;
                if (remove) {
                    if (text.startsWith(actual, at)) {
                        changed.delete(at, at + actual.length());
                        // The range ends move back by the removed length, but no further than
                        // their distance from the marker; e.g. marker at 5 and start 6 give from
                        // 5.
                        if (at < start) from -= Math.min(actual.length(), start - at);
                        if (at < end) to -= Math.min(actual.length(), end - at);
                    }
                } else {
                    changed.insert(at, actual);
                    // Inserting at or before an end pushes it forward; e.g. indenting the line
                    // that starts at the cursor moves the cursor one to the right.
                    if (at <= start) from += actual.length();
                    if (at <= end) to += actual.length();
                }
            }
            if (changeText(text, changed.toString())) {
                updateDisplayText();
                // Without a selection only the cursor is placed, at the shifted end.
                if (hasSelection) setSelection(Math.max(0, from), Math.max(0, to));
                else setCursorPosition(Math.max(0, to));
            }
        }
    }

    /**
     * Floating list of suggestion buttons added straight to the scene near the cursor; selected is
     * the highlighted index, and consumed tells the editor's keyTyped to swallow the character
     * that follows a handled tab or enter.
     */
    final class CompletionPopup extends Table {
        final Table list = new Table();
        final ScrollPane scroll = new ScrollPane(list);
        List<String> names = List.of();
        int selected;
        boolean consumed;
        CompletionPopup() {
            super(ArcStyles.panel);
            name = "tester-completion";
            scroll.setFadeScrollBars(false);
            scroll.setOverscroll(false, false);
            scroll.setCancelTouchFocus(false);
            add(scroll).grow();
        }
        /**
         * Rebuilds the buttons for each call; an empty list leaves the popup hidden.
         */
        void show(List<String> suggestions) {
            hide();
            if (suggestions.isEmpty()) return;
            names = suggestions;
            selected = 0;
            list.clearChildren();
            for (int i = 0; i < suggestions.size(); i++) {
                int index = i;
                TextButton button = new TextButton(suggestions.get(i), ArcStyles.toolTextButton);
                button.getLabelCell().labelAlign(Align.left).padLeft(4f).padRight(4f);
                button.clicked(() -> select(index));
                list.add(button).growX().height(24f).row();
            }
            Core.scene.add(this);
            // Width is kept between 160 and 400 and height at most 216, so more than about nine
            // 24-high rows scroll.
            setSize(Math.min(400f, Math.max(160f, getPrefWidth())), Math.min(216f, getPrefHeight()));
            Vec2 cursor = area.cursorPosition();
            // Places the popup's top at the cursor's line bottom, clamped to stay inside the
            // scene; e.g. a cursor at y 100 with a popup 216 high gives y 0.
            setPosition(Mathf.clamp(cursor.x, 0f, Math.max(0f, Core.scene.getWidth() - getWidth())), Mathf.clamp(cursor.y - getHeight(), 0f, Math.max(0f, Core.scene.getHeight() - getHeight())));
            highlight();
        }
        /**
         * Detaching from the scene is what handle and act check through getScene; clearing names
         * drops the stale suggestions.
         */
        void hide() {
            remove();
            names = List.of();
        }
        /**
         * Resets consumed on each key so only a tab or enter handled here marks the next typed
         * character. Returns false while hidden or for other keys, so the editor's own bindings
         * run.
         */
        boolean handle(KeyCode key) {
            consumed = false;
            if (getScene() == null) return false;
            if (key == KeyCode.escape) {
                hide();
                return true;
            }
            if (key == KeyCode.tab || key == KeyCode.enter) {
                select(selected);
                consumed = true;
                return true;
            }
            if (key == KeyCode.up || key == KeyCode.down) {
                // Moves the highlight without wrapping; e.g. up from 0 stays at 0.
                selected = Mathf.clamp(selected + (key == KeyCode.up ? -1 : 1), 0, names.size() - 1);
                highlight();
                return true;
            }
            return false;
        }
        /**
         * Replaces the range reported by the last completion result with the chosen name and puts
         * the cursor after it; e.g. range 4 to 6 in "foo.ba" with "bar" gives "foo.bar" and cursor
         * 7.
         */
        private void select(int index) {
            String text = area.getText();
            String chosen = names.get(index);
            area.setText(text.substring(0, suggestions.start()) + chosen + text.substring(suggestions.end()));
            area.setCursorPosition(suggestions.start() + chosen.length());
            area.clearSelection();
            area.requestKeyboard();
            hide();
        }
        /**
         * Colours the selected label with the accent and scrolls the list to it; validate runs
         * first so the button positions are current.
         */
        private void highlight() {
            for (int i = 0; i < list.getChildren().size; i++) {
                TextButton button = (TextButton) list.getChildren().get(i);
                button.getLabel().setColor(i == selected ? ArcStyles.accent : Color.white);
                if (i == selected) {
                    list.validate();
                    scroll.scrollTo(button.x, button.y, button.getWidth(), button.getHeight(), false, false);
                }
            }
        }
    }
}
