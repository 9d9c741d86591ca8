/*
 * Keeps one floating, draggable, collapsible tool menu on the scene root, with buttons that open
 * the inspector, UI list, tester, window manager and settings. install adds a Menu only when no
 * root child carries the menu name. rebuild swaps the first Menu child for a fresh one that keeps
 * its collapsed state, position and placement flag, so scale or font changes take effect. Each
 * frame the menu packs itself, moves to the top-right corner once the scene has a size, clamps to
 * the screen and comes to the front.
 */
package com.github.renvevik.arctools;

import arc.input.KeyCode;
import arc.math.Mathf;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Table;
import arc.util.Align;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.inspect.ArcInspector;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.WindowManager;

public final class ArcToolsMenu {
    private static final String menuName = "arctools-global-menu";

    private ArcToolsMenu() {
    }

    public static void install(Scene scene) {
        for (var child : scene.root.getChildren()) {
            if (menuName.equals(child.name)) return;
        }
        Menu menu = new Menu(scene);
        menu.name = menuName;
        scene.root.addChild(menu);
    }

    public static void rebuild(Scene scene) {
        for (var child : scene.root.getChildren()) {
            if (!(child instanceof Menu menu)) continue;
            Menu replacement = new Menu(scene, menu.collapsed);
            replacement.name = menuName;
            replacement.positioned = menu.positioned;
            replacement.setPosition(menu.x, menu.y);
            menu.remove();
            scene.root.addChild(replacement);
            // Clamped after being added, since the new content may differ in size from the old
            // menu.
            if (replacement.positioned) replacement.clamp();
            return;
        }
    }

    private static class Menu extends Table {
        private static final float margin = 8f;
        private final Scene scene;
        /**
         * positioned records that the first top-right placement has happened; dragging suppresses
         * the per-frame clamp while the header is being dragged.
         */
        private boolean collapsed, positioned, dragging;
        private float dragStartX, dragStartY, menuStartX, menuStartY;

        Menu(Scene scene) {
            this(scene, false);
        }

        Menu(Scene scene, boolean collapsed) {
            super(ArcStyles.translucentPanel);
            this.scene = scene;
            this.collapsed = collapsed;
            // Only children receive touches, so the panel background does not capture input.
            touchable = Touchable.childrenOnly;
            rebuild();
            update(this::keepOnScreen);
        }

        private void rebuild() {
            clearChildren();
            top().left();
            defaults().growX().left().pad(2f);

            Table header = new Table(ArcStyles.overlay);
            header.touchable = Touchable.enabled;
            header.defaults().height(24f).pad(1f);
            header.add(new Label(collapsed ? "Tools" : "Arc Tools")).growX().left().padLeft(6f);
            // Toggling rebuilds this same menu in place, so its position is kept.
            header.button(collapsed ? "+" : "-", ArcStyles.toolTextButton, () -> {
                collapsed = !collapsed;
                rebuild();
            }).size(24f);
            header.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    if (button != KeyCode.mouseLeft) return false;
                    dragging = false;
                    dragStartX = event.stageX;
                    dragStartY = event.stageY;
                    menuStartX = Menu.this.x;
                    menuStartY = Menu.this.y;
                    // Returning true claims the touch so touchDragged and touchUp are delivered to
                    // this listener; other mouse buttons return false and are ignored.
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    dragging = true;
                    // Moves by the stage-space pointer delta from the drag start; for example, a
                    // menu at x 600 with the pointer starting at 700 and now at 650 moves to x
                    // 550.
                    Menu.this.setPosition(menuStartX + event.stageX - dragStartX, menuStartY + event.stageY - dragStartY);
                    Menu.this.clamp();
                    // Stopping the event keeps the drag from reaching elements beneath.
                    event.stop();
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    dragging = false;
                }
            });
            add(header).minWidth(collapsed ? 92f : 118f).growX().row();

            if (!collapsed) {
                button("Inspect", Icons.code, ArcStyles.textButton, 18f, ArcToolsClient::beginInspect).row();
                button("UI List", Icons.image, ArcStyles.textButton, 18f, () -> ShowUIList.show(scene)).row();
                button("Tester", Icons.terminal, ArcStyles.textButton, 18f, () -> ArcInspector.install(scene).showTester()).row();
                button("Windows", Icons.windows, ArcStyles.textButton, 18f, () -> WindowManager.show(scene)).name("arctools-open-window-manager").row();
                button("Settings", Icons.settings, ArcStyles.textButton, 18f, () -> ArcInspector.install(scene).showSettings()).name("arctools-open-settings").row();
                // Restyles every text button just added: it sets the inner margin, adds a gap
                // after the icon cell and left-aligns the label.
                for (Element child : getChildren()) {
                    if (child instanceof TextButton button) {
                        button.margin(5f);
                        button.getCells().first().padRight(8f);
                        button.getLabelCell().labelAlign(Align.left);
                    }
                }
            }
            pack();
            if (positioned) clamp();
        }

        private void keepOnScreen() {
            // A zero-sized scene is skipped, so the first placement waits for real dimensions.
            if (scene.getWidth() <= 0f || scene.getHeight() <= 0f) return;
            pack();
            if (!positioned) {
                positioned = true;
                setPosition(scene.getWidth() - width - margin, scene.getHeight() - height - margin);
            }
            if (!dragging) clamp();
            toFront();
        }

        /**
         * Keeps a margin on every side; with a scene 800 wide, a menu 120 wide and a margin of 8,
         * x stays within 8..672. If the menu is wider than the scene, the upper bound falls back
         * to the margin, so x becomes 8.
         */
        private void clamp() {
            setPosition(
                Mathf.clamp(x, margin, Math.max(margin, scene.getWidth() - width - margin)),
                Mathf.clamp(y, margin, Math.max(margin, scene.getHeight() - height - margin))
            );
        }
    }
}
