/*
 * Adds a 36-unit image button to a table, with a tooltip panel that the caller's callback fills
 * after the background and margin are set. The cell is returned so callers can adjust its layout.
 */
package com.github.renvevik.arctools.ui;

import arc.func.Cons;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Tooltip;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;

public final class PreviewUtils {
    private PreviewUtils() {
    }

    public static Cell<ImageButton> addPreviewButton(Table table, Cons<Table> populate) {
        ImageButton button = new ImageButton(Icons.image, ArcStyles.toolImageButton);
        button.addListener(new Tooltip(tip -> {
            tip.background(ArcStyles.panel);
            tip.margin(4);
            populate.get(tip);
        }));
        return table.add(button).size(36);
    }
}
