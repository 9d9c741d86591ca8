/*
 * Resizes the UI List window by dragging its edges. The size must stay at or above the minimum and
 * inside the 1280-wide stage. A title double click maximizes the window, and a title drag restores
 * the old size, centered under the pointer. Both tests share the one window opened in @BeforeAll,
 * and each reads the window's current bounds at its start.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.math.geom.Vec2;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowResizeTest {
    /**
     * Set once for the class, so size changes made by one test carry into the other.
     */
    static Window list;

    @BeforeAll
    static void start() {
        Ui.start("fabric");
        Ui.click(Ui.text("UI List"));
        list = Ui.find("arctools-ui-list");
    }

    @Test
    void edgesResizeWithinMinSizeAndStage() {
        float x = list.x, y = list.y, width = list.getWidth(), height = list.getHeight();

        // Grabbing 2 pixels in from the right edge and dragging far left shrinks to the minimum
        // width while the left edge stays put.
        Ui.drag(x + width - 2f, y + height / 2f, -1000f, 0f);
        assertEquals(list.getMinWidth(), list.getWidth(), 0.01f);
        assertEquals(x, list.x, 0.01f);

        // Dragging far right stops at the stage edge, 1280.
        Ui.drag(list.x + list.getWidth() - 2f, y + height / 2f, 2000f, 0f);
        assertEquals(1280f, list.x + list.getWidth(), 0.01f);

        x = list.x;
        width = list.getWidth();
        // Moving the bottom-left corner by -50, -30 grows width and height by 50 and 30 while the
        // top-right corner stays.
        Ui.drag(x + 2f, y + 2f, -50f, -30f);
        assertEquals(x - 50f, list.x, 0.01f);
        assertEquals(y - 30f, list.y, 0.01f);
        assertEquals(width + 50f, list.getWidth(), 0.01f);
        assertEquals(height + 30f, list.getHeight(), 0.01f);

        // Dragging the bottom edge up 1000 shrinks to the minimum height while the top edge stays
        // at y + height.
        Ui.drag(list.x + list.getWidth() / 2f, list.y + 2f, 0f, 1000f);
        assertEquals(list.getMinHeight(), list.getHeight(), 0.01f);
        assertEquals(y + height, list.y + list.getHeight(), 0.01f);
    }

    @Test
    void titleDoubleClickMaximizesAndTitleDragRestoresUnderThePointer() {
        float width = list.getWidth(), height = list.getHeight();
        // Two clicks in a row count as a double click.
        Ui.click(list.titleTable);
        Ui.click(list.titleTable);
        assertTrue(list.isMaximized());
        assertEquals(1280f, list.getWidth(), 0.01f);

        Vec2 at = Ui.center(list.titleTable);
        Ui.drag(list.titleTable, 0f, -100f);
        assertFalse(list.isMaximized());
        assertEquals(width, list.getWidth(), 0.01f);
        assertEquals(height, list.getHeight(), 0.01f);
        // The restored window is centered horizontally on where the pointer grabbed the title,
        // within one pixel.
        assertEquals(at.x, list.x + width / 2f, 1f);
    }
}
