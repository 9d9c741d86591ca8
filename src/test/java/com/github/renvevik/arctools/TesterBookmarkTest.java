/*
 * Saves the tester script as a bookmark named counter, then loads it back from the bookmark list.
 * Through the bookmark's details it turns on Add to executor and changes the fields reading 0.1
 * and 0 to 0.02 and 2. After real time and frames pass, reopening the settings shows those values
 * kept and Event trigger off. Evaluating count in the tester then reads the global the bookmark's
 * runs updated.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.input.KeyCode;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Label;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class TesterBookmarkTest {
    /**
     * CheckBox is a TextButton, so this also finds checkboxes by their text.
     */
    static <T extends Element> T button(Group in, String text) {
        return Ui.first(in, e -> e instanceof TextButton b && text.contentEquals(b.getText()));
    }

    @Test
    void bookmarkLoadsBackAndRunsOnItsExecutionSettings() throws Exception {
        Ui.start("fabric");
        Ui.click(Ui.text("Tester"));
        TextArea code = Ui.find("tester-code");
        // The script counts its own runs in a global, starting from 0 when it is undefined.
        String script = "count = (typeof count == 'undefined' ? 0 : count) + 1";
        Ui.fill(code, script);
        // The star opens a Bookmark window, where the typed name is confirmed with OK.
        Ui.click(Ui.find("tester-star"));
        Ui.type("counter");
        Ui.click(button(Ui.window("Bookmark"), "OK"));
        Ui.frames(20);

        // The code is replaced first, so loading the bookmark visibly restores it.
        Ui.fill(code, "other");
        Ui.click(Ui.find("tester-bookmarks"));
        Window list = Ui.window("bookmark");
        Ui.click(button(list, "counter"));
        assertEquals(script, code.getText());
        Ui.frames(20);

        Ui.click(Ui.find("tester-bookmarks"));
        Ui.click(list.find("tester-details"));
        Window details = Ui.window("counter");
        Ui.click(button(details, "Execution Settings"));
        Window settings = Ui.window("Execution Settings");
        Ui.click(button(settings, "Add to executor"));
        Ui.frames(1);
        // Fields are found by their current text, so each lookup has to happen before that field
        // is changed.
        Ui.fill(Ui.first(settings, e -> e instanceof TextField f && f.getText().equals("0.1")), "0.02");
        Ui.fill(Ui.first(settings, e -> e instanceof TextField f && f.getText().equals("0")), "2");
        Ui.click(button(settings, "OK"));
        // Sleeping 25 ms before each of eight frames lets wall-clock time advance along with the
        // frames.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            Ui.frames(1);
        }

        Ui.click(button(details, "Execution Settings"));
        settings = Ui.window("Execution Settings");
        assertTrue(((CheckBox) button(settings, "Add to executor")).isChecked());
        assertFalse(((CheckBox) button(settings, "Event trigger")).isChecked());
        assertNotNull(Ui.first(settings, e -> e instanceof TextField f && f.getText().equals("0.02")));
        assertNotNull(Ui.first(settings, e -> e instanceof TextField f && f.getText().equals("2")));
        // Windows close from the innermost outward, with frames between them so each close
        // completes.
        for (String title : new String[]{"Execution Settings", "counter", "bookmark"}) {
            Ui.click(Ui.window(title).find("close"));
            Ui.frames(20);
        }
        Ui.fill(code, "count");
        Ui.keys(KeyCode.controlLeft, KeyCode.shiftLeft, KeyCode.enter);
        // The tester shares globals with the bookmark's runs, so count reflects them.
        assertEquals(3, Double.parseDouble(((Label) Ui.find("tester-result-text")).getText().toString()));
    }
}
