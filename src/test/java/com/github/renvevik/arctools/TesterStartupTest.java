/*
 * Fills a data directory before start with two scripts under tester/startup, one of them nested,
 * plus a non-.js file. It then checks that each script ran exactly once with modName set to "JS
 * startup", and that the .txt file did not run. The Tasks window, reached from the code area's
 * context menu, lists boot.js and reports "Finished (1)".
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.ui.Label;

import com.github.renvevik.arctools.ui.Window;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TesterStartupTest {
    @Test
    void startupScriptsRunOnceOnTicks() throws Exception {
        Path data = Files.createTempDirectory("arctools-test");
        Path startup = Files.createDirectories(data.resolve("tester/startup/nested"));
        // The counter would exceed 1 if boot.js ran more than once.
        Files.writeString(startup.getParent().resolve("boot.js"), "runs = (typeof runs == 'undefined' ? 0 : runs) + 1; by = modName");
        Files.writeString(startup.resolve("more.js"), "more = 'yes'");
        // If this file ran, runs would read 101.
        Files.writeString(startup.getParent().resolve("notes.txt"), "runs = 100");
        Ui.start("fabric", data);
        // Ten frames give the startup scripts the ticks they run on.
        Ui.frames(10);
        Ui.click(Ui.text("Tester"));
        Ui.type("[runs, by, more].join()");
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.enter);
        assertEquals("\"1,JS startup,yes\"", ((Label) Ui.find("tester-result-text")).getText().toString());

        Vec2 at = Ui.center(Ui.find("tester-code"));
        Ui.click(at.x, at.y, KeyCode.mouseRight);
        Ui.click(Ui.text("Tasks"));
        Window tasks = Ui.window("JS startup");
        assertNotNull(Ui.first(tasks, e -> e instanceof Label l && "boot.js".contentEquals(l.getText())));
        Ui.frames(1);
        assertNotNull(Ui.first(tasks, e -> e instanceof Label l && "Finished (1)".contentEquals(l.getText())));
    }
}
