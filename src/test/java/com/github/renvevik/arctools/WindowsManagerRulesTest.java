/*
 * Checks the window manager's rules. Its list starts with a No windows placeholder and gains a row
 * when a window opens, and that row's buttons pin, maximize and remove the window. Removing drops
 * the window from Window.all and hides it. Closing and reopening the manager must return the same
 * instance at its dragged position, so a scene has only one manager.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class WindowsManagerRulesTest {
    @Test
    void managerFollowsWindowsAndIsOnePerScene() {
        Ui.start("fabric");
        Ui.click(Ui.text("Windows"));
        Window manager = Ui.find("arctools-window-manager");
        assertNotNull(Ui.text("No windows"));
        // The drag moves the manager left so the UI list opened next does not cover its rows; x
        // and y are kept to compare after reopening.
        Ui.drag(manager.title, -480f, 0f);
        float x = manager.x, y = manager.y;

        Ui.click(Ui.text("UI List"));
        Window list = Ui.find("arctools-ui-list");
        // Rows are found by the element name window-entry, and the first Label in a row holds the
        // window title.
        Table row = Ui.first(manager, e -> "window-entry".equals(e.name));
        assertEquals("UI List", ((Label) Ui.first(row, Label.class::isInstance)).getText().toString());

        Ui.click(row.find("pin"));
        // Pin sets sticky and also brings the window to the front.
        assertTrue(list.sticky);
        assertSame(list, Window.front(Core.scene));
        Ui.click(row.find("maximize"));
        assertTrue(list.isMaximized());
        // The maximized window now covers the manager: a double click on its title restores it.
        Ui.click(list.titleTable);
        Ui.click(list.titleTable);
        assertFalse(list.isMaximized());

        // Remove clears the row and brings back the placeholder; hiding takes frames, so the wait
        // comes before isShown is checked.
        Ui.click(row.find("remove"));
        assertFalse(Window.all.contains(list, true));
        assertNull(Ui.first(manager, e -> "window-entry".equals(e.name)));
        assertNotNull(Ui.text("No windows"));
        Ui.frames(20);
        assertFalse(list.isShown());

        Ui.click(manager.titleTable.find("close"));
        Ui.frames(20);
        Ui.click(Ui.text("Windows"));
        // Reopening from the menu must give the same manager, not a new one, still at the saved x
        // and y.
        assertSame(manager, Ui.find("arctools-window-manager"));
        assertEquals(x, manager.x, 0.01f);
        assertEquals(y, manager.y, 0.01f);
    }
}
