/*
 * Opens the Java object view for a Sample and checks that a regex search hides non-matching rows
 * without moving the rest. It checks that the enum field is edited by picking a constant, that
 * with Edit Number turned on an int field accepts an expression, and that a final field gets no
 * editor. search replaces the search text by select-all and typing.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.ui.ImageButton;
import arc.scene.ui.TextField;

import com.github.renvevik.arctools.inspect.ArcInspector;
import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class JavaObjectInfoFieldsTest {
    public enum Mode { A, B }

    public static class Sample {
        public int count = 2;
        /**
         * fixed is final, so its row must show no editor field.
         */
        public final int fixed = 1;
        public Mode mode = Mode.A;
    }

    @Test
    void searchHidesRowsInPlaceAndFieldsEditByTheirType() {
        Ui.start("fabric");
        Ui.click(Ui.text("-"));
        Sample sample = new Sample();
        Window info = ArcInspector.get(Core.scene).showJavaObject(sample);
        Ui.frames(1);
        TextField search = Ui.first(info, e -> e instanceof TextField);
        Element count = Ui.text("count");
        Vec2 at = Ui.center(count);
        search(search, "^mode$");
        // The count row leaves the scene while it does not match ^mode$.
        assertNull(count.getScene());
        Ui.click(Ui.text("A"));
        // Clicking the shown value A opens the constants and clicking B writes Mode.B into the
        // field.
        Ui.click(Ui.text("B"));
        assertEquals(Mode.B, sample.mode);
        // Typing a backspace after select-all empties the search, and count comes back at its old
        // position.
        search(search, "\b");
        assertEquals(at.x, Ui.center(count).x);
        assertEquals(at.y, Ui.center(count).y);

        Ui.click(Ui.first(info.cont, e -> e instanceof ImageButton));
        Ui.click(Ui.text("Edit Number"));
        // The Edit Number menu entry stores its choice in the arcui.inspect.java.editNumbers
        // setting.
        assertTrue(Core.settings.getBool("arcui.inspect.java.editNumbers", false));
        search(search, "^count$");
        TextField editor = Ui.first(info, e -> e instanceof TextField && e != search);
        Ui.click(editor);
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        // With count at 2, the expression p1 * 25 gives 2 × 25 = 50, which is written straight
        // into the field.
        Ui.type("p1 * 25");
        assertEquals(50, sample.count);

        search(search, "^fixed$");
        assertNull(Ui.first(info, e -> e instanceof TextField && e != search));
    }

    static void search(TextField search, String text) {
        Ui.click(search);
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        Ui.type(text);
    }
}
