/*
 * Walks one window through its title bar controls and shortcuts. It opens Settings and the UI
 * list, drags the list by its title, minimizes and restores it, and maximizes and restores it.
 * Control plus Tab switches the front window, and Shift plus F4 closes it. The newest shown window
 * starts in front, and closing the front window hands the front to the one that remains.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class WindowTest {
    @Test
    void windowsDragMinimizeMaximizeSwitchAndClose() {
        Ui.start("fabric");
        // The menu stays on top at the top right, where a maximized window has its title buttons.
        Ui.drag(Ui.text("Arc Tools"), 0f, -600f);
        Ui.click(Ui.text("Settings"));
        Window settings = Ui.find("arctools-settings");
        Ui.click(Ui.text("UI List"));
        Window list = Ui.find("arctools-ui-list");
        assertSame(list, Window.front(Core.scene));

        float x = list.x, y = list.y;
        Ui.drag(list.title, -200f, -50f);
        assertEquals(x - 200f, list.x, 0.01f);
        assertEquals(y - 50f, list.y, 0.01f);

        x = list.x;
        y = list.y;
        float width = list.getWidth(), height = list.getHeight();
        Ui.click(list.titleTable.find("minimize"));
        assertTrue(list.isMinimized());
        assertEquals(Window.titleHeight, list.getHeight(), 0.01f);
        // Minimizing keeps the top edge fixed: y rises by the height minus titleHeight, so y plus
        // height is unchanged.
        assertEquals(y + height, list.y + list.getHeight(), 0.01f);
        Ui.click(list.titleTable.find("minimize"));
        assertFalse(list.isMinimized());
        assertEquals(height, list.getHeight(), 0.01f);
        // Restoring gives back both the full height and the original y.
        assertEquals(y, list.y, 0.01f);

        Ui.click(list.titleTable.find("maximize"));
        // Maximize fills the whole 1280 by 720 area under test.
        assertEquals(1280f, list.getWidth(), 0.01f);
        assertEquals(720f, list.getHeight(), 0.01f);
        Ui.click(list.titleTable.find("maximize"));
        // A second maximize click restores the position and width held before maximizing.
        assertEquals(x, list.x, 0.01f);
        assertEquals(width, list.getWidth(), 0.01f);

        // Control plus Tab moves the front to the other window, Settings.
        Ui.keys(KeyCode.controlLeft, KeyCode.tab);
        assertSame(settings, Window.front(Core.scene));
        Ui.keys(KeyCode.shiftLeft, KeyCode.f4);
        // Twenty frames let the close finish before the shown state and the new front window are
        // checked.
        Ui.frames(20);
        assertFalse(settings.isShown());
        assertSame(list, Window.front(Core.scene));
    }
}
