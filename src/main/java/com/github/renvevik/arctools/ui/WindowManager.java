/*
 * Gives each scene a manager window that lists the scene's other windows and controls them. show
 * reuses a manager found in Window.all with the same owner, or makes a new one. Each open rebuilds
 * the rows, and act rebuilds them again whenever windowsChanged sees that Window.all differs from
 * the listed snapshot in members or order. Each row shows a window's title and state and has
 * buttons to show it, pin it, maximize it, close it, or drop it from Window.all.
 */
package com.github.renvevik.arctools.ui;

import arc.scene.Scene;
import arc.scene.event.ClickListener;
import arc.scene.event.InputEvent;
import arc.scene.event.Touchable;
import arc.scene.ui.ImageButton;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;

import com.github.renvevik.arc.ui.ArcStyles;

/** Shows, restores and closes every window sharing the caller's scene. */
public final class WindowManager {
    private WindowManager() {}

    /** Shows the scene's manager, creating it if no manager currently exists. */
    public static void show(Scene scene) {
        // Only the first manager found for this scene is reopened.
        for (Window window : Window.all) {
            if (window instanceof ManagerWindow manager && window.owner == scene) {
                manager.open();
                return;
            }
        }
        new ManagerWindow(scene).open();
    }

    private static final class ManagerWindow extends Window {
        private final Table list = new Table();
        /**
         * Windows in the order their rows were built; windowsChanged compares Window.all against
         * it.
         */
        private final Seq<Window> listed = new Seq<>();
        /**
         * Only the first open sizes and centers the window; later opens keep the size and place
         * the user left.
         */
        private boolean positioned;

        ManagerWindow(Scene scene) {
            super(scene, "Window Manager", 240f, 160f, true);
            name = "arctools-window-manager";
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();

            list.top().left();
            ScrollPane pane = new ScrollPane(list, ArcStyles.scrollPane);
            pane.setScrollingDisabled(true, false);
            cont.add(pane).grow().minSize(0f);
            // Zero minimum sizes let the window shrink below the width and height of its list.
            getCell(cont).minSize(0f);
        }

        void open() {
            rebuild();
            visible = true;
            touchable = Touchable.enabled;
            invalidateHierarchy();
            show(owner);
            // A minimized manager is restored when opened again.
            if (isMinimized()) toggleMinimize();
            owner.setKeyboardFocus(this);
            if (!positioned) {
                positioned = true;
                // Each side is capped by the scene: a scene 250 wide makes the window 250 wide if
                // Scl.scl(300f) is larger.
                setSize(Math.min(Scl.scl(300f), owner.getWidth()), Math.min(Scl.scl(400f), owner.getHeight()));
                setPosition((owner.getWidth() - getWidth()) / 2f, (owner.getHeight() - getHeight()) / 2f);
            }
            keepInStage();
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Rows are rebuilt only on a change; the status labels refresh by themselves through
            // their suppliers.
            if (windowsChanged()) rebuild();
        }

        private boolean windowsChanged() {
            int index = 0;
            for (Window window : Window.all) {
                if (window == this || window.owner != owner) continue;
                // Order counts: the same windows in a new order are a change.
                if (index >= listed.size || listed.get(index++) != window) return true;
            }
            // Catches windows that were removed from the end of the list.
            return index != listed.size;
        }

        private void rebuild() {
            list.clearChildren();
            listed.clear();
            for (Window window : Window.all) {
                if (window == this || window.owner != owner) continue;
                listed.add(window);
                addWindow(window);
            }
            if (listed.isEmpty()) list.add("No windows").pad(8f);
        }

        private void addWindow(Window window) {
            Table row = new Table(ArcStyles.panel);
            row.name = "window-entry";
            row.touchable = Touchable.enabled;
            row.defaults().pad(2f);

            Table text = new Table();
            // With the labels untouchable, a click on the text targets the row itself, so the
            // double-click check below can pass.
            text.touchable = Touchable.disabled;
            text.label(window.title::getText).growX().minWidth(0f).left().get().setEllipsis(true);
            text.row();
            text.label(() -> !window.isShown() || !window.visible ? "Hidden"
                    : window.isMinimized() ? "Minimized" : "Shown")
                .left().get().setFontScale(.75f);
            row.add(text).growX().minWidth(0f).height(42f).padLeft(8f);
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Even tap counts only, so the second tap of a double-click shows the window.
                    if (event.targetActor == row && getTapCount() % 2 == 0) window.display();
                }
            });
            row.button(Icons.watch, ArcStyles.toolImageButton, 22f, window::display)
                .size(32f).name("show").tooltip("Show window");

            if (window.full) {
                ImageButton sticky = window.titleTable.find("sticky");
                if (sticky != null) {
                    // Borrows the title bar pin's icon and style; checked follows window.sticky
                    // each frame.
                    row.button(sticky.getStyle().imageUp, sticky.getStyle(), 22f, () -> window.sticky = !window.sticky)
                        .size(32f).checked(button -> window.sticky).name("pin").tooltip("Keep on top");
                }
                ImageButton maximize = window.titleTable.find("maximize");
                if (maximize != null) {
                    // A copy, so update can swap its imageUp without changing the title bar
                    // button's style.
                    ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle(maximize.getStyle());
                    row.button(style.imageUp, style, 22f, () -> {
                        window.display();
                        window.toggleMaximize();
                    }).size(32f).update(button -> button.getStyle().imageUp = maximize.getStyle().imageUp)
                        .name("maximize").tooltip("Maximize / restore");
                }
            }

            ImageButton close = window.titleTable.find("close");
            // Falls back to the tool style if the title bar has no close button.
            ImageButton.ImageButtonStyle style = close == null ? ArcStyles.toolImageButton : close.getStyle();
            row.button(Icons.cancel, style, 22f, window::hide)
                .size(32f).name("close").tooltip("Close");
            row.button(Icons.delete, style, 22f, () -> {
                window.hide();
                // Removes by identity and rebuilds at once, so the row goes away in this same
                // frame.
                Window.all.remove(window, true);
                rebuild();
            }).size(32f).name("remove").tooltip("Remove from manager");
            list.add(row).growX().minWidth(0f).padBottom(3f).row();
        }
    }
}
