/*
 * Checks two run modes. In loop mode the script reruns across frames until its fifth run throws.
 * The error then shows in red, opens an Exception window and turns loop off. In background mode
 * the code runs on a thread named Arc-Tester, and its result is polled for up to 100 frames.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.graphics.Color;
import arc.input.KeyCode;
import arc.scene.ui.Button;
import arc.scene.ui.Label;

import org.junit.jupiter.api.Test;

class TesterModesTest {
    static String result() {
        return ((Label) Ui.find("tester-result-text")).getText().toString();
    }

    static void run(String code) {
        Ui.fill(Ui.find("tester-code"), code);
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.enter);
    }

    @Test
    void loopBackgroundAndFailure() throws Exception {
        Ui.start("fabric");
        Ui.click(Ui.text("Tester"));
        Button loop = Ui.find("tester-loop");
        Ui.click(loop);
        // n survives between runs as a global, so the fifth run reads a property of null.
        run("n = (typeof n == 'undefined' ? 0 : n) + 1; if (n == 5) null.x; n");
        Ui.frames(3);
        // The loop is still on before the failing run is reached.
        assertTrue(loop.isChecked());
        Ui.frames(3);
        assertTrue(result().startsWith("TypeError: Cannot read property \"x\" from null (console.js#1)"), result());
        assertEquals(Color.red.rgba(), ((Label) Ui.find("tester-result-text")).color.rgba());
        assertNotNull(Ui.window("Exception"));
        assertFalse(loop.isChecked());

        Ui.click(Ui.find("tester-background"));
        run("java.lang.Thread.currentThread().getName()");
        // Background results arrive later, so the loop polls with a 10 ms sleep and a frame each
        // time.
        for (int i = 0; i < 100 && !result().equals("\"Arc-Tester\""); i++) {
            Thread.sleep(10);
            Ui.frames(1);
        }
        assertEquals("\"Arc-Tester\"", result());
    }
}
