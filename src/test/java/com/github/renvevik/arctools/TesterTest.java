/*
 * Checks that a tester run shows its value, sends Log output to the log panel and keeps a history.
 * Ctrl+Shift+Alt+Up steps back through earlier runs, and Down returns to the unsent draft.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import arc.input.KeyCode;
import arc.scene.ui.Label;
import arc.scene.ui.TextArea;

import org.junit.jupiter.api.Test;

class TesterTest {
    static String result() {
        return ((Label) Ui.find("tester-result-text")).getText().toString();
    }

    @Test
    void runShowsResultAndLogsAndKeepsHistory() {
        Ui.start("fabric");
        Ui.click(Ui.text("Tester"));
        TextArea code = Ui.find("tester-code");
        Ui.type("Packages.arc.util.Log.info('hello'); 1 + 2");
        Ui.click(Ui.find("tester-run"));
        // 1 + 2 is the last expression, so it becomes the result.
        assertEquals(3, Double.parseDouble(result()));
        assertNotNull(Ui.first(Ui.find("tester-logs"), e -> e instanceof Label l && "hello".contentEquals(l.getText())));

        Ui.fill(code, "'again'");
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.enter);
        assertEquals("\"again\"", result());

        // The draft is never run, yet stepping back down restores it.
        Ui.fill(code, "draft");
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.altLeft, KeyCode.up);
        assertEquals("'again'", code.getText());
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.altLeft, KeyCode.up);
        assertEquals("Packages.arc.util.Log.info('hello'); 1 + 2", code.getText());
        // Two steps down pass the newer entry and return to the draft.
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.altLeft, KeyCode.down);
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.altLeft, KeyCode.down);
        assertEquals("draft", code.getText());
    }
}
