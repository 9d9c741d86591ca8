/*
 * Opens the UI List window and checks that it lists ArcStyles and Icons members together with
 * their names and types. Hovering the preview two cells after the accent label adds a tooltip
 * table to the scene root. The tooltip's first child takes the accent color.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Window;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UiListTest {
    @Test
    void uiListButtonListsArcStylesAndIconsWithPreviews() {
        Ui.start("fabric");
        Ui.click(Ui.text("UI List"));
        Window window = Ui.find("arctools-ui-list");
        assertTrue(window.isShown());
        List<String> texts = new ArrayList<>();
        window.forEach(e -> {
            if (e instanceof Label l) texts.add(l.getText().toString());
        });
        for (String text : List.of("ArcStyles", "accent", "Color", "toolImageButton", "ImageButtonStyle", "Icons", "maximize", "Drawable")) {
            assertTrue(texts.contains(text), text);
        }

        Label accent = (Label) Ui.text("accent");
        Table row = (Table) accent.parent;
        // The preview is the second child after the name label in its row.
        Element preview = row.getChildren().get(row.getChildren().indexOf(accent, true) + 2);
        // The root's children are copied, so the tooltip can be found as the one child that is new
        // after hovering.
        Seq<Element> before = Core.scene.root.getChildren().copy();
        Vec2 at = Ui.center(preview);
        // A pointer move alone, with no click, raises the tooltip.
        Core.input.pointerMoved(at.x, at.y);
        Ui.frames(1);
        Table tip = (Table) Core.scene.root.getChildren().find(c -> !before.contains(c, true));
        assertEquals(ArcStyles.accent.rgba(), tip.getChildren().first().color.rgba());
    }
}
