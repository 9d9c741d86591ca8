/*
 * Builds clickable color swatches that open the owner scene's ColorPicker, and settings rows that
 * store such a color in Core.settings as a string. of() edits the given Color in place on OK
 * before calling back. setting() returns that same live Color, so callers see later changes
 * without re-reading settings.
 */
package com.github.renvevik.arctools.ui;

import arc.Core;
import arc.func.Cons;
import arc.graphics.Color;
import arc.scene.Scene;
import arc.scene.ui.Label;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;

public final class ColorBlock {
    private ColorBlock() {}

    public static void of(Cell<?> cell, Scene owner, Color color, Cons<Color> callback, boolean needDoubleClick) {
        BorderImage image = new BorderImage(ArcStyles.white, 2);
        Color border = new Color();
        // Runs every frame, so changes made to color elsewhere show at once. The border uses the
        // inverted color at full alpha so it stays visible against the fill.
        image.update(() -> {
            image.setColor(color);
            image.border(border.set(color).inv().a(1));
        });
        cell.setElement(image).size(42);
        // Clicks within 0.4 seconds count toward a double click. The tap count is reset after
        // opening, so a third click does not count again.
        image.clicked(click -> click.setTapCountInterval(0.4f), click -> {
            if (!needDoubleClick || click.getTapCount() == 2) {
                ColorPicker.get(owner).show(color, picked -> {
                    color.set(picked);
                    if (callback != null) callback.get(color);
                });
                click.setTapCount(0);
            }
        });
    }

    public static Color setting(Table table, Scene owner, String label, String key, String defaultValue, Cons<Color> callback) {
        Color color;
        try {
            // An unparseable stored value falls back to the default, which must itself parse.
            color = Color.valueOf(Core.settings.getString(key, defaultValue));
        } catch (RuntimeException ignored) {
            color = Color.valueOf(defaultValue);
        }
        Color value = color;
        Label text = table.add(label).growY().padRight(4).left().get();
        text.clicked(click -> click.setTapCountInterval(0.4f), click -> {
            // A double click on the label resets the color to the default, saves it and calls
            // back.
            if (click.getTapCount() == 2) {
                value.set(Color.valueOf(defaultValue));
                Core.settings.put(key, value.toString());
                if (callback != null) callback.get(value);
                click.setTapCount(0);
            }
        });
        of(table.add().right().growX(), owner, value, picked -> {
            Core.settings.put(key, picked.toString());
            if (callback != null) callback.get(picked);
        }, false);
        table.row();
        return value;
    }
}
