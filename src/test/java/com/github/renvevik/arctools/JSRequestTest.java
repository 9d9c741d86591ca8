/*
 * Opens JSRequest for Interp twice. The first request is cancelled and must deliver nothing. The
 * second must reject a string expression by colouring the field with the error colour and staying
 * open, then hand back Interp.fade itself and start hiding. Ui.window finds each request window by
 * its "Add Interp" title.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.math.Interp;
import arc.scene.Element;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.JSRequest;
import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class JSRequestTest {
    @Test
    void requestHandsBackOnlyTheRequestedType() {
        Ui.start("fabric");
        Interp[] got = {null};
        JSRequest.request(Core.scene, Interp.class, v -> got[0] = v);
        Window cancelled = Ui.window("Add Interp");
        Ui.click(Ui.first(cancelled, e -> e instanceof TextButton b && "Cancel".contentEquals(b.getText())));
        assertNull(got[0]);
        assertTrue(cancelled.isHiding());

        JSRequest.request(Core.scene, Interp.class, v -> got[0] = v);
        Window window = Ui.window("Add Interp");
        TextField expression = Ui.first(window, e -> e instanceof TextField);
        Element add = Ui.first(window, e -> e instanceof TextButton b && "Add".contentEquals(b.getText()));
        // The expression field starts filled with a default Interp expression.
        assertEquals("Packages.arc.math.Interp.linear", expression.getText());

        // The string 'linear' is not an Interp, so the callback is not called and the window stays
        // shown.
        Ui.fill(expression, "'linear'");
        Ui.click(add);
        assertNull(got[0]);
        assertEquals(ArcStyles.error.rgba(), expression.getColor().rgba());
        assertTrue(window.isShown() && !window.isHiding());

        Ui.fill(expression, "Packages.arc.math.Interp.fade");
        Ui.click(add);
        // assertSame checks that the callback gets the very Interp.fade instance, not a copy.
        assertSame(Interp.fade, got[0]);
        assertTrue(window.isHiding());
    }
}
