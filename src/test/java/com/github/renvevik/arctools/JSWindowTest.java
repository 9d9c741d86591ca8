/*
 * Builds a JSWindow whose builder sets autoDispose, then checks that it shows without a title bar.
 * A key press too soon after opening must not close it; after 40 frames a press starts hiding, and
 * 20 frames later the window is gone.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;

import com.github.renvevik.arctools.ui.JSWindow;

import org.junit.jupiter.api.Test;

class JSWindowTest {
    /**
     * Pressing and releasing with a frame after each lets the window see the key go down and then
     * up.
     */
    static void hold(KeyCode key) {
        Core.input.press(key);
        Ui.frames(1);
        Core.input.release(key);
        Ui.frames(1);
    }

    @Test
    void autoDisposeWindowClosesOnAKeyAfterItsDelay() {
        Ui.start("fabric");
        JSWindow window = new JSWindow(Core.scene, w -> {
            ((JSWindow) w).autoDispose = true;
            w.cont.add("shown");
        });
        Ui.frames(1);
        assertTrue(window.isShown());
        // The title table has no parent, so this window is shown without a title bar.
        assertNull(window.titleTable.parent);
        hold(KeyCode.space);
        // This first press comes before the delay has passed, so the window must not start hiding.
        assertFalse(window.isHiding());
        Ui.frames(40);
        hold(KeyCode.space);
        assertTrue(window.isHiding());
        Ui.frames(20);
        // 20 frames let the hide finish, after which the window is no longer shown.
        assertFalse(window.isShown());
    }
}
