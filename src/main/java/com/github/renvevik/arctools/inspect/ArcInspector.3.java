package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Cons;
import arc.graphics.Color;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Fill;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.actions.Actions;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Dialog;
import arc.scene.ui.Image;
import arc.scene.ui.ImageButton;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;
import arc.util.Align;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arc.ui.TextDrawable;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;

public class ArcInspector {
    private static final Color maskColor = Color.valueOf("00000055");
    private static final Color focusLine = Color.valueOf("ffd37fff");
    private static final Color pinnedLine = Color.valueOf("7fd8ffff");
    private static final Color underlineColor = Color.lightGray.cpy().a(0.5f);
    private static final Vec2 tmp2 = new Vec2();
    private final Scene scene;
    private final Element mask;
    private Cons<Element> selectionCallback;
    private final Seq<Runnable> residentDrawTasks = new Seq<>();
    private boolean hoverInfoWindow = Core.settings.getBool("arcui.inspect.hoverInfoWindow", true);
    private boolean anonymousInsteadSuper = Core.settings.getBool("arcui.inspect.anonymousInsteadSuper", true);
    private boolean checkCullingArea = Core.settings.getBool("arcui.inspect.checkCullingArea", false);
    private boolean autoScrollToSearch = Core.settings.getBool("arcui.inspect.autoScrollToSearch", false);
    private boolean debugBounds = Core.settings.getBool("arcui.inspect.debugBounds", false);
    private Element selected;
    private Element focused;
    private Element pinned;
    private Element drawPadElem;
    private boolean selecting;
    private boolean locked;
    private boolean cancelEvent;
    private InspectorWindow frontWindow;
    private InspectorWindow focusedWindow;
    private Cell<?> focusedCell;
    private Table activeMenu;
    private Element activeMenuHitter;

    private void removeElement(Element element) {
        // The root and the inspector's own elements are never removed.
        if (element == null || element == scene.root || isInspectorElement(element)) return;
        element.remove();
        if (frontWindow != null) frontWindow.rebuild();
    }

    private void confirmRootParent(Runnable confirmed) {
        Dialog dialog = new Dialog("Confirm", dialogStyle());
        styleDialog(dialog);
        dialog.setModal(true);
        dialog.cont.add("Parent is ROOT. Are you sure?").pad(8f).row();
        dialog.buttons.button("Cancel", Icons.cancel, ArcStyles.textButton, dialog::hide);
        dialog.buttons.button("OK", Icons.ok, ArcStyles.textButton, () -> {
            dialog.hide();
            // Runs only after OK, once the dialog is hidden.
            confirmed.run();
        });
        dialog.closeOnBack();
        dialog.show(scene, null);
    }

