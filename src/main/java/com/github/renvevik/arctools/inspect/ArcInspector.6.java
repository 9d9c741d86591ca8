package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Boolp;
import arc.graphics.Color;
import arc.graphics.Texture;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.TextureRegion;
import arc.input.KeyCode;
import arc.math.Mathf;
import arc.scene.Element;
import arc.scene.event.ElementGestureListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.NoMarkupLabel;
import com.github.renvevik.arctools.ui.PreviewUtils;
import com.github.renvevik.arctools.ui.Window;

public class ArcInspector {
    private final InspectorReflection reflection = new InspectorReflection();
    
    @FunctionalInterface
    private interface ValueGetter {
        Object get() throws Throwable;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void set(Object value) throws Throwable;
    }

    private class InspectorDialog extends Window {
        InspectorDialog(String title, float width, float height, boolean resizable) {
            super(ArcInspector.this.scene, title, width, height, resizable);
        }

        InspectorDialog(String title, float width, float height, boolean resizable, boolean noOk) {
            super(ArcInspector.this.scene, title, width, height, resizable, noOk);
        }
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String title, float width, float height, boolean resizable) {
            super(title, width, height, resizable);
        }

        DisposableInspectorDialog(String title, float width, float height, boolean resizable, boolean noOk) {
            super(title, width, height, resizable, noOk);
        }
    }

    private TesterFiles testerFiles;
    private boolean selecting;

    private class ObjectValue extends Table {
        final Class<?> type;
        final ValueGetter getter;
        final ValueSetter setter;
        final Object self;
        final Label label = new NoMarkupLabel("");
        Object value;
        Throwable error;
        boolean assigned;
        boolean autoRefresh = true;
        final Runnable afterSet = () -> {};
        Runnable onClear = () -> {};
        String unassignedText = "<unset>";

        ObjectValue(Class<?> type, Object self, ValueGetter getter, ValueSetter setter) {
            this.type = type;
            this.self = self;
            this.getter = getter;
            this.setter = setter;
            left().defaults().left();
            label.setWrap(true, true);
            label.setAlignment(10);
            add(label).minWidth(64f).growX().top();

            // preview button for drawable/texture
            if (Drawable.class.isAssignableFrom(type) || Texture.class.isAssignableFrom(type) || TextureRegion.class.isAssignableFrom(type)) {
                ((ImageButton) PreviewUtils.addPreviewButton(this, t -> {
                    var drawable = previewDrawable();
                    if (drawable != null) {
                        t.image(drawable).size(100f);
                    } else {
                        t.add("null");
                    }
                }).get()).clicked(() -> {
                    var drawable = previewDrawable();
                    if (drawable == null) return;
                    // Only writable Drawable-typed values can be replaced by picking. Texture and
                    // TextureRegion values can only be previewed.
                    if (setter != null && Drawable.class.isAssignableFrom(type)) {
                        pickDrawable(drawable, d -> runChecked(() -> write(d)));
                    } else {
                        preview(drawable);
                    }
                });
            }

            // Without a getter the value stays null and unassigned until set or write is called.
            if (getter != null) {
                refresh();
            } else label.setText("");
            contextMenu(label, this::menu);
        }

        /**
         * Texture and TextureRegion values are wrapped in a new drawable on each call. Any other
         * value returns null.
         */
        private Drawable previewDrawable() {
            if (value instanceof Drawable d) return d;
            if (value instanceof arc.graphics.Texture t) return new TextureRegionDrawable(Draw.wrap(t));
            if (value instanceof TextureRegion r) return new TextureRegionDrawable(r);
            return null;
        }

        /**
         * Clearing error also removes the "Exception" menu entry.
         */
        void set(Object value) {
            this.value = value;
            this.error = null;
            assigned = true;
            label.setColor(Color.white);
            label.setText(InspectorReflection.describe(value));
        }

        void resetValue() {
            value = null;
            assigned = false;
            error = null;
            label.setText(unassignedText);
            label.setColor(Color.white);
        }

        void fail(Throwable e) {
            error = e;
            assigned = true;
            label.setColor(Color.red);
            label.setText("<" + InspectorReflection.error(e) + ">");
        }

        /**
         * A throwing getter is shown in red rather than propagated; assigned still becomes true.
         */
        void refresh() {
            try {
                set(getter.get());
            } catch (Throwable e) {
                fail(e);
            }
        }

        /**
         * The setter receives the value converted to type. Without a getter the label shows
         * newValue as given, not the converted one. afterSet runs only if the setter did not
         * throw.
         */
        void write(Object newValue) throws Throwable {
            if (setter == null) throw new IllegalStateException("Read-only value");
            setter.set(InspectorReflection.convert(newValue, type));
            if (getter != null) refresh();
            else {
                set(newValue);
            }
            afterSet.run();
        }

        InspectorPopup menu() {
            InspectorPopup menu = new InspectorPopup();
            // element
            if (value instanceof Element el) {
                menu.item("Inspector", Icons.zoom, () -> inspect(el));
                menu.item("Elem Details", Icons.crafting, () -> new ElementDetails(el).showWindow());
            }
            if (value instanceof Cell<?> c) {
                menu.item("Cell details", Icons.details, () -> new CellDetails(c).showWindow());
            }

            // image
            if (value instanceof Drawable d) menu.item("img", Icons.image, () -> preview(d));
            if (value instanceof TextureRegion r) menu.item("img", Icons.image, () -> preview(new TextureRegionDrawable(r)));
            if (value instanceof arc.graphics.Texture t) menu.item("img", Icons.image, () -> preview(new TextureRegionDrawable(new TextureRegion(t))));

            // pick and edit
            if (setter != null && Drawable.class.isAssignableFrom(type)) {
                menu.item("Pick Drawable", Icons.edit, () -> pickDrawable(value instanceof Drawable d ? d : null, d -> runChecked(() -> write(d))));
            }
            if (setter != null && Element.class.isAssignableFrom(type)) {
                // The extra condition is true while a selection is in progress.
                menu.item("Select and Replace", Icons.edit, () -> selecting, () -> pick(type.asSubclass(Element.class), e -> runChecked(() -> write(e))));
            }

            menu.separator();
            // Not offered for a primitive type that holds no value.
            menu.item("Details", Icons.details, () -> type.isPrimitive() && value == null, () -> {
                // A Class value shows that class's members with no instance, not the members of
                // java.lang.Class. A null value falls back to the declared type.
                if (value instanceof Class<?> c) showJavaObject(null, c);
                else showJavaObject(value, value != null ? value.getClass() : type);
            });
            if (setter != null) {
                menu.item("Set", Icons.edit, () -> requestValue(type.getTypeName(), literal(value), self, "p1", value, this::write));
            }

            if (getter != null) {
                menu.item("Refresh", Icons.refresh, this::refresh);
                menu.check("Auto Refresh", Icons.refresh, () -> autoRefresh, () -> autoRefresh = !autoRefresh);
                menu.item("Watch", Icons.watch, () -> watch(type.getTypeName(), getter));
            } else {
                menu.item("Clear", Icons.eraser, () -> {
                    resetValue();
                    onClear.run();
                });
            }

            // copy and exception
            menu.item("Copy as JS", Icons.copy, () -> copy(reflection.store("value", value)));
            // Strings are copied as raw text; every other value is copied through describe.
            menu.item("Copy", Icons.copy, () -> copy(value instanceof String s ? s : InspectorReflection.describe(value)));
            if (error != null) menu.item("Exception", Icons.details, () -> reportError(error));
            return menu;
        }
    }

    private class TesterWindow extends InspectorDialog {
        /**
         * testerFiles is read while this field is initialized, so it must be assigned before a
         * TesterWindow is created.
         */
        final InspectorTester tester = new InspectorTester(reflection.scripts, testerFiles);
        final TesterEditor editor = new TesterEditor(reflection.scripts);
        final Table logs = new Table();
        /**
         * This value has no getter or setter, so it is display-only; refresh below pushes results
         * into it, and Clear forwards to tester.clearResult.
         */
        final ObjectValue value = new ObjectValue(Object.class, null, null, null);
        final Cell<Table> infoCell;
        InspectorDialog historyWindow;
        InspectorDialog bookmarkWindow;
        long revision = -1;
        int logCount = -1;
        boolean shown;
        boolean suppressTyped;

        TesterWindow() {
            super("Tester", 420, 280, true);
            name = "arc-tester";
            setMovable(true);
            setResizable(true);
            setCentered(false);
            tester.onError = ArcInspector.this::reportError;
            tester.deferMainExecution = true;
            value.name = "tester-result";
            value.label.name = "tester-result-text";
            value.unassignedText = "";
            logs.name = "tester-logs";
            value.onClear = tester::clearResult;
            contextMenu(editor.area, this::testerMenu);

            cont.margin(0f);
            var keys = new Table();
            keys.add(editor).grow().minHeight(80f).row();
            var center = new Table();
            center.name = "tester-actions";
            var buttons = new Table();
            buttons.name = "tester-action-buttons";
            buttons.defaults().size(42f).padRight(4f);
            iconButton(buttons, Icons.move, "Move cursor", this::moveMenu);
            buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> tester.run(editor.area.getText()))).width(64f).name("tester-run").tooltip("Run (Ctrl+Shift+Enter)").disabled(b -> _lambda$new$2(b));
            iconButton(buttons, Icons.copy, "Copy", editor.area::copy);
            iconButton(buttons, Icons.paste, "Paste", () -> editor.area.paste(Core.app.getClipboardText(), true));
            iconButton(buttons, Icons.watch, "Watch", () -> runChecked(() -> {
                // noinspection Convert2MethodRef
                var get = tester.watch(editor.area.getText());
                // tester.watch is called once here, so anything it throws is reported now through
                // runChecked. The watch then re-reads the returned getter.
                watch(editor.area.getText(), () -> get.get());
            }));
            center.add(buttons);
            keys.add(center).growX().row();

            var info = new Table(ArcStyles.panel);
            var out = new Table();
            out.top().left();
            out.add(logs).growX().colspan(2).row();
            out.image(Icons.left).color(Color.gray).size(24f).top();
            out.add(value).growX().top();
            info.add(new ScrollPane(out)).grow().with(s -> _lambda$new$6(s));
            infoCell = keys.add(info).growX().height(64f).padLeft(8f);
            keys.row();
            center.addListener(new InputListener() {
                float startY;
                float startHeight;
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    // Only a left press on the center table itself starts a resize; presses on its
                    // buttons are left to them.
                    if (button != KeyCode.mouseLeft || event.targetActor != center) return false;
                    startY = event.stageY;
                    startHeight = info.getHeight();
                    return true;
                }
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    // The new height is the start height plus the stage-y distance moved, clamped
                    // to at least 32 and at most keys height minus 120. Math.max keeps that upper
                    // bound at 32 or more: keys 300 gives 32..180, keys 100 gives 32..32.
                    infoCell.height(Mathf.clamp(startHeight + event.stageY - startY, 32f, Math.max(32f, keys.getHeight() - 120f)));
                    keys.invalidate();
                }
            });
            var keysPane = new ScrollPane(keys);
            keysPane.name = "tester-body";
            keysPane.setScrollingDisabled(true, true);
            cont.add(keysPane).grow().row();
            buildBottom();
            // keyDown sets suppressTyped when it handles a shortcut, so the keyTyped that follows
            // (the 'v' of Alt+V, or Enter) is cancelled instead of reaching the editor. keyUp
            // clears the flag again.
            addGlobalShortcutListener(new InputListener() {
                public boolean keyDown(InputEvent e, KeyCode key) {
                    // Cleared on every key press so that a key which is not a shortcut is never
                    // swallowed by a stale flag.
                    suppressTyped = false;
                    if (Core.input.ctrl() && Core.input.shift() && key == KeyCode.enter) {
                        runChecked(() -> TesterWindow.this.tester.run(TesterWindow.this.editor.area.getText()));
                    } else if (Core.input.ctrl() && Core.input.shift() && Core.input.alt() && (key == KeyCode.up || key == KeyCode.down)) {
                        runChecked(() -> TesterWindow.this.rollHistory(key == KeyCode.up));
                    } else if (Core.input.ctrl() && Core.input.shift() && key == KeyCode.d) {
                        showResult();
                    } else if (Core.input.alt() && key == KeyCode.v) {
                        viewResult();
                    } else return false;
                    suppressTyped = true;
                    e.cancel();
                    return true;
                }

                public boolean keyTyped(InputEvent e, char character) {
                    if (!suppressTyped) return false;
                    e.cancel();
                    return true;
                }

                public boolean keyUp(InputEvent e, KeyCode key) {
                    boolean consumed = suppressTyped;
                    suppressTyped = false;
                    if (consumed) e.cancel();
                    return consumed;
                }
            });

            // Runs every frame; the revision and count checks in refresh limit the rebuilding.
            update(this::refresh);
        }
        
        void buildBottom() {
            var fold = new InspectorFoldedImageButton(true, ArcStyles.toolImageButton);
            fold.name = "tester-tools-fold";
            var bottom = new Table();
            // Fixed preferred sizes: the width is 420 scaled and the height is 56 unscaled.
            // Vertical scrolling is disabled below, so only horizontal scrolling remains.
            var bottomScroll = new ScrollPane(bottom) {
                @Override
                public float getPrefWidth() {
                    return 420f * Scl.scl();
                }

                @Override
                public float getPrefHeight() {
                    return 56f;
                }

                @Override
                public float getMinHeight() {
                    return 56f;
                }
            };
            bottomScroll.name = "tester-tools";
            bottomScroll.setScrollingDisabled(false, true);
            // rebuild clears and re-adds every button, so defaults are set again on each call.
            fold.rebuild = () -> {
                bottom.clearChildren();
                bottom.defaults().size(45f).padLeft(2f);
                iconButton(bottom, Icons.star, "Add bookmark", () -> askText("Bookmark", "", text -> _lambda$buildBottom$7(text)), 26f);
                toggle(bottom, Icons.loop, "Loop", "Not looping", () -> tester.loop, () -> tester.loop = !tester.loop);
                toggle(bottom, Icons.strict, "Strict", "Not strict", () -> tester.strict, () -> tester.strict = !tester.strict);
                toggle(bottom, Icons.highlight, "Highlighting", "Normal", () -> tester.highlight, () -> tester.highlight = !tester.highlight);
                iconButton(bottom, Icons.details, "Result details (Ctrl+Shift+D)", this::showResult, 26f).disabled(b -> _lambda$buildBottom$15(b));
                var history = iconButton(bottom, Icons.history, "History (Ctrl+Alt+Shift+Up / Down; swipe up for newer, down for older)", () -> files(false), 26f).get();
                history.addCaptureListener(new ElementGestureListener() {
                    // While the history button is pressed, the scroll pane must not cancel its
                    // touch focus, or the fling below would never arrive.
                    public void touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                        bottomScroll.setCancelTouchFocus(false);
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                        bottomScroll.setCancelTouchFocus(true);
                    }

                    // Flings slower than 10 in y are ignored. Positive y velocity rolls with false
                    // and negative with true, matching the false/true that Up/Down pass in the
                    // keyboard shortcut.
                    public void fling(InputEvent event, float velocityX, float velocityY, KeyCode button) {
                        if (velocityY > 10f) runChecked(() -> rollHistory(false));
                        if (velocityY < -10f) runChecked(() -> rollHistory(true));
                    }
                });
                iconButton(bottom, Icons.bookmarks, "Bookmarks", () -> files(true), 26f);
                toggle(bottom, Icons.timeout, "Stop on timeout", "Never stop", () -> tester.stopIfOvertime, () -> tester.stopIfOvertime = !tester.stopIfOvertime);
                toggle(bottom, Icons.background, "Multi Thread", "Main Thread", () -> tester.multiThread, () -> {
                    // The thread mode changes only when the tester has finished, so it cannot
                    // switch during a run.
                    if (tester.finished) tester.multiThread = !tester.multiThread;
                }).disabled(b -> _lambda$buildBottom$22(b));
            };
            fold.setContainer(cont.add(bottomScroll).growX().padLeft(6f));
            var foldTable = new Table();
            foldTable.left().bottom().add(fold).size(36f);
            foldTable.setFillParent(true);
            // The fold button sits on top of the toolbar while the toolbar cell holds it, and
            // drops to 0 once it is folded away.
            foldTable.update(() -> foldTable.y = fold.cell.hasElement() ? bottomScroll.getHeight() : 0);
            cont.addChild(foldTable);
            cont.row();

            fold.fireCheck(true);
        }

        Cell<ImageButton> iconButton(Table parent, Drawable icon, String tooltip, Runnable run) {
            return iconButton(parent, icon, tooltip, run, 24f);
        }

        Cell<ImageButton> iconButton(Table parent, Drawable icon, String tooltip, Runnable run, float iconSize) {
            return parent.<ImageButton>button(icon, ArcStyles.toolImageButton, iconSize, run).name("tester-" + icon).tooltip(tooltip);
        }

        Cell<ImageButton> toggle(Table parent, Drawable icon, String on, String off, Boolp checked, Runnable run) {
            // Each toggle gets its own copy of the style because the update below writes
            // imageUpColor; sharing ArcStyles.toolImageButton would recolor every button that uses
            // it.
            Cell<ImageButton> cell = parent.<ImageButton>button(icon, new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton), 26f, run).name("tester-" + icon).tooltip(t -> _lambda$toggle$26(checked, on, off, t));
            var b = cell.get();
            // setChecked runs every frame from the update below, so programmatic change events are
            // turned off; otherwise each frame would fire a change and could run the toggle action
            // again.
            b.setProgrammaticChangeEvents(false);
            b.update(() -> {
                b.setChecked(checked.get());
                b.getStyle().imageUpColor = checked.get() ? Color.white : Color.gray;
            });
            return cell;
        }

        void refresh() {
            editor.highlight = tester.highlight;
            editor.properties = testerFiles.enabled("js_prop");
            // Auto-complete stays off unless properties are enabled too.
            editor.autoComplete = editor.properties && testerFiles.enabled("auto_complement");
            // logCount and revision start at -1, so the first refresh always builds the log list.
            // After that it is rebuilt only when the message count or revision changes, which
            // keeps the per-frame call cheap.
            if (logCount != tester.messageCount() || revision != tester.revision) {
                logs.clearChildren();
                logs.top().left().defaults().left().top();
                for (InspectorScripts.Message m : tester.messages()) {
                    Color c = switch (m.level()) {
                        case debug -> Color.green;
                        case info -> Color.royal;
                        case warn -> Color.yellow;
                        case err -> Color.scarlet;
                        default -> Color.white;
                    };
                    logs.add("[" + switch (m.level()) {
                        case debug -> "D";
                        case info -> "I";
                        case warn -> "W";
                        case err -> "E";
                        default -> " ";
                    } + "]").color(c);
                    var label = new NoMarkupLabel(m.text());
                    label.setWrap(true, true);
                    label.setAlignment(8);
                    logs.add(label).growX().row();
                }
                logCount = tester.messageCount();
            }
            // The result line is updated only once per tester revision.
            if (revision == tester.revision) return;
            revision = tester.revision;
            if (tester.error != null) {
                value.fail(tester.error);
                // fail colors the label red; the tester log then replaces the error text, and the
                // red color stays.
                value.label.setText(tester.log);
            } else if (tester.assigned) {
                value.set(tester.result);
            } else {
                value.resetValue();
                // resetValue would show unassignedText, which is empty for this value, so the log
                // is shown instead.
                value.label.setText(tester.log);
            }
        }

        void showResult() {
            // There is nothing to show when the tester holds no result.
            if (!tester.assigned) return;
            if (tester.result instanceof Class<?> c) showJavaObject(null, c);
            else showJavaObject(tester.result);
        }

        void viewResult() {
            // Checked in order, and the first match wins; a result of any other type does nothing.
            if (tester.result instanceof Element el) inspect(el);
            else if (tester.result instanceof Drawable d) preview(d);
            else if (tester.result instanceof TextureRegion r) preview(new TextureRegionDrawable(r));
            else if (tester.result instanceof arc.graphics.Texture t) preview(new TextureRegionDrawable(new TextureRegion(t)));
            else if (tester.result instanceof String s) {
                var window = new DisposableInspectorDialog("Text", 220f, 180f, true);
                var label = new NoMarkupLabel(s);
                label.setWrap(true, true);
                window.cont.pane(t -> _lambda$viewResult$28(label, t)).grow();
                showAux(window, 500f, 300f);
            } else if (tester.result instanceof Color c) {
                preview(tintWhite(c));
            }
        }
    }
}
