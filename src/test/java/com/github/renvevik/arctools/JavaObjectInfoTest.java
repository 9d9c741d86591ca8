/*
 * Drives the inspector end to end. A label is added to a panel and picked with the Inspect tool.
 * Its row's context menu then opens a details window titled with the class's simple name. In that
 * window the test filters members by regex, toggles a boolean field, invokes a getter and copies
 * the class name, checking each effect on the live label or the clipboard.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Core;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;
import arc.scene.ui.TextField;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class JavaObjectInfoTest {
    @Test
    void objectInfoEditsAFieldInvokesAMethodAndCopiesTheClass() {
        Ui.start("fabric");
        Label label = Ui.panel().add("Hello").get();
        // One frame lets the panel lay out the label, so it has a size and position before it is
        // clicked.
        Ui.frames(1);

        Ui.click(Ui.text("Inspect"));
        Ui.click(label);
        // The inspector window is found by its title, which joins the element type and the label's
        // text.
        Window inspector = Ui.first(Core.scene.root, e -> e instanceof Window w && "Label: Hello".contentEquals(w.title.getText()));
        Vec2 row = Ui.center(Ui.first(inspector, e -> e.userObject == label));
        Ui.click(row.x, row.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Details"));
        Window info = Ui.first(Core.scene.root, e -> e instanceof Window w && "Label".contentEquals(w.title.getText()));

        Ui.click(Ui.<TextField>first(info, e -> e instanceof TextField));
        // The anchors make the filter match only the field named visible, so the TRUE button shown
        // belongs to it.
        Ui.type("^visible$");
        Ui.click(Ui.text("TRUE"));
        assertFalse(label.visible);
        assertNotNull(Ui.text("FALSE"));

        // Select-all before typing replaces the previous filter instead of appending to it.
        Ui.keys(KeyCode.controlLeft, KeyCode.a);
        Ui.type("^getText$");
        // Before the invoke, no label shows the quoted text, so the value found below comes from
        // the invocation.
        assertNull(Ui.first(info, e -> e instanceof Label l && "\"Hello\"".contentEquals(l.getText())));
        Vec2 name = Ui.center(Ui.text("getText"));
        Ui.click(name.x, name.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Invoke"));
        assertNotNull(Ui.first(info, e -> e instanceof Label l && "\"Hello\"".contentEquals(l.getText())));

        Ui.click(Ui.text("Copy class"));
        assertEquals("arc.scene.ui.Label", Core.app.getClipboardText());
    }
}
