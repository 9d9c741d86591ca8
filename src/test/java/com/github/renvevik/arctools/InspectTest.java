/*
 * Turns on inspect mode, hovers the label and checks that the hover info is visible with the title
 * "Label: Hello". It then picks the panel, removes the label through the row menu's Remove...
 * entry and its confirmation, and checks that the tree drops only the label's row.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class InspectTest {
    @Test
    void inspectPicksAnElementAndItsRowMenuRemovesAChild() {
        Ui.start("fabric");
        Table panel = Ui.panel();
        Label label = panel.add("Hello").get();
        Ui.frames(1);

        Ui.click(Ui.text("Inspect"));
        Vec2 at = Ui.center(label);
        Core.input.pointerMoved(at.x, at.y);
        Ui.frames(1);
        Table info = Ui.find("inspector-hover-info");
        assertTrue(info.visible);
        // The hover info names the hovered element by type and text, as in "Label: Hello".
        assertNotNull(Ui.first(info, e -> e instanceof Label l && "Label: Hello".contentEquals(l.getText())));

        Ui.click(210, 210, KeyCode.mouseLeft);
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window w && "Table [panel]".contentEquals(w.title.getText()));
        assertNotNull(window);
        Element row = Ui.first(window, e -> e.userObject == label);
        Vec2 r = Ui.center(row);
        Ui.click(r.x, r.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Remove..."));
        // Remove... opens a confirmation, and only its Remove button detaches the child.
        Ui.click(Ui.text("Remove"));
        Ui.frames(1);
        assertNull(label.parent);
        // The tree refreshes after a frame: the panel row stays and the removed label's row is
        // gone.
        assertNotNull(Ui.first(window, e -> e.userObject == panel));
        assertNull(Ui.first(window, e -> e.userObject == label));
    }
}
