/*
 * Picks the panel, runs the Table Left entry from its row's Exec menu and checks that the label
 * moves from x 125 to 0. It then hovers the label's row, opens that row's menu with the r key, and
 * checks that Copy Text puts Hello on the clipboard.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class InspectExecTest {
    @Test
    void execEntriesAlignATableAndCopyALabelsText() {
        Ui.start("fabric");
        Table panel = Ui.panel();
        Label label = panel.add("Hello").get();
        Ui.frames(1);
        assertEquals(125f, label.x);

        Ui.click(Ui.text("Inspect"));
        Ui.click(210, 210, KeyCode.mouseLeft);
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window w && "Table [panel]".contentEquals(w.title.getText()));
        Vec2 row = Ui.center(Ui.first(window, e -> e.userObject == panel));
        Ui.click(row.x, row.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Exec"));
        Ui.click(Ui.text("Table Left"));
        Ui.frames(1);
        assertEquals(0f, label.x);
        // Escape closes the Exec menu before the label's row is used.
        Ui.keys(KeyCode.escape);

        Vec2 labelRow = Ui.center(Ui.first(window, e -> e.userObject == label));
        // The pointer must be over the label's row so that the r key opens that row's menu and not
        // the panel's.
        Core.input.pointerMoved(labelRow.x, labelRow.y);
        Ui.keys(KeyCode.r);
        Ui.click(Ui.text("Copy Text"));
        assertEquals("Hello", Core.app.getClipboardText());
    }
}
