package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.files.Fi;
import arc.func.Boolp;
import arc.func.Cons;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.scene.Scene;
import arc.scene.actions.Actions;
import arc.scene.event.Touchable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.ObjectSet;
import arc.struct.Seq;
import arc.util.serialization.Jval;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.BindCell;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.NoMarkupLabel;
import com.github.renvevik.arctools.ui.Window;
import java.lang.reflect.Executable;
import java.util.regex.Pattern;

public class ArcInspector {
    private final Scene scene;
    private final InspectorReflection reflection = new InspectorReflection();
    private TesterFiles testerFiles;
    private TesterTasks testerTasks;

    private class InspectorDialog extends Window {
        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(scene, titleText, minWidth, minHeight, full);
        }
        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(scene, titleText, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Declared to throw Throwable so setters may throw checked exceptions; execute catches them
     * all.
     */
    @FunctionalInterface
    private interface ValueSetter {
        void set(Object value) throws Throwable;
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }

    private class TesterWindow extends InspectorDialog {
        /**
         * Field initializers read the outer testerFiles when the window is built, so testerFiles
         * must be set before any TesterWindow is created.
         */
        final InspectorTester tester = new InspectorTester(reflection.scripts, testerFiles);
        final TesterEditor editor = new TesterEditor(reflection.scripts);
        InspectorDialog historyWindow, bookmarkWindow;
        boolean shown;

        void moveMenu() {
            var menu = new InspectorPopup();
            menu.name = "tester-cursor-pad";
            menu.items.defaults().size(42);
            // Empty cells pad a 3x3 grid so the arrows form a cross with blank corners and centre.
            menu.items.add();
            iconButton(menu.items, Icons.up, "Up", () -> editor.area.move(KeyCode.up));
            menu.items.add().row();
            iconButton(menu.items, Icons.left, "Left", () -> editor.area.move(KeyCode.left));
            menu.items.add();
            iconButton(menu.items, Icons.right, "Right", () -> editor.area.move(KeyCode.right)).row();
            menu.items.add();
            iconButton(menu.items, Icons.down, "Down", () -> editor.area.move(KeyCode.down));
            menu.items.add();
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        void rollHistory(boolean next) {
            // The old index is kept so a roll that changes nothing (no history to move to) returns
            // without showing a status badge.
            int old = tester.historyIndex;
            editor.area.setText(tester.rollHistory(editor.area.getText(), next));
            if (old == tester.historyIndex) return;
            int size = testerFiles.histories().size();
            // Wrapping only counts with rollback_history on: stepping forward from the last entry
            // (old == size - 1) or back from -1. With 5 histories, old 4 and next, it shows the
            // wrapped note.
            boolean wrapped = testerFiles.enabled("rollback_history")
                    && (next ? old == size - 1 : old == -1);
            Table status = new Table(ArcStyles.overlay);
            status.name = "tester-history-status";
            status.touchable = Touchable.disabled;
            // Shown one-based: historyIndex 2 of 5 reads "3/5".
            status.margin(6).add((tester.historyIndex + 1) + "/" + size + (wrapped ? "  Rolled back" : ""));
            scene.add(status);
            status.pack();
            status.setPosition(x, y + 20);
            // The badge lives in the scene, not the window, so it must remove itself: 1.5 s hold,
            // 0.3 s fade, then removal.
            status.actions(Actions.sequence(Actions.delay(1.5f), Actions.fadeOut(.3f), Actions.remove()));
        }

        InspectorPopup testerMenu() {
            var menu = new InspectorPopup();
            menu.item("Stop", Icons.stop, tester::stop);
            menu.item("Tasks", Icons.crafting, this::tasks);
            menu.item("Import", Icons.download, () -> askText("Import script path", "", path -> editor.area.setText(new Fi(path).readString())));
            menu.item("Export", Icons.upload, () -> askText("Export script path", "", path -> new Fi(path).writeString(editor.area.getText())));
            return menu;
        }

        /**
         * A second open only refreshes and redisplays the cached window: its userObject holds the
         * rebuild Runnable, so the cast relies on line 162 having run first.
         */
        void files(boolean bookmark) {
            InspectorDialog old = bookmark ? bookmarkWindow : historyWindow;
            if (old != null) {
                ((Runnable) old.userObject).run();
                old.display();
                return;
            }
            var history = new InspectorDialog(bookmark ? "bookmark" : "history", 420, 260, true);
            var search = new TextField("");
            search.setMessageText("search");
            var body = new Table();
            Runnable rebuild = () -> {
                body.clearChildren();
                body.top().left().defaults().growX().left();
                var list = bookmark ? testerFiles.bookmarks() : testerFiles.histories();
                for (var file : list) {
                    // History entries are directories holding message.txt; bookmarks are the
                    // script files themselves.
                    var text = (bookmark ? file : file.child("message.txt")).readString();
                    // Case-insensitive match on name or content; an empty search matches every
                    // entry.
                    if (!file.name().toLowerCase().contains(search.getText().toLowerCase())
                            && !text.toLowerCase().contains(search.getText().toLowerCase())) continue;
                    var row = new Table();
                    var button = new TextButton(file.name(), ArcStyles.toolTextButton);
                    button.getLabel().setEllipsis(true);
                    button.clicked(() -> {
                        editor.area.setText(text);
                        if (!bookmark) tester.loadHistory(file);
                        history.hide();
                        editor.area.requestKeyboard();
                    });
                    // minWidth(0) lets the button shrink below its label so the ellipsis can take
                    // effect.
                    row.add(button).growX().minWidth(0);
                    iconButton(row, Icons.details, "Details", () -> fileDetails(file, bookmark)).size(36);
                    iconButton(row, Icons.delete, "Delete", () -> {
                        // A bookmark's executor config is cleared before the file goes, so no task
                        // keeps pointing at a deleted script.
                        if (bookmark) {
                            testerTasks.configure(file, null);
                            testerFiles.deleteBookmark(file);
                        } else {
                            file.deleteDirectory();
                        }
                        ((Runnable) history.userObject).run();
                    }).size(36);
                    body.add(row).growX().row();
                    var label = new NoMarkupLabel(text);
                    label.setWrap(true, true);
                    label.setAlignment(8);
                    body.add(label).growX().padBottom(6).row();
                }
            };
            search.changed(rebuild);
            history.cont.add(search).growX().row();
            // Only vertical scrolling, so wrapped labels are laid out to the pane width.
            history.cont.add(new ScrollPane(body)).grow().with(pane -> pane.setScrollingDisabled(true, false));
            history.userObject = rebuild;
            rebuild.run();
            // Cached per kind; these use the plain dialog type and are reused by the early return
            // above.
            if (bookmark) bookmarkWindow = history; else historyWindow = history;
            showAux(history, 600, 420);
        }

        void fileDetails(Fi file, boolean bookmark) {
            var details = new DisposableInspectorDialog(file.name(), 420, 240, true, false);
            var area = new TextArea((bookmark ? file : file.child("message.txt")).readString());
            area.setPrefRows(8);
            details.cont.add(area).grow().row();
            if (bookmark) {
                details.cont.button("Execution Settings", ArcStyles.toolTextButton, () -> executionSettings(file)).growX().row();
                details.cont.button("Rename", ArcStyles.toolTextButton, () -> askText("Rename", file.name(), name -> {
                    testerTasks.rename(file, name);
                    details.hide();
                })).growX().row();
                details.buttons.button("Save", ArcStyles.textButton, () -> {
                    file.writeString(area.getText());
                    details.hide();
                });
            } else {
                // log.txt is optional; a history without one shows an empty log.
                var log = new NoMarkupLabel(file.child("log.txt").exists() ? file.child("log.txt").readString() : "");
                log.setWrap(true, true);
                details.cont.pane(panel -> panel.add(log).growX()).height(100).growX().row();
            }
            details.buttons.button("Load", ArcStyles.textButton, () -> {
                // Loads the text as edited in the area, not the file on disk; only Save writes it
                // back.
                editor.area.setText(area.getText());
                if (!bookmark) tester.loadHistory(file);
                details.hide();
            });
            showAux(details, 600, 420);
        }

        void executionSettings(Fi file) {
            var d = new DisposableInspectorDialog("Execution Settings", 420, 240, true, false);
            // Execution config is keyed by file name, so renaming goes through testerTasks.rename
            // rather than a plain file move.
            var current = testerFiles.execution.get(file.name());
            var enabled = new CheckBox("Add to executor");
            enabled.setChecked(current != null);
            var event = new CheckBox("Event trigger");
            event.setChecked(current != null && current.getBool("disposable", false));
            // Defaults for a new entry: 0.1 s interval, repeat count 0.
            var interval = new TextField(current == null ? "0.1" : Float.toString(current.getFloat("intervalSeconds", .1f)));
            var repeat = new TextField(current == null ? "0" : Integer.toString(current.getInt("repeatCount", 0)));
            var type = new TextField(current == null ? "" : current.getString("type"));
            d.cont.add(enabled).colspan(2).left().row();
            d.cont.add("Interval Seconds").left(); d.cont.add(interval).growX().row();
            d.cont.add("Repeat Count").left(); d.cont.add(repeat).growX().row();
            d.cont.add(event).colspan(2).left().row();
            d.cont.add("Event Class").left(); d.cont.add(type).growX().row();
            // Timed fields apply only without the event trigger, the class field only with it; all
            // values are still saved either way.
            d.cont.update(() -> {
                interval.setDisabled(!enabled.isChecked() || event.isChecked());
                repeat.setDisabled(!enabled.isChecked() || event.isChecked());
                type.setDisabled(!enabled.isChecked() || !event.isChecked());
            });
            d.buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> {
                // Unchecking removes the config entirely instead of saving a disabled one.
                if (!enabled.isChecked()) {
                    testerTasks.configure(file, null);
                    d.hide();
                    return;
                }
                // Unparsable text throws here, out of the same block as the range check, so the
                // dialog stays open.
                float intervalSeconds = Float.parseFloat(interval.getText());
                int repeatCount = Integer.parseInt(repeat.getText());
                // Interval must be finite and at least 0.01 s; repeat count may go down to -1,
                // nothing lower.
                if (!Float.isFinite(intervalSeconds) || intervalSeconds < .01f || repeatCount < -1) {
                    throw new IllegalArgumentException("Invalid interval or repeat count");
                }
                testerTasks.configure(file, Jval.newObject()
                        .put("intervalSeconds", intervalSeconds)
                        .put("repeatCount", repeatCount)
                        .put("disposable", event.isChecked())
                        .put("type", type.getText()));
                d.hide();
            }));
            showAux(d, 560, 330);
        }

        void tasks() {
            // Jobs are started before listing, and rows are built once: jobs added later appear
            // only after reopening.
            testerTasks.start();
            var d = new DisposableInspectorDialog("JS startup", 420, 240, true);
            var body = new Table();
            for (var job : testerTasks.jobs) {
                var status = new Label("");
                status.setWrap(true, true);
                // Status and run count are refreshed every frame rather than on change.
                status.update(() -> status.setText(job.status + " (" + job.runs + ')'));
                body.add(job.file.name()).left(); body.add(status).growX();
                iconButton(body, Icons.run, "Run", job::resume).size(36);
                iconButton(body, Icons.pause, "Pause", job::close).size(36).row();
            }
            d.cont.add(new ScrollPane(body)).grow().with(pane -> pane.setScrollingDisabled(true, false));
            showAux(d, 620, 360);
        }

        void showAux(InspectorDialog dialog, float width, float height) {
            dialog.setMovable(true);
            dialog.setResizable(true);
            dialog.setCentered(false);
            dialog.show(scene);
            // Sizing follows show() and is clamped to the scene: 600 scaled units on a 500-wide
            // scene gives 500.
            dialog.setSize(Math.min(Scl.scl(width), scene.getWidth()), Math.min(Scl.scl(height), scene.getHeight()));
            // Offset from the tester window, then keepInStage pulls it back if that runs off
            // screen.
            dialog.setPosition(x + 20, y + 20);
            dialog.keepInStage();
        }

        void askText(String title, String value, Cons<String> callback) {
            var d = new DisposableInspectorDialog(title, 320, 150, false, false);
            var field = new TextField(value);
            d.cont.add(field).growX();
            d.buttons.button("Cancel", ArcStyles.textButton, d::hide);
            d.buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> {
                callback.get(field.getText());
                // Hides only after the callback returns, so a failing path leaves the text in
                // place for another try.
                d.hide();
            }));
            showAux(d, 480, 180);
            field.requestKeyboard();
        }

        @Override
        public void hide() {
            // The completion popup is hidden first so it doesn't linger after the editor is gone.
            editor.completion.hide();
            super.hide();
        }

        void showWindow() {
            display();
            // Size and centre only on first show; later shows keep whatever position and size the
            // user left, with a 20 px margin to the scene edge.
            if (!shown) {
                shown = true;
                setSize(Math.min(Scl.scl(600), scene.getWidth() - 20), Math.min(Scl.scl(480), scene.getHeight() - 20));
                setPosition((scene.getWidth() - getWidth()) / 2, (scene.getHeight() - getHeight()) / 2);
            }
            keepInStage();
            editor.area.requestKeyboard();
        }
    }

    private class JavaRequest extends DisposableInspectorDialog {
        final TextArea area;
        final Label log = new Label("");
        final Object self, bound;
        final String binding;
        final ValueSetter callback;
        boolean keepOpen;

        JavaRequest(String title, String value, Object self, String binding, Object bound, ValueSetter callback) {
            super(title, 220, 220, true, false);
            this.self = self;
            this.binding = binding;
            this.bound = bound;
            this.callback = callback;
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            area = new TextArea(value);
            area.setPrefRows(4);
            cont.add(area).grow().row();
            cont.pane(pane -> pane.add(log).left()).growX().height(42).row();
            var check = new CheckBox("Do not hide automatically");
            check.changed(() -> keepOpen = check.isChecked());
            buttons.add(check).colspan(3).padRight(100).left().row();
            buttons.margin(6, 8, 6, 8);
            buttons.defaults().growX().height(42);
            buttons.button("Cancel", ArcStyles.textButton, this::hide);
            // Test still runs the code, so any side effects of the expression happen; only the
            // callback is skipped.
            buttons.button("Test", ArcStyles.textButton, () -> execute(false));
            buttons.button("OK", ArcStyles.textButton, () -> execute(true));
        }

        void execute(boolean submit) {
            try {
                Object result = reflection.evaluate(area.getText(), self, binding, bound);
                log.setText(InspectorReflection.describe(result));
                log.setColor(Color.lightGray);
                if (submit) {
                    callback.set(result);
                    // With the checkbox set, OK applies the value and leaves the window open for
                    // further edits.
                    if (!keepOpen) hide();
                }
            } catch (Throwable error) {
                log.setText(InspectorReflection.error(error));
                log.setColor(Color.red);
            }
        }

        void showWindow() {
            show(scene);
            setSize(Math.min(Scl.scl(600), scene.getWidth() - 20), Math.min(Scl.scl(400), scene.getHeight() - 20));
            setPosition(Core.input.mouseX(), Core.input.mouseY(), 1);
            keepInStage();
            area.requestKeyboard();
        }
    }

    private class JavaObjectInfo extends DisposableInspectorDialog {
        private final Object object;
        private final Class<?> type;
        private final Table build = new Table();
        private final TextField search = new TextField("");
        private final boolean[] open = {true, true, true, true};
        private boolean autoRefresh = javaSetting("autoRefresh", true);
        private boolean displaySynthetic = javaSetting("displaySynthetic", false);
        private boolean displayGeneric = javaSetting("displayGeneric", true);
        private boolean exactSearch = javaSetting("exactSearch", false);
        private boolean displayModifiers = javaSetting("displayModifiers", true);
        private boolean displayTypes = javaSetting("displayTypes", true);
        private boolean displayButtons = javaSetting("displayButtons", true);
        private boolean displayValues = javaSetting("displayValues", true);
        private boolean editNumbers = javaSetting("editNumbers", false);
        private boolean editStrings = javaSetting("editStrings", false);
        private boolean foldedNames = javaSetting("foldedNames", false);
        private int searchMode, activeSection, selectedModifiers = -1;
        private boolean blacklist;
        private final Seq<ObjectValue> fields = new Seq<>();
        private final ObjectMap<Executable, ObjectValue> results = new ObjectMap<>();

        private class FilteredRow {
            final Boolp visible;
            final Seq<BindCell> cells;
            final String groupKey;

            FilteredRow(Boolp visible, Seq<BindCell> cells, String groupKey) {
                this.visible = visible;
                this.cells = cells;
                this.groupKey = groupKey;
            }

            boolean shown() {
                if (!visible.get()) return false;
                // with folding on and no filter, only the first row of a same-name group stays visible
                if (!foldedNames || filter != null || groupKey == null || unfoldedNames.contains(groupKey)) return true;
                var group = sameNames.get(groupKey);
                // A name with no recorded group is treated as visible.
                return group == null || group.first() == this;
            }

            void apply() {
                boolean shown = shown();
                for (var cell : cells) cell.toggle(shown);
            }
        }

        private final Seq<FilteredRow> filteredRows = new Seq<>();
        private record MemberGroup(Cell<Table> cell, Table table, int first, int end) {}

        private final Seq<MemberGroup> memberGroups = new Seq<>();
        private final ObjectMap<String, Seq<FilteredRow>> sameNames = new ObjectMap<>();
        private final ObjectMap<String, Cell<ImageButton>> foldButtons = new ObjectMap<>();
        private final ObjectMap<String, ImageButton> foldImages = new ObjectMap<>();
        private final ObjectSet<String> unfoldedNames = new ObjectSet<>();
        private Pattern filter;

        JavaObjectInfo(Object object) {
            // A Class argument is inspected as that type with no instance; null falls back to
            // Object with no instance.
            this(object instanceof Class<?> ? null : object, object instanceof Class<?> c ? c : object == null ? Object.class : object.getClass());
        }

        JavaObjectInfo(Object object, Class<?> type) {
            super(type.getSimpleName(), 200, 200, true);
            this.object = object;
            this.type = type;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            build();
        }

        void showWindow() {
            show(scene);
            // Width is at least 560 scaled or the preferred width, but capped 20 px inside the
            // scene; Math.max(0, ...) keeps tiny scenes from giving a negative size.
            setSize(Math.min(Math.max(Scl.scl(560), getPrefWidth()), Math.max(0, scene.getWidth() - 20)),
                    Math.min(Scl.scl(620), Math.max(0, scene.getHeight() - 20)));
            setPosition(Core.input.mouseX(), Core.input.mouseY(), 10);
            keepInStage();
        }

        @Override
        public boolean focusSearch(boolean clear) {
            if (clear) search.clear();
            search.requestKeyboard();
            // MAX_VALUE places the cursor at the end of whatever text is kept.
            search.setCursorPosition(Integer.MAX_VALUE);
            // Always reports the request as handled, whether or not the text was cleared.
            return true;
        }
    }
}
