/*
 * Opens three windows and checks that Ctrl+Tab and Ctrl+Shift+Tab change the front window and that
 * Escape closes the front one. After a click on the bare stage, Escape does nothing until a
 * window's title is clicked again.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class WindowKeysTest {
    @Test
    void switchOrderEscapeAndKeyForwardingAfterAClickOnTheStage() {
        Ui.start("fabric");
        Ui.click(Ui.text("Settings"));
        Window settings = Ui.find("arctools-settings");
        Ui.click(Ui.text("UI List"));
        Ui.click(Ui.text("Windows"));
        Window manager = Ui.find("arctools-window-manager");

        // The manager opened last; Ctrl+Tab brings settings to the front and Ctrl+Shift+Tab goes
        // back.
        Ui.keys(KeyCode.controlLeft, KeyCode.tab);
        assertSame(settings, Window.front(Core.scene));
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.tab);
        assertSame(manager, Window.front(Core.scene));
        Ui.keys(KeyCode.escape);
        Ui.frames(20);
        assertFalse(manager.isShown());
        assertSame(settings, Window.front(Core.scene));

        // The click at (2, 2) lands on the stage outside any window, so escape leaves settings
        // open.
        Ui.click(2f, 2f, KeyCode.mouseLeft);
        Ui.keys(KeyCode.escape);
        Ui.frames(20);
        assertTrue(settings.isShown());
        // Clicking the title gives the window the keys again.
        Ui.click(settings.titleTable);
        Ui.keys(KeyCode.escape);
        Ui.frames(20);
        assertFalse(settings.isShown());
    }
}
