/*
 * Opens one cell's detail view through the inspector, types a padLeft value and clicks the Left
 * alignment, checking after each edit both the Cell's stored value and the label's laid-out x.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Table;
import arc.util.Align;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class CellDetailsTest {
    @Test
    void allCellsOpensACellWhosePadAndAlignMoveTheElement() {
        Ui.start("fabric");
        Table panel = Ui.panel();
        Cell<Label> cell = panel.add("Hello").expandX();
        Label label = cell.get();
        Ui.frames(1);
        // The label starts at x 125 because its cell expands across the panel and centres it.
        assertEquals(125f, label.x);

        Ui.click(Ui.text("Inspect"));
        Ui.click(210, 210, KeyCode.mouseLeft);
        // the collapsed tools menu leaves the right side free for the cell window
        Ui.click(Ui.text("-"));
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window w && "Table [panel]".contentEquals(w.title.getText()));
        Vec2 row = Ui.center(Ui.first(window, e -> e.userObject == panel));
        Ui.click(row.x, row.y, KeyCode.mouseRight);
        Ui.click(Ui.text("All Cells"));
        Ui.click(Ui.text("#0 Label: Hello"));

        TextField padLeft = Ui.first(Ui.text("padLeft").parent, e -> e instanceof TextField);
        assertEquals("0.00", padLeft.getText());
        Ui.click(padLeft);
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        Ui.type("12");
        Ui.frames(1);
        assertEquals(12f, CellAccess.padLeft(cell));
        // Padding 12 on the left shifts the centred label by half of it: 125 + 12 / 2 = 131.
        assertEquals(131f, label.x);

        Ui.click(Ui.text("Left"));
        Ui.frames(1);
        assertTrue(Align.isLeft(CellAccess.align(cell)));
        // Left alignment places the label right after its padding, at x 12.
        assertEquals(12f, label.x);
    }
}
