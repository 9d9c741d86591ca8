/*
 * Checks dependent settings and value limits in the settings window. Auto Complete stays disabled,
 * and ignores clicks, until JS Properties is turned on. An out-of-range history size marks the
 * field invalid while the saved file keeps the last valid value. Closing and then reopening the
 * window restores the place it was dragged to.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.scene.ui.CheckBox;
import arc.scene.ui.TextField;
import arc.util.serialization.Jval;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class SettingsRulesTest {
    @Test
    void checksFollowTheirConditionNumbersKeepTheLastValidValueAndReopenKeepsPlace() {
        Ui.start("fabric");
        Ui.click(Ui.text("Settings"));
        Window window = Ui.find("arctools-settings");
        CheckBox complete = (CheckBox) Ui.text("Auto Complete");
        assertTrue(complete.isDisabled());
        Ui.click(complete);
        // A click on the disabled box does not check it.
        assertFalse(complete.isChecked());
        Ui.click(Ui.text("JS Properties"));
        assertFalse(complete.isDisabled());
        Ui.click(complete);
        assertTrue(complete.isChecked());

        TextField history = Ui.first(Ui.text("Max History Size").parent, TextField.class::isInstance);
        Ui.fill(history, "150");
        assertFalse(history.isValid());
        // The file holds 15, the value the field had one key before 150 was rejected.
        assertEquals(15, Jval.read(Core.settings.getDataDirectory().child("tester/settings.json").readString()).getInt("max_history_size", -1));

        Ui.drag(window.title, -200f, -50f);
        float x = window.x, y = window.y;
        Ui.click(window.titleTable.find("close"));
        // Twenty frames pass so the hide has completed before isShown is checked.
        Ui.frames(20);
        assertFalse(window.isShown());
        Ui.click(Ui.text("Settings"));
        assertTrue(window.isShown());
        assertEquals(x, window.x, 0.01f);
        assertEquals(y, window.y, 0.01f);
    }
}
