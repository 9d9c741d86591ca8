/*
 * Works one window through its manager row. The row for Settings carries a status label that moves
 * between Shown, Minimized and Hidden as the row's show and close buttons and the window's own
 * minimize button are used. Show must bring the window to the front with keyboard focus, restore a
 * minimized one and reopen a hidden one fully opaque. The helpers read a row as the texts of its
 * labels, with the title first and the status last.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class WindowsManagerTest {
    @Test
    void windowsManagerListsAndWorksOpenWindows() {
        Ui.start("fabric");
        Ui.click(Ui.text("Settings"));
        Window settings = Ui.find("arctools-settings");
        Ui.click(Ui.text("UI List"));
        Ui.click(Ui.text("Windows"));
        Window manager = Ui.find("arctools-window-manager");
        // Moved off the other windows, so its rows stay clickable when they come to the front.
        Ui.drag(manager.title, -480f, 0f);
        Table row = row(manager, "Settings");
        assertEquals("Shown", status(row));
        // The manager was opened last, so it starts in front.
        assertSame(manager, Window.front(Core.scene));

        Ui.click(row.find("show"));
        assertSame(settings, Window.front(Core.scene));
        assertSame(settings, Core.scene.getKeyboardFocus());
        Ui.click(settings.titleTable.find("minimize"));
        assertEquals("Minimized", status(row));
        Ui.click(row.find("show"));
        assertFalse(settings.isMinimized());
        assertEquals("Shown", status(row));

        Ui.click(row.find("close"));
        Ui.frames(20);
        assertFalse(settings.isShown());
        assertEquals("Hidden", status(row));
        Ui.click(row.find("show"));
        assertTrue(settings.isShown());
        // Alpha 1 confirms that the window shown again after the close is fully opaque.
        assertEquals(1f, settings.color.a, 0.01f);
    }

    /**
     * Finds the first window-entry row whose first label text equals the title; the cast treats
     * such rows as Tables.
     */
    private static Table row(Window manager, String title) {
        return Ui.first(manager, e -> "window-entry".equals(e.name) && labels((Table) e).first().equals(title));
    }

    /**
     * The status is the last label text in the row.
     */
    private static String status(Table row) {
        return labels(row).peek();
    }

    /**
     * Collects the text of each Label that row.forEach visits, in visiting order; other elements
     * are skipped.
     */
    private static Seq<String> labels(Table row) {
        Seq<String> texts = new Seq<>();
        row.forEach(e -> {
            if (e instanceof Label l) texts.add(l.getText().toString());
        });
        return texts;
    }
}
