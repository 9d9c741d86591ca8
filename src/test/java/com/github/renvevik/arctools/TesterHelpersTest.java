/*
 * Checks the $ and IntFunc helpers that scripts in the tester can use. These cover ranges,
 * conversion to a JS array, type and class shortcuts, and files under the tester data directory.
 * They also cover per-frame draw callbacks, watch windows, and picking an element by clicking it.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.input.KeyCode;
import arc.scene.ui.Label;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class TesterHelpersTest {
    /**
     * Replaces the code, runs it with Ctrl+Shift+Enter and returns the result label; string
     * results come back quoted.
     */
    static String run(String code) {
        Ui.fill(Ui.find("tester-code"), code);
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.enter);
        return ((Label) Ui.find("tester-result-text")).getText().toString();
    }

    @Test
    void dollarAndIntFuncReachTheInspector() {
        Ui.start("fabric");
        Ui.click(Ui.text("Tester"));
        // range(0, 5, 2) gives 0, 2, 4, so the end is excluded.
        assertEquals("\"0,2,4\"", run("[...$.range(0, 5, 2)].join()"));
        // A negative step counts down: 5, 3, 1.
        assertEquals("\"5,3,1\"", run("[...IntFunc.range(5, 0, -2)].join()"));
        assertEquals("\"2,4,6\"", run("$.array(java.util.List.of(1, 2, 3)).map(x => x * 2).join()"));
        assertEquals("\"int ff true\"", run("[$.int, $.JL.Integer.toHexString(255), $.file('a.txt').path().endsWith('tester/a.txt')].join(' ')"));

        run("drawn = 0; $.draw(() => drawn++)");
        // draw keeps calling the function, so five frames add at least five.
        double before = Double.parseDouble(run("drawn"));
        Ui.frames(5);
        assertTrue(Double.parseDouble(run("drawn")) >= before + 5);

        run("$.watch('answer', () => 6 * 7)");
        Window watch = Ui.window("answer");
        // The watch window shows 6 * 7 as 42.0.
        assertNotNull(Ui.first(watch, e -> e instanceof Label l && "42.0".contentEquals(l.getText())));

        // pick passes the next clicked Label to the callback.
        run("$.pick(Label, e => picked = e.getText())");
        Ui.click(Ui.text("UI List"));
        assertEquals("\"UI List\"", run("picked"));
        // The picking click does not open the UI List window.
        assertNull(Ui.window("UI List"));
    }
}
