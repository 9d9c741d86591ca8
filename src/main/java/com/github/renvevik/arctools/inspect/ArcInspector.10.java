package com.github.renvevik.arctools.inspect;

import arc.func.Boolp;
import arc.func.Floatc;
import arc.func.Floatp;
import arc.graphics.Color;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.event.Touchable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.ObjectSet;
import arc.struct.Seq;
import arc.util.Align;
import arc.util.Reflect;
import arc.util.Strings;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.BindCell;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;
import java.util.regex.Pattern;

public class ArcInspector {
    private final Scene scene;
    private final InspectorReflection reflection = new InspectorReflection();

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String title, float minWidth, float minHeight, boolean full) {
            super(title, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String title, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(title, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Full-screen catcher that closes a menu on a press outside it. hit() always returns null, so
     * it never takes the event and whatever lies under the pointer still receives it.
     */
    private class MenuHitter extends Element {
        private final Runnable hide;
        /**
         * Evaluated once, when the menu is built. If the button that opened the menu is still
         * held, the catcher starts disarmed so that same press doesn't close the menu at once.
         */
        private boolean init = !mouseDown();

        MenuHitter(Runnable hide) {
            this.hide = hide;
            setFillParent(true);
            touchable = Touchable.enabled;
        }

        @Override
        public Element hit(float x, float y, boolean touchable) {
            if (touchable && this.touchable != Touchable.enabled) return null;
            // While disarmed, each hit test only re-checks the button; the first test after
            // release arms it.
            if (!init) {
                // 等打开菜单的那次按下松开后才开始响应
                init = !mouseDown();
                return null;
            }
            // 点到外部时隐藏菜单
            if (mouseDown()) hide.run();
            // Returning null even after hiding lets the outside press go on to its real target.
            return null;
        }
    }

    private record MenuEntry(String text, Runnable run) {}

    private class JavaObjectInfo extends DisposableInspectorDialog {
        private final Object object;
        private final Class<?> type;
        private final TextField search = new TextField("");
        private boolean foldedNames = javaSetting("foldedNames", false);
        private final ObjectMap<String, Seq<FilteredRow>> sameNames = new ObjectMap<>();
        private final ObjectSet<String> unfoldedNames = new ObjectSet<>();
        private Pattern filter;

        JavaObjectInfo(Object object, Class<?> type) {
            super(type.getSimpleName(), 200, 160, true);
            this.object = object;
            this.type = type;
        }

        private void buildInfoRow(Table t) {
            t.left().defaults().left();
            // Vertical scrolling is off, so a long type name only scrolls sideways within the info
            // row.
            t.pane(content -> buildTypeLabel((Table) content)).
                    with(pane -> disableVerticalScroll((ScrollPane) pane)).grow();
            t.button(Icons.copy, ArcStyles.toolImageButton, () -> copy(type.getTypeName())).size(32).tooltip("Copy");
            if (object == null) {
                t.add("NULL").color(Color.red).padLeft(8);
            }
        }

        private static void disableVerticalScroll(ScrollPane pane) {
            pane.setScrollingDisabledY(true);
        }

        private void buildTypeLabel(Table info) {
            info.left().add(type.getTypeName()).left().color(ArcStyles.accent);
        }

        private void buildSearchBar(Table t) {
            t.left().defaults().left();
            t.add(search).growX();
            t.button(Icons.filter, ArcStyles.toolImageButton, ArcInspector.this::filters).size(42).tooltip("Filter");
        }

        private static void disableSearchScroll(ScrollPane pane) {
            pane.setScrollingDisabledY(true);
        }

        private void buildToolbar(Table toolbar) {
            toolbar.left().defaults().left().height(42).padRight(6);
            toolbar.button(Icons.settings, ArcStyles.toolImageButton, ArcInspector.this::settings).size(42).tooltip("Settings");
            toolbar.button("Copy class", ArcStyles.toolTextButton, () -> copy(type.getName()));
            toolbar.button(Icons.refresh, ArcStyles.toolImageButton, ArcInspector.this::refreshValues).size(42).tooltip("Refresh");
            toolbar.button(Icons.refresh, ArcStyles.toolImageButton, ArcInspector.this::rebuild).size(42).color(Color.red).tooltip("Force rebuild");
            if (object != null) {
                toolbar.button("Copy as JS", ArcStyles.toolTextButton, () -> copy(reflection.store("Object", object)));
                // Identity is shown only for a real object; a null object gets the red NULL tag in
                // the info row instead.
                toolbar.add(identity()).padLeft(8).color(Color.lightGray);
            }
            // Toolbar text buttons are kept on one line instead of wrapping in narrow cells.
            for (Element child : toolbar.getChildren()) {
                if (child instanceof TextButton button) button.getLabel().setWrap(false);
            }
        }

        private record MemberGroup(Cell<Table> cell, Table table, int first, int end) {
        }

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
                // Every row shows when folding is off, a search filter is set, the row has no name
                // group, or its group was unfolded.
                if (!foldedNames || filter != null || groupKey == null || unfoldedNames.contains(groupKey)) return true;
                var group = sameNames.get(groupKey);
                // In a folded group only the first row stays visible. A key with no registered
                // group counts as shown.
                return group == null || group.first() == this;
            }

            void apply() {
                var show = shown();
                for (var cell : cells) cell.toggle(show);
            }
        }
    }

    private class AllCells extends DisposableInspectorDialog {
        private final Table inspected;
        private final Table rows = new Table();
        private boolean ignoreEmptyCell = true;

        AllCells(Table inspected) {
            super("All Cells", 240, 160, true);
            this.inspected = inspected;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            // Width is at least 500 scaled units or the preferred width, but at most the scene
            // width minus 20, and never negative. With a 400-wide scene at scale 1 this gives 380.
            // Height is capped the same way at 420.
            setSize(Math.min(Math.max(Scl.scl(500), getPrefWidth()), Math.max(0, ArcInspector.this.scene.getWidth() - 20)),
                    Math.min(Scl.scl(420), Math.max(0, ArcInspector.this.scene.getHeight() - 20)));
            // Keeps the window's top 20 below the scene top, but never lets its bottom sit under y
            // = 10.
            setPosition(20, Math.max(10, ArcInspector.this.scene.getHeight() - getHeight() - 20));
        }

        private void build() {
            cont.clearChildren();
            cont.top().left();
            CheckBox filter = new CheckBox("Filter out empty cell");
            filter.setChecked(ignoreEmptyCell);
            filter.changed(() -> {
                ignoreEmptyCell = filter.isChecked();
                rebuildRows();
            });
            cont.add(filter).left().pad(4).row();
            cont.add(new ScrollPane(rows, ArcStyles.scrollPane)).grow().minHeight(120);
            rebuildRows();
        }

        private void rebuildRows() {
            rows.clearChildren();
            rows.top().left().defaults().left().height(42).pad(2);
            int index = 0;
            for (Cell<?> cell : inspected.getCells()) {
                Element element = cell.get();
                // The index counts every cell, including filtered ones, so labels keep the table's
                // real positions. With cell 1 empty and filtered, the rows read #0, #2.
                String label = "#" + index++ + " " + name(element);
                if (!ignoreEmptyCell || cell.hasElement()) {
                    Table item = new Table(ArcStyles.overlay);
                    item.left().margin(4);
                    item.add(label).growX().left();
                    item.clicked(() -> new CellDetails(cell).showWindow());
                    addFocusSource(item, cell::get, cell);
                    // Colspan is clamped to at least 1 so a zero or negative value still lays out.
                    rows.add(item).growX().colspan(Math.max(1, CellAccess.colspan(cell)));
                }
                // Checked even for skipped cells, so row breaks in this list line up with the
                // inspected table.
                if (CellAccess.endRow(cell)) rows.row();
            }
            rows.invalidateHierarchy();
        }
    }

    private class ElementDetails extends DisposableInspectorDialog {
        private final Element element;

        ElementDetails(Element element) {
            super(name(element), 20, 160, true);
            this.element = element;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            addFocusSource(this, () -> element, null);
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            setSize(Scl.scl(360), Math.min(Scl.scl(620), ArcInspector.this.scene.getHeight() - 20));
            // Puts the right edge 10 in from the scene's right side; x stays at least 10 on narrow
            // scenes.
            setPosition(Math.max(10, ArcInspector.this.scene.getWidth() - getWidth() - 10), 10);
        }

        private void build() {
            cont.clearChildren();
            cont.left().defaults().growX().left().height(30).pad(2);
            floatField("x", () -> element.x, v -> element.x = v);
            floatField("y", () -> element.y, v -> element.y = v);
            floatField("originX", () -> element.originX, v -> element.originX = v);
            floatField("originY", () -> element.originY, v -> element.originY = v);
            floatField("width", element::getWidth, element::setWidth);
            floatField("height", element::getHeight, element::setHeight);
            readOnly("prefWidth", element::getPrefWidth);
            readOnly("prefHeight", element::getPrefHeight);
            floatField("rotation", element::getRotation, element::setRotation);
            boolField("fillParent", () -> element.fillParent, v -> element.fillParent = v);
            boolField("visible", () -> element.visible, v -> element.visible = v);
            if (element instanceof Group group)
                boolField("transform", group::isTransform, group::setTransform);
            if (element instanceof Label label) {
                // Read reflectively by the field name "wrap"; renaming that field in Label breaks
                // this row.
                boolField("wrap", () -> (Boolean) Reflect.get(Label.class, label, "wrap"), label::setWrap);
            }
            Cell<?> cell = CellAccess.cell(element);
            if (cell != null) {
                // Three-by-three grid: padding fields sit around the element's name the way the
                // padding sits around it in the cell.
                cont.table(padding -> {
                    padding.defaults().growX().height(32);
                    padding.add(); // corner spacer
                    cellPadField(padding, cell, "padTop", () -> CellAccess.padTop(cell), v -> CellAccess.padTop(cell, v));
                    padding.add().row(); // corner spacer

                    cellPadField(padding, cell, "padLeft", () -> CellAccess.padLeft(cell), v -> CellAccess.padLeft(cell, v));
                    padding.add(element instanceof Label ? "Label" : name(element)).labelAlign(Align.center); // the element itself
                    cellPadField(padding, cell, "padRight", () -> CellAccess.padRight(cell), v -> CellAccess.padRight(cell, v));
                    padding.row();

                    padding.add(); // corner spacer
                    cellPadField(padding, cell, "padBottom", () -> CellAccess.padBottom(cell), v -> CellAccess.padBottom(cell, v));
                    padding.add(); // corner spacer
                }).growX().row();
                cont.table(grow -> {
                    grow.button("GrowX", ArcStyles.textButton, () -> {
                        cell.growX();
                        CellAccess.flush(cell);
                    }).growX();
                    grow.button("GrowY", ArcStyles.textButton, () -> {
                        cell.growY();
                        CellAccess.flush(cell);
                    }).growX();
                }).growX().row();
            }
            cont.button("Invalidate", ArcStyles.textButton, element::invalidate).row();
            cont.button("Invalidate Hierarchy", ArcStyles.textButton, element::invalidateHierarchy).row();
            cont.button("Layout", ArcStyles.textButton, element::layout).row();
            cont.button("Pack", ArcStyles.textButton, element::pack).row();
        }

        private void floatField(String name, Floatp getter, Floatc setter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    // Invalid text is ignored. If parsing still fails, the current value is
                    // written back.
                    if (field.isValid()) setter.get(Strings.parseFloat(field.getText(), getter.get()));
                });
                field.update(() -> {
                    // Runs every frame. Outside values are shown again only while the field lacks
                    // keyboard focus, so typing isn't overwritten.
                    if (!field.hasKeyboard()) field.setText(Strings.fixed(getter.get(), 2));
                });
                t.add(field).growX();
            }).growX().row();
        }

        private void readOnly(String name, Floatp getter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                t.label(() -> Strings.fixed(getter.get(), 2)).growX().right();
            }).growX().row();
        }

        private void boolField(String name, Boolp getter, Boolc setter) {
            CheckBox box = new CheckBox(name);
            // The box is re-checked from the getter every frame, so it follows changes made
            // elsewhere.
            box.update(() -> box.setChecked(getter.get()));
            box.changed(() -> setter.get(box.isChecked()));
            cont.add(box).growX().row();
        }

        private void cellPadField(Table table, Cell<?> cell, String name, Floatp getter, Floatc setter) {
            table.table(item -> {
                item.add(name).fontScale(0.75f).row();
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        setter.get(Strings.parseFloat(field.getText(), getter.get()));
                        // Every cell edit in these dialogs is followed by CellAccess.flush; keep
                        // that pairing when adding setters.
                        CellAccess.flush(cell);
                    }
                });
                field.update(() -> {
                    if (!field.hasKeyboard()) field.setText(Strings.fixed(getter.get(), 2));
                });
                item.add(field).growX();
            }).growX();
        }
    }

    private class CellDetails extends DisposableInspectorDialog {
        private final Cell<?> cell;

        CellDetails(Cell<?> cell) {
            super("Cell", 220, 0, false);
            this.cell = cell;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            addFocusSource(this, cell::get, cell);
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            setSize(Scl.scl(360), Math.min(Scl.scl(560), ArcInspector.this.scene.getHeight() - 20));
            setPosition(Math.max(10, ArcInspector.this.scene.getWidth() - getWidth() - 10), 10);
        }

        private void build() {
            cont.clearChildren();
            cont.left().defaults().growX().left().height(30).pad(2);
            // Rebuilt every frame so the title follows whatever element the cell holds now.
            title.update(() -> title.setText("Cell" + (cell.hasElement() ? ": " + name(cell.get()) : "")));
            TextButton placeholder = new TextButton("<VALUE>", ArcStyles.toolTextButton);
            ObjectValue detailValue = new ObjectValue(Element.class, cell, cell::get, null);
            Cell<?> valueCell = cont.add(placeholder).growX();
            // One slot alternates between the placeholder button and the value view, each click
            // swapping in the other.
            placeholder.clicked(() -> valueCell.setElement(detailValue));
            detailValue.clicked(() -> valueCell.setElement(placeholder));
            cont.row();
            cellFloat("padTop", () -> CellAccess.padTop(cell), v -> CellAccess.padTop(cell, v));
            cellFloat("padLeft", () -> CellAccess.padLeft(cell), v -> CellAccess.padLeft(cell, v));
            cellFloat("padBottom", () -> CellAccess.padBottom(cell), v -> CellAccess.padBottom(cell, v));
            cellFloat("padRight", () -> CellAccess.padRight(cell), v -> CellAccess.padRight(cell, v));
            cellFloat("minWidth", () -> CellAccess.minWidth(cell), v -> CellAccess.minWidth(cell, v));
            cellFloat("minHeight", () -> CellAccess.minHeight(cell), v -> CellAccess.minHeight(cell, v));
            cellFloat("maxWidth", () -> CellAccess.maxWidth(cell), v -> CellAccess.maxWidth(cell, v));
            cellFloat("maxHeight", () -> CellAccess.maxHeight(cell), v -> CellAccess.maxHeight(cell, v));
            // Colspan is rounded and kept at 1 or more: 2.6 becomes 3, 0 becomes 1.
            cellFloat("colspan", () -> CellAccess.colspan(cell), v -> CellAccess.colspan(cell, Math.max(1, Math.round(v))));
            // Any nonzero fill reads as checked; ticking writes exactly 1 or 0. The context menu
            // sets an exact value, so 0.5 shows as checked.
            cellBool("fillX", () -> CellAccess.fillX(cell) != 0, v -> CellAccess.fillX(cell, v ? 1f : 0f), () -> CellAccess.fillX(cell), v -> CellAccess.fillX(cell, v), false);
            cellBool("fillY", () -> CellAccess.fillY(cell) != 0, v -> CellAccess.fillY(cell, v ? 1f : 0f), () -> CellAccess.fillY(cell), v -> CellAccess.fillY(cell, v), false);
            // Expand is integer-valued: the exact value is rounded, so typing 3 stores 3.
            cellBool("expandX", () -> CellAccess.expandX(cell) != 0, v -> CellAccess.expandX(cell, v ? 1 : 0), () -> CellAccess.expandX(cell), v -> CellAccess.expandX(cell, Math.round(v)), true);
            cellBool("expandY", () -> CellAccess.expandY(cell) != 0, v -> CellAccess.expandY(cell, v ? 1 : 0), () -> CellAccess.expandY(cell), v -> CellAccess.expandY(cell, Math.round(v)), true);
            cellBool("uniformX", () -> CellAccess.uniformX(cell), v -> CellAccess.uniformX(cell, v));
            cellBool("uniformY", () -> CellAccess.uniformY(cell), v -> CellAccess.uniformY(cell, v));
            cellBool("endRow", () -> CellAccess.endRow(cell), v -> CellAccess.endRow(cell, v));
            cont.table(t -> {
                t.defaults().height(30).padRight(2);
                t.button("Center", ArcStyles.textButton, () -> setAlign(Align.center));
                // Sets the chosen side and clears the opposite one while keeping the other axis.
                // Pressing Left on top|right gives top|left. Center replaces every bit.
                t.button("Left", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.left) &~ Align.right));
                t.button("Right", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.right) &~ Align.left));
                t.button("Top", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.top) &~ Align.bottom));
                t.button("Bottom", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.bottom) &~ Align.top));
            }).growX().row();
            update(() -> {
                // Refresh only while the value view is in the slot and not being edited.
                if (detailValue.getScene() == ArcInspector.this.scene && !detailValue.hasKeyboard()) detailValue.refresh();
            });
            cont.table(t -> {
                t.defaults().height(30).padRight(2);
                t.button("Layout", ArcStyles.textButton, () -> cell.getTable().layout());
                t.button("Invalidate", ArcStyles.textButton, () -> cell.getTable().invalidateHierarchy());
                t.button("GrowX", ArcStyles.textButton, () -> { cell.growX(); CellAccess.flush(cell); });
                t.button("GrowY", ArcStyles.textButton, () -> { cell.growY(); CellAccess.flush(cell); });
            }).growX().row();
        }

        private void setAlign(int align) {
            CellAccess.align(cell, align);
            CellAccess.flush(cell);
        }

        private void cellFloat(String name, Floatp getter, Floatc setter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                // Unlike the element fields, this text is not resynced each frame; it shows the
                // value from when the dialog was built until edited.
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        setter.get(Strings.parseFloat(field.getText(), getter.get()));
                        CellAccess.flush(cell);
                    }
                });
                t.add(field).growX();
            }).growX().row();
        }

        private void cellBool(String name, Boolp getter, Boolc setter) {
            CheckBox box = new CheckBox(name);
            box.update(() -> box.setChecked(getter.get()));
            box.changed(() -> {
                setter.get(box.isChecked());
                CellAccess.flush(cell);
            });
            cont.add(box).growX().row();
        }

        /**
         * Checkbox for a numeric cell setting plus a right-click menu for its exact value; integer
         * switches both formatting and validation.
         */
        private void cellBool(String name, Boolp getter, Boolc setter, Floatp exact, Floatc setExact, boolean integer) {
            cellBool(name, getter, setter);
            // Relies on the overload above adding the checkbox as the last child of cont.
            CheckBox box = (CheckBox) cont.getChildren().peek();
            contextMenu(box, () -> {
                InspectorPopup menu = new InspectorPopup();
                TextField field = new TextField(integer ? String.valueOf(Math.round(exact.get())) : Strings.fixed(exact.get(), 2));
                field.setValidator(integer ? Strings::canParseInt : Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        // In integer mode the validator has already required a whole number, so
                        // parseFloat yields a whole value.
                        setExact.get(Strings.parseFloat(field.getText(), exact.get()));
                        CellAccess.flush(cell);
                    }
                });
                menu.items.add(field).width(140).height(36).pad(6);
                return menu;
            });
        }
    }

    /**
     * Primitive boolean consumer, used by the checkbox rows for their setters.
     */
    private interface Boolc {
        void get(boolean value);
    }
}
