/*
 * Opens the tree window for the panel and checks that a child added later gets a row after one
 * frame. It then checks that the panel row's fold button, and the Left and Right keys on the
 * hovered row, hide and restore the child rows. row finds the tree row whose userObject is the
 * given element.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class InspectTreeTest {
    @Test
    void treeFollowsNewChildrenAndFoldsAGroup() {
        Ui.start("fabric");
        Table panel = Ui.panel();
        Label label = panel.add("Hello").get();
        Ui.frames(1);

        Ui.click(Ui.text("Inspect"));
        Ui.click(210, 210, KeyCode.mouseLeft);
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window w && "Table [panel]".contentEquals(w.title.getText()));
        // Adding this child after the window opened tests that the tree follows changes, not just
        // the state at opening.
        Label later = panel.add("Later").get();
        Ui.frames(1);
        assertNotNull(row(window, later));

        // The fold button is taken from the panel row's parent, so it belongs to that row's line.
        ImageButton fold = Ui.first(row(window, panel).parent, e -> e instanceof ImageButton);
        Ui.click(fold);
        assertNull(row(window, label));
        Ui.click(fold);
        assertNotNull(row(window, label));
        // Unfolding restores every child row, including the one added later.
        assertNotNull(row(window, later));

        // the hovered row takes the keys: Left folds it, Right unfolds it
        Vec2 at = Ui.center(row(window, panel));
        Core.input.pointerMoved(at.x, at.y);
        Ui.keys(KeyCode.left);
        assertNull(row(window, label));
        Ui.keys(KeyCode.right);
        assertNotNull(row(window, label));
    }

    /**
     * A row counts as visible only while it is in the window, so null means folded away.
     */
    static Element row(Window window, Element element) {
        return Ui.first(window, e -> e.userObject == element);
    }
}
