/*
 * Drives the inspector through its own UI: pick the panel, open its row menu, then All Cells,
 * checking that the cell list keeps cell indexes and table rows and that the empty-cell filter
 * toggles. It then opens one cell, checks that fillX (both the check box and an exact typed value)
 * and colspan edits reach the Cell, and verifies the element's laid-out width. set replaces a text
 * field's contents by clicking it, selecting all and typing.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.ui.Label;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class CellDetailsRulesTest {
    @Test
    void allCellsKeepsIndexesAndRowsAndCellBoxesSetFillAndColspan() {
        Ui.start("fabric");
        Table panel = Ui.panel();
        Cell<Label> cell = panel.add("Hello").expandX();
        // An empty cell takes index #1 with a null element; the list hides it until the filter is
        // switched off.
        panel.add();
        panel.add("World").colspan(2);
        panel.row();
        panel.add("Next");
        Ui.frames(1);

        Ui.click(Ui.text("Inspect"));
        // The click at 210,210 lands on the panel, which the window title "Table [panel]" then
        // confirms.
        Ui.click(210, 210, KeyCode.mouseLeft);
        Ui.click(Ui.text("-"));
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window w && "Table [panel]".contentEquals(w.title.getText()));
        Vec2 row = Ui.center(Ui.first(window, e -> e.userObject == panel));
        Ui.click(row.x, row.y, KeyCode.mouseRight);
        Ui.click(Ui.text("All Cells"));
        assertNull(Ui.text("#1 <null>"));
        Element first = Ui.text("#0 Label: Hello");
        // Equal y means Hello and World share a row; #3 lines up with #0 in x because it starts
        // the next row.
        assertEquals(Ui.center(first).y, Ui.center(Ui.text("#2 Label: World")).y);
        assertEquals(Ui.center(first).x, Ui.center(Ui.text("#3 Label: Next")).x);
        // Clicking this toggles the filter off, so the empty #1 cell now shows.
        Ui.click(Ui.text("Filter out empty cell"));
        assertNotNull(Ui.text("#1 <null>"));

        Ui.click(Ui.text("#0 Label: Hello"));
        Ui.click(Ui.text("fillX"));
        Ui.frames(1);
        // With fillX checked, the label fills its expanded cell, which is 250 wide; an exact value
        // of 0.5 later halves this to 125.
        assertEquals(250f, cell.get().getWidth());
        Vec2 fill = Ui.center(Ui.text("fillX"));
        Ui.click(fill.x, fill.y, KeyCode.mouseRight);
        // The exact-value field is the only TextField that is not inside a Window, which means it
        // belongs to the popup opened by the right-click.
        TextField exact = Ui.first(Core.scene.root, e -> e instanceof TextField && !e.isDescendantOf(p -> p instanceof Window));
        set(exact, "0.5");
        Ui.frames(1);
        assertEquals(0.5f, CellAccess.fillX(cell));
        assertEquals(125f, cell.get().getWidth());
        // an exact value typed while the box is unchecked stays too
        set(exact, "0");
        set(exact, "0.5");
        Ui.frames(1);
        assertEquals(0.5f, CellAccess.fillX(cell));

        // Escape closes the exact-value popup before the colspan field is used.
        Ui.keys(KeyCode.escape);
        TextField colspan = Ui.first(Ui.text("colspan").parent, e -> e instanceof TextField);
        set(colspan, "2.6");
        // Typing 2.6 stores 3, so the value is rounded; typing 0 below stores 1, so colspan never
        // goes under 1.
        assertEquals(3, CellAccess.colspan(cell));
        set(colspan, "0");
        assertEquals(1, CellAccess.colspan(cell));
    }

    static void set(TextField field, String text) {
        Ui.click(field);
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        Ui.type(text);
    }
}
