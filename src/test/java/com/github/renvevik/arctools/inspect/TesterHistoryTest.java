/*
 * Tests InspectorTester over real TesterFiles. rollHistory steps from newest to oldest past run
 * and back to the unsaved draft, stopping at both ends unless rollback_history makes it wrap. The
 * second test checks that strict mode turns an undeclared assignment into an error sent to onError
 * unless ignore_popup_error is on. It also checks that code that fails to compile is still
 * recorded, and that watch compiles at once.
 */
package com.github.renvevik.arctools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.files.Fi;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TesterHistoryTest {
    @TempDir
    Path dir;

    @Test
    void historyRollsWithinItsEndsOrWrapsWithRollback() {
        TesterFiles files = new TesterFiles(new Fi(dir.toFile()));
        InspectorTester tester = new InspectorTester(new InspectorScripts(), files);
        for (String code : new String[]{"'a'", "'b'", "'c'"}) tester.run(code);
        String text = "draft";
        // Rolling back gives c, b and a, and then stays at a, the oldest.
        for (String expected : new String[]{"'c'", "'b'", "'a'", "'a'"}) assertEquals(expected, text = tester.rollHistory(text, true));
        // The log shows the last run's result, the string a, quoted.
        assertEquals("\"a\"", tester.log);
        // historyIndex counts from the newest record, so the oldest of three is 2.
        assertEquals(2, tester.historyIndex);
        // Three steps forward pass b and c and return the saved draft at index -1; one more step
        // stays there.
        for (int i = 0; i < 3; i++) text = tester.rollHistory(text, false);
        assertEquals("draft", text);
        assertEquals("draft", tester.rollHistory(text, false));
        assertEquals(-1, tester.historyIndex);

        files.setting("rollback_history", true);
        // With rollback on, going forward from the draft wraps to the oldest record, and going
        // back from it returns the draft.
        assertEquals("'a'", text = tester.rollHistory(text, false));
        assertEquals("draft", tester.rollHistory(text, true));
        files.maxHistory(0);
        // With a limit of 0 there are no records, and the text comes back unchanged.
        assertEquals("draft", tester.rollHistory("draft", true));
    }

    @Test
    void strictCompileFailsAndWatchesCompileAtOnce() {
        TesterFiles files = new TesterFiles(new Fi(dir.toFile()));
        InspectorTester tester = new InspectorTester(new InspectorScripts(), files);
        Throwable[] popup = {null};
        tester.onError = e -> popup[0] = e;
        tester.run("loose = 1");
        // Outside strict mode an undeclared assignment succeeds.
        assertNull(tester.error);
        tester.strict = true;
        tester.run("sloppy = 1");
        assertTrue(tester.log.startsWith("ReferenceError"), tester.log);
        // finished is set even for a failed run, and onError receives the same error object.
        assertTrue(tester.finished && popup[0] == tester.error);
        files.setting("ignore_popup_error", true);
        popup[0] = null;
        tester.run("(");
        assertTrue(tester.log.startsWith("Unexpected end of file (console.js#1)") && popup[0] == null, tester.log);
        assertEquals("(", files.histories().get(0).child("message.txt").readString());
        // watch compiles at once, so a bad expression fails at the call, while a good one returns
        // an object whose get gives 4.
        assertThrows(RuntimeException.class, () -> tester.watch(")"));
        assertEquals(4.0, ((Number) tester.watch("2 + 2").get()).doubleValue());
    }
}
