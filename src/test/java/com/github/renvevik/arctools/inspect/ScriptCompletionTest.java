/*
 * Checks InspectorScripts completion and error reporting. complete takes the identifier before the
 * cursor and offers keywords, globals and names the script declares that extend it, or the
 * properties of the object before a dot. compile and execute report failures with the file name
 * and line, and an Execution stops an endless loop through its time limit or its stopped flag.
 */
package com.github.renvevik.arctools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScriptCompletionTest {
    final InspectorScripts scripts = new InspectorScripts();

    /**
     * Completes with the cursor at the end of the text and keeps only the offered names.
     */
    List<String> names(String text, boolean properties) {
        return scripts.complete(text, text.length(), properties).names();
    }

    @Test
    void completesPrefixesAndPropertiesAfterADot() {
        // A cursor of 99, past the end, still works: the prefix tab spans 4 to 7, and matching
        // ignores case, so Table is offered but Label is not.
        InspectorScripts.Completion completion = scripts.complete("x = tab", 99, true);
        assertEquals(List.of(4, 7, "tab"), List.of(completion.start(), completion.end(), completion.prefix()));
        assertTrue(completion.names().contains("Table"));
        assertFalse(completion.names().contains("Label"));
        // A name already typed in full is not offered again.
        assertFalse(names("Table", true).contains("Table"));
        assertTrue(names("fun", true).contains("function"));
        // Names the script declares are offered, and a syntax error earlier in the text does not
        // stop completion.
        assertTrue(names("let myCounter = 1; myC", true).contains("myCounter"));
        assertTrue(names("let broken = (; Tab", true).contains("Table"));

        // After a dot only properties are offered, so Color.whi gives white exactly once and never
        // the global Table; with properties off there are none.
        assertEquals(List.of("white"), names("Color.whi", true).stream().filter(n -> n.startsWith("whi")).toList());
        assertFalse(names("Color.Ta", true).contains("Table"));
        assertTrue(names("Color.whi", false).isEmpty());
        // An unknown object before the dot gives no names.
        assertTrue(names("missing.x", true).isEmpty());
    }

    @Test
    void errorsNameTheScriptLineAndStopsEndScripts() {
        var code = scripts.compile("var a = 1;\nnull.x", "console.js", false);
        // Execution(0) lets the script run on until it reaches its TypeError.
        Throwable failure = assertThrows(RuntimeException.class, () -> scripts.execute(code, new InspectorScripts.Execution(0), null));
        String text = InspectorScripts.error(failure);
        assertTrue(text.startsWith("TypeError"), text);
        assertTrue(text.contains("\n\tat console.js:2"), text);
        assertTrue(InspectorScripts.error(new IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"));

        var loop = scripts.compile("while (true) {}", "loop.js", false);
        // With a limit of 50 the endless loop is interrupted with the time limit message.
        Throwable timeout = assertThrows(InspectorScripts.InterruptedScript.class, () -> scripts.execute(loop, new InspectorScripts.Execution(50), null));
        assertEquals("Script exceeded its time limit", timeout.getMessage());
        InspectorScripts.Execution stopped = new InspectorScripts.Execution(0);
        // Setting stopped before the run halts the loop with a different message.
        stopped.stopped.set(true);
        assertEquals("Script stopped", assertThrows(InspectorScripts.InterruptedScript.class, () -> scripts.execute(loop, stopped, null)).getMessage());
        // After both interruptions no script is counted as busy.
        assertFalse(scripts.busy());
    }
}
