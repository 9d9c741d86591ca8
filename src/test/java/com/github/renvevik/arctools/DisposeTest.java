/*
 * Sets up a temporary data directory holding a bookmark script and an execution config that binds
 * the script to ClientStopping, then starts the tester. The first host stop must fire
 * ClientStopping once and run the script with the event as $e$. A second stop followed by a fresh
 * init must fire nothing more and must not rebuild the global menu.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.Events;

import com.github.renvevik.arctools.inspect.TesterEvents;

import host.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DisposeTest {
    @Test
    void stopFiresClientStoppingRunsStoppingScriptsAndStartsNothingAgain() throws Exception {
        Path data = Files.createTempDirectory("arctools-test");
        Path bookmarks = Files.createDirectories(data.resolve("tester/bookmarks"));
        Files.writeString(bookmarks.resolve("stop.js"),
                "java.lang.System.setProperty('arctools.stopped', '' + ($e$ instanceof TesterEvents.ClientStopping))");
        Files.writeString(data.resolve("tester/execution_js.json"),
                "{\"stop.js\": {\"disposable\": true, \"type\": \"TesterEvents.ClientStopping\"}}");
        Ui.start("fabric", data);
        int[] stopping = {0};
        Events.on(TesterEvents.ClientStopping.class, e -> stopping[0]++);
        // The property must still be unset here, which shows the script has not run at startup.
        assertNull(System.getProperty("arctools.stopped"));

        HostExample.stop();
        assertEquals(1, stopping[0]);
        assertEquals("true", System.getProperty("arctools.stopped"));

        // After the first stop, a second stop, removal of the menu and a new init must leave the
        // counter at 1 and no menu after two frames.
        HostExample.stop();
        Ui.find("arctools-global-menu").remove();
        ArcToolsClient.init();
        Ui.frames(2);
        assertEquals(1, stopping[0]);
        assertNull(Ui.find("arctools-global-menu"));
    }
}