    private class Capture extends InputListener {
        @Override
        public boolean keyDown(InputEvent event, KeyCode keycode) {
            if (selecting) {
                if (keycode == KeyCode.escape) {
                    cancelSelect();
                } else if (keycode == KeyCode.f && selected != null) {
                    filter(selected);
                } else if (keycode == KeyCode.p && selected != null && selected.parent != null && selected.parent != scene.root) {
                    selected = selected.parent;
                    focused = selected;
                }
                // While selecting, every key is consumed, not only the handled ones.
                event.stop();
                return true;
            }
            boolean ctrl = Core.input.ctrl();
            boolean shift = Core.input.shift();
            boolean alt = Core.input.alt();
            // The ctrl+alt+shift check must come first, because the ctrl+alt branch below would
            // also match with shift held.
            if (keycode == KeyCode.d && ctrl && alt && shift) {
                setDebugBounds(true);
                pick(Element.class, ArcInspector.this::setDrawPadElem);
                event.stop();
                return true;
            }
            if (keycode == KeyCode.d && ctrl && alt) {
                setDebugBounds(!debugBounds);
                event.stop();
                return true;
            }
            if (keycode == KeyCode.f3) {
                // The focused window is used only while it is still in this scene; otherwise the
                // front window is used if it is an inspector window.
                InspectorWindow window = focusedWindow != null && focusedWindow.getScene() == scene ? focusedWindow : Window.front(scene) instanceof InspectorWindow front ? front : null;
                if (window != null && window.nextSearch(shift)) {
                    event.stop();
                    return true;
                }
                // Left unconsumed when no search advanced, so other listeners still receive F3.
                return false;
            }
            if (keycode == KeyCode.c && ctrl && shift) {
                beginSelect();
                event.stop();
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            if (!selecting) return false;
            selectAt(x, y);
            event.stop();
            return true;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
            // A second press while one is already in progress is ignored until touchUp clears the
            // lock.
            if (!selecting || locked) return false;
            locked = true;
            // The mask sits on the root only for the duration of the press and is removed again in
            // touchUp.
            scene.root.addChild(mask);
            // cancel the event for the rest of the scene, but let the selection itself through
            cancelEvent = true;
            event.cancel();
            cancelEvent = false;
            selectAt(x, y);
            // Re-armed so the rest of this press stays cancelled for the scene; touchDragged and
            // touchUp lift it only around their own work.
            cancelEvent = true;
            // Returning true only for the left button means only that press gets touchDragged and
            // touchUp delivered to this listener.
            return button == KeyCode.mouseLeft;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (selecting) {
                cancelEvent = false;
                selectAt(x, y);
                cancelEvent = true;
                event.stop();
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
            if (!selecting) return;
            locked = false;
            mask.remove();
            cancelEvent = false;
            // Read before cancelSelect() so the callback or inspect runs after selection mode has
            // ended, with the values in effect at release.
            Element picked = selected;
            Cons<Element> callback = selectionCallback;
            cancelSelect();
            if (picked != null) {
                if (callback != null) callback.get(picked);
                else inspect(picked);
            }
            event.stop();
        }
    }

    private class InspectorLayer extends Group {
        private final InspectorHoverInfo info = new InspectorHoverInfo();
        private Element lastFocusedElement;

        InspectorLayer() {
            setTransform(false);
            info.visible = false;
            addChild(info);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Runs every frame after the children have acted.
            beforeDraw();
        }

        @Override
        public void draw() {
            if (selecting) {
                Draw.color(maskColor);
                Fill.crect(0, 0, ArcInspector.this.scene.getWidth(), ArcInspector.this.scene.getHeight());
                Draw.color(Color.valueOf("111111dd"));
                Fill.crect(8, ArcInspector.this.scene.getHeight() - 34, 310, 26);
                ArcStyles.label.font.draw("Inspect: move mouse, click select, Esc cancel", 14, ArcInspector.this.scene.getHeight() - 16, Color.white, 0.75f, false, Align.left);
            }
            // While selecting, the hovered element wins; otherwise a pinned element takes
            // precedence over the focused one.
            Element target = selecting ? selected : pinned == null ? focused : pinned;
            if (target != null) {
                // Cell highlighting applies only when the focused cell still holds the target.
                if (focusedCell != null && focusedCell.get() == target) {
                    drawCellFocus(focusedCell, target);
                } else {
                    drawFocus(target, pinned == null ? focusLine : pinnedLine, pinned == null && focusedWindow != null && focusedWindow.drawCell);
                }
            }
            Draw.color();
            super.draw();
            // Iterates a copy so a task may add or remove resident tasks while running.
            for (Runnable draw : residentDrawTasks.copy()) runChecked(draw::run);
            // A detached element is skipped; the root has no parent but is still drawn.
            if (debugBounds && drawPadElem != null && (drawPadElem.parent != null || drawPadElem == ArcInspector.this.scene.root)) {
                Draw.color();
                Draw.alpha(0.7f);
                drawPad(drawPadElem, tmp2);
                Draw.color();
            }
        }

        void updateInfo() {
            Element target = selecting ? selected : pinned == null ? focused : pinned;
            // Hidden for elements that belong to another scene.
            info.visible = hoverInfoWindow && target != null && target.getScene() == ArcInspector.this.scene;
            if (!info.visible) {
                lastFocusedElement = null;
                return;
            }
            // The info is rebuilt and repositioned only when the target changes, not every frame.
            if (target != lastFocusedElement) {
                info.updateFor(target, name(target));
                positionTooltip(target, Align.topLeft, info, Align.bottomLeft);
                lastFocusedElement = target;
            }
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

    private class InspectorSettings extends Table {
        InspectorSettings(InspectorWindow window) {
            super(ArcStyles.panel);
            top().left();
            touchable = Touchable.childrenOnly;
            margin(6f);
            CheckBox drawCell = new CheckBox("Draw Cell");
            drawCell.setChecked(window.drawCell);
            drawCell.changed(() -> window.drawCell = drawCell.isChecked());
            add(drawCell).left().height(32f).pad(3f).row();
            image(ArcStyles.white).color(underlineColor).height(1f).growX().pad(4f).row();
            reviewSettings(this, () -> {
                window.title.setText(name(window.rootElement));
                window.rebuild();
            });
            keyDown(key -> {
                if (key == KeyCode.escape || key == KeyCode.back) hideMenu();
            });
        }

        @Override
        public float getPrefWidth() {
            // Clamped to the scene size so keepInStage can fit the whole menu on screen.
            return Math.min(super.getPrefWidth(), ArcInspector.this.scene.getWidth());
        }

        @Override
        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), ArcInspector.this.scene.getHeight());
        }

        void showAt(float x, float y) {
            // Only one menu is open at a time.
            hideMenu();
            activeMenu = this;
            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            // The hitter is added before the menu so the menu sits above it among root's children.
            ArcInspector.this.scene.root.addChild(activeMenuHitter);
            ArcInspector.this.scene.root.addChild(this);
            // Packed before positioning so the top-left alignment and keepInStage use the final
            // size.
            pack();
            setPosition(x, y, Align.topLeft);
            keepInStage();
            requestKeyboard();
        }
    }

