package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class InspectSelectTest {
    @Test
    void selectionKeysHideAndCancelAndAClickOnlyInspects() {
        Ui.start("fabric");
        Table panel = new Table();
        Label label = panel.add("Hello").get();
        panel.setBounds(200, 200, 300, 200);
        Core.scene.root.addChild(panel);
        Ui.frames(1);

        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.c);
        Vec2 at = Ui.center(label);
        Core.input.pointerMoved(at.x, at.y);
        Ui.keys(KeyCode.f);
        assertFalse(label.visible);
        Ui.keys(KeyCode.escape);
        assertTrue(label.visible);
        Ui.click(label);
        assertNull(Ui.first(Core.scene.root, e -> e instanceof Window));

        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.c);
        Ui.click(Ui.text("UI List"));
        Ui.frames(1);
        Window window = Ui.first(Core.scene.root, e -> e instanceof Window);
        assertEquals("Label: UI List", window.title.getText().toString());
        assertNull(Ui.first(Core.scene.root, e -> e instanceof Window && e != window));
    }
}
