package com.github.renvevik.arctools.inspect;
import arc.func.Boolp;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Dialog;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;
import arc.util.Align;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;

public class ArcInspector {
    /**
     * Half-transparent light gray, taken from a copy so the shared Color.lightGray constant keeps
     * its own alpha.
     */
    private static final Color underlineColor = Color.lightGray.cpy().a(.5f);

    private final Scene scene;
    private final InspectorReflection reflection = new InspectorReflection();
    private Element drawPadElem;
    private Table activeMenu, activeSubMenu;
    private TextButton activeSubMenuButton;
    private Element activeMenuHitter, activeSubMenuHitter;

    // Full-screen catcher that hides a menu on a press outside it, once the opening press is released.
    private class MenuHitter extends Element {
        private final Runnable hide;
        private boolean init;

        /**
         * Created during the press that opens the menu, so init starts false while that press is
         * held; otherwise the same press would close the menu at once.
         */
        MenuHitter(Runnable hide) {
            this.init = !mouseDown();
            this.hide = hide;
            setFillParent(true);
            touchable = Touchable.enabled;
        }

        @Override
        public Element hit(float x, float y, boolean touchDown) {
            if (touchDown && touchable != Touchable.enabled) return null;
            // Stays inert until the opening press is released, then arms itself.
            if (!init) {
                init = !mouseDown();
                return null;
            }
            // Once armed, any press that reaches this full-screen catcher hides the menu.
            if (mouseDown()) hide.run();
            return null;
        }
    }

    /**
     * Action runs as given, with no extra wrapping.
     */
    private record MenuEntry(String text, Runnable run) {}

    private class InspectorMenu extends Table {
        /**
         * Row height for every item; InspectorPopup uses the same 42 as a literal.
         */
        private static final float itemHeight = 42f;
        private final Table items = new Table(ArcStyles.panel);
        private final Element menuElement;

        InspectorMenu(Element element) {
            this.menuElement = element;
            top().left();
            touchable = Touchable.childrenOnly;
            items.top().left();
            add(menuPane(items)).grow().pad(0f);

            menuButton("Copy Path", Icons.copy, () -> copy(path(element)));
            disabledMenuButton("Screenshot", Icons.image, () -> true, () -> {});
            separator();
            menuButton("Copy as JS", Icons.copy, () -> copy(reflection.store("Element", element)));
            menuButton("Remove...", Icons.delete, () -> {
                confirmRemove(element);
            });
            checkboxMenuButton("Toggle Bounds", Icons.bounds, () -> drawPadElem == element, () -> toggleDrawPadElem(element));
            menuButton("New Window", Icons.copy, () -> {
                InspectorWindow inspector = new InspectorWindow(element);
                inspector.showWindow();
            });
            menuButton("Details", Icons.details, () -> showJavaObject(element));

            foldedMenu("Exec", element);
            menuButton("Elem Details", Icons.crafting, () -> new ElementDetails(element).showWindow());

            // The null check guards element.parent; instanceof is already false for null.
            if (element instanceof Table || element != null && element.parent instanceof Table) {
                separator();
                if (element instanceof Table table) {
                    menuButton("All Cells", Icons.background, () -> openAllCells(table));
                }
                if (element.parent instanceof Table) {
                    // Enabled only while the element has a cell in its parent table.
                    disabledMenuButton("This Cell", Icons.background, () -> CellAccess.cell(element) == null, () -> openCell(element));
                }
            }

            addListener(new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, KeyCode keycode) {
                    if (keycode == KeyCode.escape || keycode == KeyCode.back) {
                        hideMenu();
                        event.stop();
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Clamped to the scene so an overlong menu is never laid out larger than the screen.
         */
        public float getPrefWidth() {
            return Math.min(super.getPrefWidth(), scene.getWidth());
        }

        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), scene.getHeight());
        }

        private void separator() {
            separator(items);
        }

        private void separator(Table table) {
            table.image(ArcStyles.white).color(underlineColor).height(1).growX().pad(4).row();
        }

        private void menuButton(String text, Drawable icon, Runnable r) {
            // The menu closes before the action runs, so an action that opens a window or popup is
            // not covered or closed by it.
            TextButton b = menuButton(items, text, icon, ArcStyles.toggleTextButton).get();
            b.clicked(() -> {
                hideMenu();
                r.run();
            });
        }

        private void submenuButton(Table items, String text, Runnable r) {
            TextButton button = menuButton(items, text, Icons.box, ArcStyles.toggleTextButton).get();
            button.clicked(() -> {
                // Closes only the submenu; the main menu stays open.
                hideSubMenu();
                r.run();
            });
        }

        private void disabledMenuButton(String text, Drawable icon, Boolp disabled, Runnable r) {
            Cell<TextButton> btn = menuButton(items, text, icon, ArcStyles.toggleTextButton);
            btn.disabled(b -> disabled.get());

            TextButton b = btn.get();
            b.clicked(() -> {
                // Checked again at click time, because the disabled state is only refreshed per
                // frame and may have changed since.
                if (disabled.get()) return;
                hideMenu();
                r.run();
            });
        }

