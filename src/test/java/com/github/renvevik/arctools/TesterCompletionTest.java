/*
 * Checks Ctrl+Space completion in the tester. For the prefix "te" it lists matching names,
 * including a variable declared in the same code, in case-insensitive order. The arrow keys move
 * the choice, and Enter replaces the prefix and closes the popup. After "Color." no popup appears.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.input.KeyCode;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TesterCompletionTest {
    @Test
    void ctrlSpaceOffersNamesAndInsertsTheChosenOne() {
        Ui.start("fabric");
        Ui.click(Ui.text("Tester"));
        TextArea code = Ui.find("tester-code");
        Ui.type("let textColor = 1; te");
        Ui.keys(KeyCode.controlLeft, KeyCode.space);
        Table popup = Ui.find("tester-completion");
        List<String> names = new ArrayList<>();
        popup.forEach(e -> {
            if (e instanceof TextButton b) names.add(b.getText().toString());
        });
        // "te" matches without regard to case, so textColor sits between TextButton and TextField.
        assertEquals(List.of("TesterEvents", "TextArea", "TextButton", "textColor", "TextField"), names);
        // Down, down, up leaves the second entry, TextArea, chosen.
        Ui.keys(KeyCode.down);
        Ui.keys(KeyCode.down);
        Ui.keys(KeyCode.up);
        Ui.keys(KeyCode.enter);
        assertEquals("let textColor = 1; TextArea", code.getText());
        assertNull(popup.parent);

        Ui.type("; Color.");
        Ui.keys(KeyCode.controlLeft, KeyCode.space);
        // No completion popup is created after this member access.
        assertNull(Ui.find("tester-completion"));
    }
}
