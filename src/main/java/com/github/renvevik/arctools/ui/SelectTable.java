/*
 * Builds a scrollable popup whose content comes from a caller's builder, placed at the mouse
 * cursor and kept inside the scene. The constructor fills the content table and caps the scroll
 * pane to the scene size; show then adds the popup, sizes it with pack and clamps its position.
 * While open, a capture listener on the scene root closes it on a touch outside it, or on escape
 * or back. hide runs its removal and callback once.
 */
package com.github.renvevik.arctools.ui;

import arc.Core;
import arc.func.Cons;
import arc.input.KeyCode;
import arc.math.Mathf;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;

/** A cursor-positioned popup table brought to the front of its scene. */
public final class SelectTable extends Table {
    /** Content table filled by the builder. */
    public final Table table = new Table();

    private final Scene owner;
    private final Runnable hidden;
    private final Window sourceWindow;
    /**
     * Set by the first hide call so later calls return at once, even when a touch and a key both
     * try to close the popup.
     */
    private boolean closing;
    private final InputListener dismissListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
            Element target = event.targetActor;
            // Returning false lets the touch carry on to the popup's own children.
            if (target == SelectTable.this || (target != null && target.isDescendantOf(SelectTable.this))) return false;
            // Touches inside other windows leave the popup open.
            for (Element element = target; element != null; element = element.parent) {
                // A touch inside the window that was in front when the popup opened, or inside no
                // window, still dismisses the popup.
                if (element instanceof Window window && window != sourceWindow) {
                    return false;
                }
            }
            // Posted, so the listener is removed after this event's dispatch ends rather than
            // during it.
            Core.app.post(SelectTable.this::hide);
            return false;
        }

        @Override
        public boolean keyDown(InputEvent event, KeyCode keycode) {
            if (keycode == KeyCode.escape || keycode == KeyCode.back) {
                hide();
                // Returning true consumes the key.
                return true;
            }
            return false;
        }
    };

    private SelectTable(Scene owner, Cons<Table> builder, Runnable hidden) {
        this.owner = owner;
        this.hidden = hidden;
        // Recorded once, at creation.
        sourceWindow = Window.front(owner);
        background(ArcStyles.panel);
        margin(4f);
        builder.get(table);

        ScrollPane pane = new ScrollPane(table, ArcStyles.scrollPane);
        pane.setFadeScrollBars(false);
        // Caps have floors: a scene 100 wide gives max(120, 76) = 120.
        add(pane).grow().maxWidth(Math.max(120f, owner.getWidth() - 24f))
            .maxHeight(Math.max(80f, owner.getHeight() - 24f));
    }

    /** Shows |builder| at the cursor; the optional |hidden| callback runs only after this table is removed. */
    public static SelectTable show(Scene owner, Cons<Table> builder, Runnable hidden) {
        SelectTable popup = new SelectTable(owner, builder, hidden);
        owner.root.addCaptureListener(popup.dismissListener);
        owner.add(popup);
        popup.pack();
        // The top-left corner sits at the cursor. With a scene 800 wide, a popup 200 wide and the
        // mouse at x 700, x clamps to 600.
        popup.setPosition(
            Mathf.clamp(Core.input.mouseX(), 0f, Math.max(0f, owner.getWidth() - popup.getWidth())),
            Mathf.clamp(Core.input.mouseY() - popup.getHeight(), 0f, Math.max(0f, owner.getHeight() - popup.getHeight())));
        popup.toFront();
        return popup;
    }

    public void hide() {
        if (closing) return;
        closing = true;
        owner.root.removeCaptureListener(dismissListener);
        remove();
        if (hidden != null) hidden.run();
    }
}