        private Cell<TextButton> menuButton(Table table, String text, Drawable icon, TextButton.TextButtonStyle style) {
            Cell<TextButton> cell = table.button(text, icon, style, 24f, () -> {});
            // A negative-infinity width leaves the width unconstrained. The -1 top pad overlaps
            // each row with the one above by one pixel, so adjacent borders merge.
            cell.minSize(Float.NEGATIVE_INFINITY, itemHeight).growX().left().padTop(-1).marginLeft(5).marginRight(5).wrapLabel(false);
            cell.get().getLabelCell().padLeft(8).labelAlign(Align.left);
            cell.row();
            return cell;
        }

        private void checkboxMenuButton(String text, Drawable icon, Boolp toggled, Runnable r) {
            Cell<TextButton> btn = menuButton(items, text, icon, ArcStyles.toggleTextButton);
            // Re-synced every frame, because a toggle-style button flips its own checked state on
            // click.
            btn.update(b -> b.setChecked(toggled.get()));

            TextButton b = btn.get();
            b.clicked(() -> {
                hideMenu();
                r.run();
            });
        }

        private void foldedMenu(String text, Element element) {
            Cell<TextButton> cell = menuButton(items, text, Icons.box, ArcStyles.toggleTextButton);

            TextButton button = cell.get();
            button.clicked(() -> {
                // The toggle style flips the state first, so only the click that checks the button
                // opens the submenu.
                if (!button.isChecked()) return;
                showSubMenu(button, element);
            });
        }

        private void showSubMenu(TextButton anchor, Element element) {
            // Only one submenu exists at a time.
            hideSubMenu();
            activeSubMenuButton = anchor;

            Table items = new Table(ArcStyles.panel);
            items.top().left();

            activeSubMenu = new Table();
            activeSubMenu.top().left();
            activeSubMenu.touchable = Touchable.childrenOnly;
            activeSubMenu.add(menuPane(items)).grow().pad(0f);

            for (MenuEntry entry : execEntries(element)) {
                if (entry == null) {
                    separator(items);
                    continue;
                }
                submenuButton(items, entry.text, entry.run);
            }

            // The hitter is added before the submenu so the submenu sits above it and receives its
            // own clicks.
            activeSubMenuHitter = new MenuHitter(ArcInspector.this::hideSubMenu);
            scene.root.addChild(activeSubMenuHitter);
            scene.root.addChild(activeSubMenu);
            activeSubMenu.pack();
            activeSubMenu.update(() -> {
                // Once the anchor leaves the scene (the main menu was hidden), the submenu removes
                // itself.
                if (anchor.getScene() != scene) {
                    hideSubMenu();
                    return;
                }
                // Repositioned every frame so it follows the anchor, with the top-left of the
                // submenu placed at the top-right of the anchor.
                positionTooltip(anchor, Align.topRight, activeSubMenu, Align.topLeft);
                checkBound(activeSubMenu);
            });
        }

        private Seq<MenuEntry> execEntries(Element element) {
            Seq<MenuEntry> entries = new Seq<>();
            entries.add(new MenuEntry("Invalidate", element::invalidate));
            entries.add(new MenuEntry("InvalidateHierarchy", element::invalidateHierarchy));
            entries.add(new MenuEntry("Layout", element::layout));
            entries.add(new MenuEntry("Pack", element::pack));
            entries.add(new MenuEntry("Validate", element::validate));
            entries.add(new MenuEntry("Keep in stage", element::keepInStage));
            entries.add(new MenuEntry("To Front", element::toFront));
            entries.add(new MenuEntry("To Back", element::toBack));

            // Dialog entries have no separator before them; only Table and Label entries are set
            // off by one.
            boolean hasExtra = element instanceof Table || element instanceof Label;
            // a null entry is drawn as a separator
            if (hasExtra) entries.add((MenuEntry) null);
            if (element instanceof Table table) {
                entries.add(new MenuEntry("Set Background", () -> pickDrawable(table.getBackground(), table::setBackground)));
                entries.add(new MenuEntry("Table Center", () -> alignTable(table, Align.center)));
                entries.add(new MenuEntry("Table Left", () -> alignTable(table, Align.left)));
                entries.add(new MenuEntry("Table Right", () -> alignTable(table, Align.right)));
                entries.add(new MenuEntry("Table Top", () -> alignTable(table, Align.top)));
                entries.add(new MenuEntry("Table Bottom", () -> alignTable(table, Align.bottom)));
            }
            if (element instanceof Label label) {
                entries.add(new MenuEntry("Copy Text", () -> copy(label.getText().toString())));
                entries.add(new MenuEntry("Label Center", () -> label.setAlignment(Align.center)));
                entries.add(new MenuEntry("Label Left", () -> label.setAlignment(Align.left)));
                entries.add(new MenuEntry("Label Right", () -> label.setAlignment(Align.right)));
                entries.add(new MenuEntry("Label Top", () -> label.setAlignment(Align.top)));
                entries.add(new MenuEntry("Label Bottom", () -> label.setAlignment(Align.bottom)));
            }
            if (element instanceof Dialog dialog) {
                entries.add(new MenuEntry("Hide", dialog::hide));
                entries.add(new MenuEntry("Show", dialog::show));
            }
            return entries;
        }

