/*
 * Tests TesterFiles in a temporary folder. Bookmark names are checked so that files stay inside
 * the bookmark folder, and a rename carries its execution config along. The history keeps only the
 * newest maxHistory records. Settings and execution configs, once saved, are read back by a fresh
 * instance over the same folder.
 */
package com.github.renvevik.arctools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.files.Fi;
import arc.util.serialization.Jval;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TesterFilesTest {
    @TempDir
    Path dir;

    /**
     * Each call builds a new instance over the same folder, so a later call reads what an earlier
     * one saved.
     */
    TesterFiles files() {
        return new TesterFiles(new Fi(dir.toFile()));
    }

    @Test
    void bookmarkNamesMustStayInsideBookmarks() {
        TesterFiles files = files();
        // Blank names, dot names and names with a slash or backslash are refused, and none of them
        // leaves a bookmark.
        for (String name : new String[]{"", "  ", ".", "..", "a/b", "../up", "a\\b"}) {
            assertThrows(IllegalArgumentException.class, () -> files.bookmark(name, "1"), name);
        }
        assertTrue(files.bookmarks().isEmpty());
        Fi file = files.bookmark("ok.js", "1");
        assertThrows(IllegalArgumentException.class, () -> files.renameBookmark(file, ".."));
        // The config stored under the old name must move with the rename.
        files.execution.put("ok.js", Jval.newObject().put("repeatCount", 2));
        files.renameBookmark(file, "new.js");
        assertFalse(file.exists());
        assertEquals("1", files.bookmarks.child("new.js").readString());
        assertEquals(2, files.execution.get("new.js").getInt("repeatCount", 0));
        assertFalse(files.execution.has("ok.js"));
    }

    @Test
    void historySizeIsLimitedAndTheOldestTrimmed() {
        TesterFiles files = files();
        // maxHistory accepts 0 to 100, and it starts at 40.
        assertThrows(IllegalArgumentException.class, () -> files.maxHistory(101));
        assertThrows(IllegalArgumentException.class, () -> files.maxHistory(-1));
        assertEquals(40, files.maxHistory());
        files.maxHistory(2);
        // record writes message.txt with the code and result adds log.txt; with a limit of 2,
        // record a is trimmed when c arrives.
        for (String code : new String[]{"a", "b", "c"}) files.result(files.record(code), "log " + code);
        List<Fi> history = files.histories();
        // histories lists the newest first.
        assertEquals(List.of("c", "b"), history.stream().map(f -> f.child("message.txt").readString()).toList());
        assertEquals("log c", history.get(0).child("log.txt").readString());
        // Lowering the limit trims the existing records at once.
        files.maxHistory(1);
        assertEquals(1, files.histories().size());
        files.maxHistory(0);
        assertTrue(files.histories().isEmpty());
        // With a limit of 0 nothing is recorded and record returns null.
        assertNull(files.record("d"));
    }

    @Test
    void settingsAreReadBack() {
        TesterFiles files = files();
        // wrap_ref and capture_logger start on; multi_windows starts off.
        assertTrue(files.enabled("wrap_ref") && files.enabled("capture_logger"));
        assertFalse(files.enabled("multi_windows"));
        files.setting("wrap_ref", false);
        files.setting("multi_windows", true);
        files.maxHistory(7);
        files.execution.put("job.js", Jval.newObject().put("intervalSeconds", 0.5f));
        // save writes the settings, the history limit and the execution configs together.
        files.save();
        TesterFiles again = files();
        assertFalse(again.enabled("wrap_ref"));
        assertTrue(again.enabled("multi_windows"));
        assertEquals(7, again.maxHistory());
        assertEquals(0.5f, again.execution.get("job.js").getFloat("intervalSeconds", 0f));
    }
}
