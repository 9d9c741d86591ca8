/*
 * A movable, resizable window that a callback fills, then shows at the mouse position and keeps
 * inside the stage. With autoDispose set, it drops its title bar and hides on a key press.
 */
package com.github.renvevik.arctools.ui;

import arc.Core;
import arc.func.Cons;
import arc.input.KeyCode;
import arc.scene.Scene;
import arc.util.Align;

public class JSWindow extends Window implements Window.IDisposable {
    public boolean autoDispose;
    private float timer;

    public JSWindow(Scene parent, Cons<Window> cons) {
        super(parent, "TEST", 64, 64);
        setMovable(true);
        setResizable(true);
        setCentered(false);
        closeOnBack();
        cons.get(this);
        show();
        setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.center);
        keepInStage();
    }

    @Override
    public JSWindow show() {
        super.show();
        return this;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timer += delta;
        if (autoDispose) {
            if (titleTable.parent != null) {
                // The cell is collapsed before the title is removed, so no empty gap remains. The
                // parent check makes this run only once.
                getCell(titleTable).height(0);
                titleTable.remove();
                invalidateHierarchy();
            }
            // timer sums every delta passed to act, so a key held when the window appears cannot
            // hide it before 2/3 has accumulated.
            if (timer >= 2f / 3 && Core.input.keyDown(KeyCode.anyKey)) hide();
        }
    }
}
