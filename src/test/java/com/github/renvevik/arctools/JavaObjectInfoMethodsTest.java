/*
 * Opens the Java object view for a Sample and invokes methods through each row's Invoke menu
 * entry. Arguments are typed as a JS array, the result replaces the row's value, a void call shows
 * <void>, and a thrown exception shows its class and message and opens an Exception window. Class
 * views list the modifiers of member types, and for an inner class constructor they list the
 * enclosing class and List. invoke filters to one method with an anchored regex and right-clicks
 * its name.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;
import arc.scene.ui.TextField;

import com.github.renvevik.arctools.inspect.ArcInspector;
import com.github.renvevik.arctools.ui.Window;

import java.util.List;

import org.junit.jupiter.api.Test;

class JavaObjectInfoMethodsTest {
    public static class Sample {
        public int count = 2;

        /**
         * greet takes two arguments, so invoking it must ask for them.
         */
        public String greet(String who, int times) {
            return who.repeat(times);
        }

        public void reset() {
            count = 0;
        }

        public int fail() {
            throw new IllegalStateException("boom");
        }

        public static final class Leaf {
        }

        public interface Shape {
        }

        public class Inner {
            public Inner(List<String> names) {
            }
        }
    }

    @Test
    void invokeAsksForArgumentsAndShowsVoidAndFailures() {
        Ui.start("fabric");
        Ui.click(Ui.text("-"));
        Sample sample = new Sample();
        Window info = ArcInspector.get(Core.scene).showJavaObject(sample);

        invoke(info, "greet");
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        // The arguments ['ab', 2] make greet return "ab" repeated twice, "abab".
        Ui.type("['ab', 2]");
        Ui.click(Ui.text("OK"));
        assertNotNull(label(info, "\"abab\""));
        // 15 frames let the argument prompt close, after which its OK button is gone.
        Ui.frames(15);
        assertNull(Ui.text("OK"));

        invoke(info, "reset");
        assertEquals(0, sample.count);
        // reset takes no arguments, so it runs at once, zeroes count and shows <void>.
        assertNotNull(label(info, "<void>"));

        invoke(info, "fail");
        // fail throws, so the row shows the exception's simple name and message, and an Exception
        // window opens as well.
        assertNotNull(label(info, "<IllegalStateException: boom>"));
        assertNotNull(Ui.first(Core.scene.root, e -> e instanceof Window w && "Exception".contentEquals(w.title.getText())));

        Window nested = ArcInspector.get(Core.scene).showJavaObject(Sample.class);
        // Viewing Sample.class lists its member types with their modifiers; the interface shows as
        // abstract static.
        assertNotNull(label(nested, "public final static class"));
        assertNotNull(label(nested, "public abstract static interface"));
        Window inner = ArcInspector.get(Core.scene).showJavaObject(Sample.Inner.class);
        // A constructor of a non-static inner class takes the enclosing Sample as a hidden first
        // parameter, so it is shown before List.
        assertNotNull(label(inner, JavaObjectInfoMethodsTest.class.getName() + "$Sample"));
        assertNotNull(label(inner, "java.util.List"));
    }

    static Label label(Window in, String text) {
        return Ui.first(in, e -> e instanceof Label l && text.contentEquals(l.getText()));
    }

    static void invoke(Window info, String method) {
        Ui.click(Ui.<TextField>first(info, e -> e instanceof TextField));
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        // Anchoring with ^ and $ keeps only the row whose name is exactly the method.
        Ui.type("^" + method + "$");
        Vec2 name = Ui.center(Ui.text(method));
        Ui.click(name.x, name.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Invoke"));
    }
}
