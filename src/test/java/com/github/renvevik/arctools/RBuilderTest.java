/*
 * Exercises the popup that builds editors from an object's fields. Sample mixes editable types
 * with fields the popup must leave out: a Runnable, a transient, a final primitive and a name
 * passed in the excluded set. The test edits each kind through its widget and checks that the
 * object changes in place. It also checks that bad text keeps the old value and turns the field
 * the error color, and that escape or an outside click closes the popup.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.Interp;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.BorderImage;
import com.github.renvevik.arctools.ui.RBuilder;
import com.github.renvevik.arctools.ui.SelectTable;
import com.github.renvevik.arctools.ui.Window;

import java.util.Set;

import org.junit.jupiter.api.Test;

class RBuilderTest {
    /**
     * With two constants, a click on the button moves the value from one to two.
     */
    enum Mode { one, two }

    static class Sample {
        boolean flag;
        int count = 1;
        /**
         * Final but still listed, because the color is edited in place; the test checks that the
         * same instance survives the picker.
         */
        final Color tint = new Color(1f, 1f, 1f, 1f);
        /**
         * Left null here; after the popup opens it holds Interp.fade, as asserted below.
         */
        Interp ease;
        Mode mode = Mode.one;
        Runnable action = () -> {};
        /**
         * Together with action, fixed and ignored, this field stays out of the popup.
         */
        transient int skipped;
        final int fixed = 3;
        int ignored;
    }

    /**
     * Matches exact text across three widget kinds. Any element of the type that is neither a
     * button nor a label is cast to TextField, so type must be one of those three.
     */
    static <T extends Element> T find(Group in, Class<T> type, String text) {
        return Ui.first(in, e -> type.isInstance(e) && (e instanceof TextButton b ? text.contentEquals(b.getText())
                : e instanceof Label l ? text.contentEquals(l.getText()) : text.equals(((TextField) e).getText())));
    }

    @Test
    void showEditsTheFieldsOfAnObject() {
        Ui.start("fabric");
        Sample sample = new Sample();
        Runnable action = sample.action;
        Color tint = sample.tint;
        // An array, so the close callback can record that it ran.
        boolean[] closed = {false};
        RBuilder.show(Core.scene, "Sample", sample, Set.of("ignored"), () -> closed[0] = true);
        Ui.frames(1);
        SelectTable popup = Ui.first(Core.scene.root, e -> e instanceof SelectTable);
        for (String name : new String[]{"flag", "count", "tint", "ease", "mode"}) assertNotNull(find(popup, Label.class, name), name);
        for (String name : new String[]{"action", "skipped", "fixed", "ignored"}) assertNull(find(popup, Label.class, name), name);
        // The Runnable is neither listed nor replaced.
        assertSame(action, sample.action);
        assertSame(Interp.fade, sample.ease);

        Ui.click(Ui.first(popup, e -> e instanceof CheckBox));
        assertTrue(sample.flag);
        TextField count = find(popup, TextField.class, "1");
        // "x" is not an int, so count keeps 1 and the field takes the ArcStyles.error color.
        Ui.fill(count, "x");
        assertEquals(1, sample.count);
        assertEquals(ArcStyles.error.rgba(), count.getColor().rgba());
        Ui.fill(count, "5");
        assertEquals(5, sample.count);
        // Clicking the button labelled fade sets the field to Interp.linear.
        Ui.click(find(popup, TextButton.class, "fade"));
        assertSame(Interp.linear, sample.ease);
        Ui.click(find(popup, TextButton.class, "one"));
        assertEquals(Mode.two, sample.mode);

        Ui.click(Ui.first(popup, e -> e instanceof BorderImage));
        Window picker = Ui.window("Pick color");
        TextField hex = Ui.first(picker, e -> e instanceof TextField);
        Ui.fill(hex, "zz");
        assertEquals(ArcStyles.error.rgba(), hex.getColor().rgba());
        // Eight hex digits include alpha, here 80.
        Ui.fill(hex, "3366cc80");
        assertEquals("3366cc80", hex.getText());
        Ui.click(find(picker, TextButton.class, "OK"));
        assertSame(tint, sample.tint);
        assertEquals(Color.valueOf("3366cc80").rgba(), sample.tint.rgba());
        // Confirming the color picker neither closes the popup nor runs its close callback.
        assertTrue(popup.parent != null && !closed[0]);

        Ui.keys(KeyCode.escape);
        assertTrue(popup.parent == null && closed[0]);

        // Null exclusions and a null close callback are accepted; an object with no fields shows a
        // placeholder line.
        RBuilder.show(Core.scene, "Empty", new Object(), null, null);
        Ui.frames(1);
        SelectTable empty = Ui.first(Core.scene.root, e -> e instanceof SelectTable);
        assertNotNull(find(empty, Label.class, "No editable parameters"));
        // A click at (5, 5), outside the popup, dismisses it.
        Ui.click(5f, 5f, KeyCode.mouseLeft);
        Ui.frames(1);
        assertNull(empty.parent);
    }
}