    /** Covers the scene and hides the menu on the first press that starts after it was opened. */
    private class MenuHitter extends Element {
        private final Runnable hide;
        /**
         * False when a button is already held at creation, so the press that opened the menu does
         * not close it; arming waits for the release.
         */
        private boolean init = !mouseDown();

        MenuHitter(Runnable hide) {
            this.hide = hide;
            setFillParent(true);
            touchable = Touchable.enabled;
        }

        @Override
        public Element hit(float x, float y, boolean touchable) {
            // Honours a disabled hitter during touch hit tests.
            if (touchable && this.touchable != Touchable.enabled) return null;
            if (!init) {
                init = !mouseDown();
                return null;
            }
            if (mouseDown()) hide.run();
            // Always returns null so clicks still reach the elements underneath; the hitter only
            // watches for a new press.
            return null;
        }
    }

    private static class InspectorFoldedImageButton extends ImageButton {
        private static final float duration = 0.1f;
        private boolean checked;
        public Element element;
        public Runnable rebuild;
        public Runnable _clear;
        public Cell<?> cell;

        InspectorFoldedImageButton(boolean fireOnlyClick) {
            this(fireOnlyClick, ArcStyles.toolImageButton);
        }

        InspectorFoldedImageButton(boolean fireOnlyClick, ImageButtonStyle style) {
            super(new TextDrawable(">", 18f), style);
            clicked(() -> {
                checked = !checked;
                if (fireOnlyClick) applyChanged();
            });
            setOrigin(Align.center);
            // With fireOnlyClick false, the state is reapplied every frame, not only on click.
            if (!fireOnlyClick) update(this::applyChanged);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    // Stops the press from reaching parent listeners such as a row's own click
                    // handler.
                    event.stop();
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    event.stop();
                }
            });
        }

        public boolean isChecked() {
            return checked;
        }

        public void fireCheck(boolean checked) {
            fireCheck(checked, true);
        }

        public void fireCheck(boolean checked, boolean fireEvents) {
            // Skipped only when the state is unchanged and the cell already shows or hides its
            // element to match; otherwise it is reapplied.
            if (this.checked == checked && cell != null && cell.hasElement() == checked) return;
            if (isDisabled()) return;
            this.checked = checked;
            if (fireEvents) applyChanged();
            else getImage().rotation = checked ? -90f : 0f;
        }

        private void applyChanged() {
            Image image = getImage();
            if (checked) {
                if (rebuild != null) rebuild.run();
                // -90 degrees marks the expanded state and 0 the folded one.
                if (image.rotation != -90f) image.addAction(Actions.rotateTo(-90f, duration));
                if (cell != null) cell.setElement(element);
            } else {
                if (_clear != null) _clear.run();
                if (image.rotation != 0f) image.addAction(Actions.rotateTo(0f, duration));
                if (cell != null) cell.clearElement();
            }
        }

        public void setContainer(Cell<?> cell) {
            this.cell = cell;
            // Keeps the cell's current element so a later expand can put it back after
            // clearElement.
            this.element = cell.get();
        }
    }

}
