/*
 * Enters selection mode with ctrl+shift+C, hides the hovered label with f, and checks that escape
 * both restores it and cancels selection, so a later click opens nothing. A second round picks the
 * label of the UI List entry in the tools menu. That must open exactly one window, the inspector's
 * view of the label, and not the UI list itself.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class InspectSelectTest {
    @Test
    void selectionKeysHideAndCancelAndAClickOnlyInspects() {
        Ui.start("fabric");
        Label label = Ui.panel().add("Hello").get();
        Ui.frames(1);

        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.c);
        Vec2 at = Ui.center(label);
        Core.input.pointerMoved(at.x, at.y);
        Ui.keys(KeyCode.f);
        assertFalse(label.visible);
        Ui.keys(KeyCode.escape);
        assertTrue(label.visible);
        Ui.click(label);
        // Escape has ended selection, so this click reaches the label normally and no inspector
        // window appears.
        assertNull(Ui.first(Core.scene.root, e -> e instanceof Window));

        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.c);
        Vec2 list = Ui.center(Ui.text("UI List"));
        Ui.click(list.x, list.y, KeyCode.mouseRight);
        Ui.click(Ui.text("UI List"));
        Ui.frames(1);
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window);
        assertEquals("Label: UI List", window.title.getText().toString());
        // Only one window exists, so the pick inspected the label and did not trigger the UI List
        // entry's action.
        assertNull(Ui.first(Core.scene.root, e -> e instanceof Window && e != window));
    }
}
