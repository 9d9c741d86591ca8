/*
 * Checks that a scale change resizes open windows. It opens the window manager and the UI list,
 * minimizes the list, raises the UI scale to 1.5 and fires the scale trigger. The manager must
 * grow by that factor around a fixed center, while the list stays minimized with a scaled title
 * height at its minimum width.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Events;
import arc.scene.ui.layout.Scl;

import com.github.renvevik.arc.Trigger;
import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class WindowScaleTest {
    @Test
    void scaleChangeRescalesShownAndMinimizedWindows() {
        Ui.start("fabric");
        Ui.click(Ui.text("Windows"));
        Window manager = Ui.find("arctools-window-manager");
        Ui.click(Ui.text("UI List"));
        Window list = Ui.find("arctools-ui-list");
        Ui.click(list.titleTable.find("minimize"));
        float centerX = manager.x + manager.getWidth() / 2f, centerY = manager.y + manager.getHeight() / 2f;
        float width = manager.getWidth(), height = manager.getHeight();

        // The product is set first and Trigger.scaleChanged fired after it; one frame passes
        // before any size is read.
        Scl.setProduct(1.5f);
        Events.fire(Trigger.scaleChanged);
        Ui.frames(1);
        assertEquals(width * 1.5f, manager.getWidth(), 0.01f);
        assertEquals(height * 1.5f, manager.getHeight(), 0.01f);
        // The center stays put: a window 400 wide at x 100 has center 300, so at 600 wide x must
        // become 0.
        assertEquals(centerX, manager.x + manager.getWidth() / 2f, 0.01f);
        assertEquals(centerY, manager.y + manager.getHeight() / 2f, 0.01f);
        assertTrue(list.isMinimized());
        assertEquals(Window.titleHeight * 1.5f, list.getHeight(), 0.01f);
        assertEquals(list.getMinWidth(), list.getWidth(), 0.01f);
    }
}