        /**
         * Same entries as the Exec submenu, shown as a standalone popup at a point.
         */
        void showExecAt(float x, float y) {
            InspectorPopup menu = new InspectorPopup();
            for (MenuEntry entry : execEntries(menuElement)) {
                if (entry == null) {
                    menu.separator();
                    continue;
                }
                menu.item(entry.text, Icons.box, entry.run);
            }
            menu.showAt(x, y);
        }

        void showAt(float x, float y) {
            // Replaces any open menu, so at most one menu is active.
            hideMenu();
            activeMenu = this;

            // Hitter first, then the menu, so the menu is on top.
            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            scene.root.addChild(activeMenuHitter);
            scene.root.addChild(this);
            pack();
            setPosition(x, y, Align.topLeft);
            checkBound(this);
            // x and y are fixed; this only re-applies the position and bound check as the menu's
            // size changes.
            update(() -> {
                setPosition(x, y, Align.topLeft);
                checkBound(this);
            });
            // Keyboard focus is needed for the escape/back listener to receive keys.
            requestKeyboard();
        }
    }

    private class InspectorPopup extends Table {
        final Table items = new Table(ArcStyles.panel);

        InspectorPopup() {
            touchable = Touchable.childrenOnly;
            items.top().left().defaults().growX().left();
            add(menuPane(items)).grow();
        }

        public float getPrefWidth() {
            return Math.min(super.getPrefWidth(), scene.getWidth());
        }

        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), scene.getHeight());
        }

        void item(String text, Runnable run) {
            item(text, null, run);
        }

        void item(String text, Drawable icon, Runnable run) {
            item(text, icon, () -> false, run);
        }

        void item(String text, Drawable icon, Boolp disabled, Runnable run) {
            // With no icon, the icon size is 0 so no space is reserved for it.
            Cell<TextButton> cell = items.button(text, icon, ArcStyles.toggleTextButton, icon == null ? 0 : 24f, () -> {
                hideMenu();
                run.run();
            });
            TextButton button = cell.get();
            button.getLabelCell().padLeft(8).labelAlign(Align.left);
            cell.minHeight(42f).growX().padTop(-1f).marginLeft(5f).marginRight(5f).wrapLabel(false).row();
            button.setDisabled(disabled);
        }

        void check(String text, Boolp toggled, Runnable run) {
            CheckBox button = new CheckBox(text);
            // Without this, the per-frame setChecked below would fire changed and run the action
            // every frame.
            button.setProgrammaticChangeEvents(false);
            button.setChecked(toggled.get());
            button.update(() -> button.setChecked(toggled.get()));
            button.changed(run);
            items.add(button).height(42f).pad(5).row();
        }

        void check(String text, Drawable icon, Boolp toggled, Runnable r) {
            Cell<TextButton> btn = items.button(text, icon, ArcStyles.toggleTextButton, 24f, r).minHeight(42f).growX().padTop(-1f).marginLeft(5f).marginRight(5f).wrapLabel(false);
            btn.row();
            TextButton b = btn.get();
            b.getLabelCell().padLeft(8).labelAlign(Align.left);
            // Keeps the per-frame sync from triggering the click action.
            b.setProgrammaticChangeEvents(false);
            b.setChecked(toggled.get());
            b.update(() -> b.setChecked(toggled.get()));
        }

        void separator() {
            items.image(ArcStyles.white).color(underlineColor).height(1).pad(4).row();
        }

        void showAt(float x, float y) {
            hideMenu();
            activeMenu = this;
            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            scene.add(activeMenuHitter);
            scene.add(this);
            pack();
            // pack() may exceed the scene; the size is clamped after it.
            setSize(Math.min(getWidth(), scene.getWidth()), Math.min(getHeight(), scene.getHeight()));
            setPosition(x, y, Align.topLeft);
            checkBound(this);
            requestKeyboard();
            keyDown(keyCode -> {
                if (keyCode == KeyCode.escape || keyCode == KeyCode.back) hideMenu();
            });
        }
    }

    private class InspectorDialog extends Window {
        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(ArcInspector.this.scene, titleText, minWidth, minHeight, full);
        }

        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(ArcInspector.this.scene, titleText, minWidth, minHeight, full, noButtons);
        }
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Allows lambdas that throw checked exceptions.
     */
    @FunctionalInterface
    private interface ValueGetter {
        Object get() throws Throwable;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void set(Object object) throws Throwable;
    }

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Throwable;
    }
}
