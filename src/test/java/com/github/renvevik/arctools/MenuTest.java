/*
 * Walks the global menu through its lifecycle. It starts in the top-right corner, 8 pixels from
 * both edges, follows a title drag, and stops at the margin when dragged far off screen.
 * Collapsing with "-" hides its entries. A scale change rebuilds it as a new table that keeps its
 * position and collapsed state. Removing it from the scene makes a fresh one appear on the next
 * frame.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Events;
import arc.scene.Element;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.Trigger;

import org.junit.jupiter.api.Test;

class MenuTest {
    @Test
    void menuDragsCollapsesStaysOnScreenAndComesBack() {
        Ui.start("fabric");
        Table menu = Ui.find("arctools-global-menu");
        // The expected corner assumes a 1280 by 720 scene.
        assertEquals(1280f - 8f, menu.x + menu.getWidth(), 0.01f);
        assertEquals(720f - 8f, menu.y + menu.getHeight(), 0.01f);

        float x = menu.x, y = menu.y;
        Ui.drag(Ui.text("Arc Tools"), -300f, -200f);
        assertEquals(x - 300f, menu.x, 0.01f);
        assertEquals(y - 200f, menu.y, 0.01f);
        // A drag of -5000, +5000 overshoots on both axes, so x clamps to 8 and the top edge clamps
        // to 720 - 8.
        Ui.drag(Ui.text("Arc Tools"), -5000f, 5000f);
        assertEquals(8f, menu.x, 0.01f);
        assertEquals(720f - 8f, menu.y + menu.getHeight(), 0.01f);

        Ui.click(Ui.text("-"));
        assertNull(Ui.text("Inspect"));
        assertNotNull(Ui.text("Tools"));

        y = menu.y;
        // The rebuilt menu is looked up only after a frame has run following the event.
        Events.fire(Trigger.scaleChanged);
        Ui.frames(1);
        Table rebuilt = Ui.find("arctools-global-menu");
        assertNotSame(menu, rebuilt);
        assertEquals(8f, rebuilt.x, 0.01f);
        assertEquals(y, rebuilt.y, 0.01f);
        assertNotNull(Ui.text("+"));

        Ui.click(Ui.text("+"));
        assertNotNull(Ui.text("Inspect"));
        // Expanding keeps the top edge at the margin, so the extra height goes downward.
        assertEquals(720f - 8f, rebuilt.y + rebuilt.getHeight(), 0.01f);

        rebuilt.remove();
        Ui.frames(1);
        Element back = Ui.find("arctools-global-menu");
        assertNotNull(back);
        assertNotSame(rebuilt, back);
    }
}
