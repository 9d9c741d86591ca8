/*
 * Pins down how InspectorReflection reads, writes and calls Java members, and how it turns values
 * into text. Writes accept script results, convert numbers and turn undefined into null, but
 * refuse null for primitives and refuse final fields. invoke takes its arguments as an array or a
 * list, can run the declared body instead of an override, and rethrows the cause of a failed call.
 * describe quotes text, names elements, and cuts cycles and long collections.
 */
package com.github.renvevik.arctools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import arc.scene.Element;
import arc.scene.style.BaseDrawable;
import arc.scene.ui.Button;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Undefined;

class InspectorReflectionTest {
    /**
     * Supplies the cases the tests need: a final field, a static method and a method that always
     * throws.
     */
    static class Sample {
        final int fixed = 1;

        static int twice(int value) {
            return value * 2;
        }

        void fail() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    void fieldWritesConvertScriptValuesAndRefuseWhatCannotBeAssigned() throws Exception {
        InspectorReflection reflection = new InspectorReflection();
        Table table = new Table();
        Field x = Element.class.getField("x"), name = Element.class.getField("name");
        table.x = 3f;
        // evaluate binds table.x as p1, so 3 * 2 + 0.5 gives 6.5, which is written into the float
        // field.
        InspectorReflection.write(x, table, reflection.evaluate("p1 * 2 + 0.5", table, "p1", table.x));
        assertEquals(6.5f, table.x);
        table.name = "t";
        // Undefined from a script is written as null into the String field.
        InspectorReflection.write(name, table, Undefined.instance);
        assertNull(table.name);

        // A null cannot go into the primitive float field, so the write is refused with this
        // message.
        assertEquals("null cannot be assigned to float",
                assertThrows(IllegalArgumentException.class, () -> InspectorReflection.write(x, table, null)).getMessage());
        // The final field fixed cannot be written, and the access error surfaces.
        assertThrows(IllegalAccessException.class, () -> InspectorReflection.write(Sample.class.getDeclaredField("fixed"), new Sample(), 2));
        // Reading an instance field with a null owner fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> InspectorReflection.read(x, null));
        // wrap is declared on Label, so reading it from a plain Table is refused.
        assertThrows(IllegalArgumentException.class, () -> InspectorReflection.read(Label.class.getDeclaredField("wrap"), table));

        Field style = Button.class.getDeclaredField("style");
        TextButton text = new TextButton("a", ArcStyles.textButton);
        InspectorReflection.write(style, text, ArcStyles.toggleTextButton);
        // A text button takes the new style object itself.
        assertSame(ArcStyles.toggleTextButton, text.getStyle());
        BaseDrawable icon = new BaseDrawable();
        ImageButton image = new ImageButton(icon, ArcStyles.toolImageButton);
        ImageButton.ImageButtonStyle other = new ImageButton.ImageButtonStyle();
        other.up = new BaseDrawable();
        other.imageUp = new BaseDrawable();
        // An image button keeps its own image: it ends up with a new style that has other's up
        // drawable and the original icon as imageUp, and that style is not other itself.
        InspectorReflection.write(style, image, other);
        assertSame(other.up, image.getStyle().up);
        assertSame(icon, image.getStyle().imageUp);
        assertNotSame(other, image.getStyle());
    }

    @Test
    void invokeTakesArgumentArraysRunsDeclaredBodiesAndRethrowsTheCause() throws Throwable {
        InspectorReflection reflection = new InspectorReflection();
        Label label = new Label("a");
        Method setText = Label.class.getMethod("setText", CharSequence.class);
        // The script array ['b'] supplies the one argument for setText.
        InspectorReflection.invoke(setText, label, reflection.evaluate("['b']", null, null, null), false);
        assertEquals("b", label.getText().toString());
        // A Java List works as the argument list too.
        InspectorReflection.invoke(setText, label, List.of("c"), false);
        assertEquals("c", label.getText().toString());
        // For a static method the owner is null; twice(4) returns 8, compared as a boxed Integer.
        assertEquals(8, InspectorReflection.invoke(Sample.class.getDeclaredMethod("twice", int.class), null, reflection.evaluate("[4]", null, null, null), false));
        // The argument count must match the parameter count exactly.
        assertEquals("Expected 1 arguments, got 2",
                assertThrows(IllegalArgumentException.class, () -> InspectorReflection.invoke(setText, label, new Object[]{"a", "b"}, false)).getMessage());
        // A lone value is not wrapped into an array; it is refused.
        assertEquals("Method arguments must be an array",
                assertThrows(IllegalArgumentException.class, () -> InspectorReflection.invoke(setText, label, "d", false)).getMessage());

        // The anonymous subclass overrides getPrefWidth so the test can tell which body ran.
        Label wide = new Label("abc") {
            @Override
            public float getPrefWidth() {
                return 999f;
            }
        };
        Method prefWidth = Label.class.getMethod("getPrefWidth");
        assertEquals(999f, InspectorReflection.invoke(prefWidth, wide, new Object[0], false));
        // With the last argument true, Label's declared getPrefWidth runs, so the result equals a
        // plain label's width and not 999.
        assertEquals(new Label("abc").getPrefWidth(), InspectorReflection.invoke(prefWidth, wide, new Object[0], true));

        Method fail = Sample.class.getDeclaredMethod("fail");
        // The method's own exception is rethrown, not wrapped in InvocationTargetException.
        assertEquals("boom", assertThrows(IllegalStateException.class, () -> InspectorReflection.invoke(fail, new Sample(), new Object[0], false)).getMessage());
        // error unwraps InvocationTargetException and prints the cause as its simple class name, a
        // colon and the message.
        assertEquals("IllegalStateException: boom", InspectorReflection.error(new InvocationTargetException(new IllegalStateException("boom"))));
    }

    @Test
    void describeQuotesTextNamesElementsAndCutsLongOrCyclicCollections() {
        // null and undefined print as words, any CharSequence is quoted, and an array shows its
        // element type and length.
        assertEquals("null", InspectorReflection.describe(null));
        assertEquals("undefined", InspectorReflection.describe(Undefined.instance));
        assertEquals("\"a\"", InspectorReflection.describe(new StringBuilder("a")));
        assertEquals("int[3]", InspectorReflection.describe(new int[3]));
        TextButton button = new TextButton("Go", ArcStyles.textButton);
        button.name = "go";
        // An element prints as its simple class name, its text, and its name in brackets.
        assertEquals("TextButton: Go [go]", InspectorReflection.describe(button));
        // Maps and lists nest, and the strings inside them are quoted too.
        assertEquals("{\"k\"=[1, \"v\"]}", InspectorReflection.describe(Map.of("k", List.of(1, "v"))));

        // shared appears twice and is printed in full both times; only the list that contains
        // itself is cut to <recursive>.
        List<Object> shared = List.of(1);
        List<Object> cyclic = new ArrayList<>(List.of(shared, shared));
        cyclic.add(cyclic);
        assertEquals("[[1], [1], <recursive>]", InspectorReflection.describe(cyclic));
        List<Integer> many = new ArrayList<>();
        for (int i = 0; i < 100; i++) many.add(i);
        String text = InspectorReflection.describe(many);
        // A list of 100 is cut after element 63, so at most 64 elements are printed before the
        // ellipsis.
        assertEquals(", 63, ...]", text.substring(text.length() - 10));
        // A toString that throws is replaced by a marker carrying the exception's simple class
        // name.
        assertEquals("<toString: IllegalStateException>", InspectorReflection.describe(new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        }));
    }
}
