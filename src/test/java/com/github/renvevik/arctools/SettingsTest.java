/*
 * Checks that the settings window saves each change as it is made. A toggle lands in
 * tester/settings.json, while a number field and a checkbox land in Core.settings. A fresh
 * Settings loaded from the same directory then sees the checkbox. Also checks that Draw Hidden Pad
 * stays disabled until Debug Bounds is on.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;
import arc.Settings;
import arc.scene.ui.CheckBox;
import arc.scene.ui.TextField;
import arc.util.serialization.Jval;

import com.github.renvevik.arctools.ui.Window;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void settingsWindowKeepsAndAppliesChanges() {
        Ui.start("fabric");
        Ui.click(Ui.text("Settings"));
        Window window = Ui.find("arctools-settings");
        assertTrue(window.isShown());
        // Sections such as Review Element are shown as labels, and clicking one opens its fields.
        assertNotNull(Ui.text("Review Element"));

        Ui.click(Ui.text("Multiple Windows"));
        assertTrue(Jval.read(Core.settings.getDataDirectory().child("tester/settings.json").readString()).getBool("multi_windows", false));

        Ui.click(Ui.text("Review Element"));
        // Thirty frames let the section open before its fields are searched.
        Ui.frames(30);
        // The field is the first TextField in the same row as its label.
        Ui.fill(Ui.first(Ui.text("Max Depth For Auto Expand").parent, TextField.class::isInstance), "12");
        assertEquals(12, Core.settings.getInt("arcui.inspect.maxDepthForAutoExpand", 0));

        Ui.click(Ui.text("UI"));
        Ui.frames(30);
        CheckBox hiddenPad = (CheckBox) Ui.text("Draw Hidden Pad");
        assertTrue(hiddenPad.isDisabled());
        Ui.click(Ui.text("Debug Bounds"));
        assertTrue(Core.settings.getBool("arcui.inspect.debugBounds", false));
        // Loading a separate Settings shows the value reached disk and is not only held in memory.
        Settings reloaded = new Settings();
        reloaded.setDataDirectory(Core.settings.getDataDirectory());
        reloaded.load();
        assertTrue(reloaded.getBool("arcui.inspect.debugBounds", false));
        assertFalse(hiddenPad.isDisabled());
    }
}
