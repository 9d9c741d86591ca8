/*
 * Hovers a label inside a table and then a bare image, reading the inspector's hover info table.
 * Keys appear only for values that are set, and Image separators appear only between shown
 * sections. value finds a row by its key label and returns the first Label in that row's second
 * child, or null when the row is absent; separators counts the Image children directly under the
 * info table.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Core;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.ui.Image;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Table;

import org.junit.jupiter.api.Test;

class InspectHoverInfoTest {
    @Test
    void hoverInfoShowsOnlySetValuesWithSeparatorsBetweenShownSections() {
        Ui.start("fabric");
        Table panel = new Table();
        Label label = panel.add("Wide").colspan(2).minWidth(80).get();
        // An alpha of 0.2 becomes 0.2 × 255 = 51 = 0x33, so the colour reads ffffff33.
        label.color.a = 0.2f;
        // A rotation of 720 degrees is two full turns, and the test expects no Rotation row for
        // it.
        label.rotation = 720f;
        panel.setBounds(100, 100, 200, 100);
        Image image = new Image();
        image.setBounds(400, 100, 50, 50);
        Core.scene.root.addChild(panel);
        Core.scene.root.addChild(image);
        Ui.frames(1);
        Ui.click(Ui.text("Inspect"));
        Table info = Ui.find("inspector-hover-info");

        hover(label);
        assertEquals("2", value(info, "Colspan"));
        // Only minWidth was set, so the height half of MinSize shows UNSET.
        assertEquals("80 \u00d7 UNSET", value(info, "MinSize"));
        assertEquals("ffffff33", value(info, "Color"));
        assertNull(value(info, "Rotation"));
        assertEquals(2, separators(info));

        hover(image);
        // The image is added straight to the root, not to a table, so no cell row such as
        // CellAlign is shown and one fewer separator appears.
        assertNull(value(info, "CellAlign"));
        assertEquals("stretch", value(info, "Scaling"));
        assertEquals(1, separators(info));
    }

    static void hover(Element e) {
        Vec2 at = Ui.center(e);
        Core.input.pointerMoved(at.x, at.y);
        Ui.frames(1);
    }

    /** The value shown in the row with this key, or null when the row is hidden. */
    static String value(Table info, String key) {
        Label name = Ui.first(info, e -> e instanceof Label l && key.contentEquals(l.getText()));
        if (name == null) return null;
        // This relies on each row holding the key label first and a group with the value label
        // second.
        Label value = Ui.first((Group) name.parent.getChildren().get(1), e -> e instanceof Label);
        return value.getText().toString();
    }

    static int separators(Table info) {
        int count = 0;
        for (Element child : info.getChildren()) if (child instanceof Image) count++;
        return count;
    }
}
