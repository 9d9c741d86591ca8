/*
 * show builds the list table, fills it with one section per class, wraps it in a scroll pane that
 * scrolls only vertically, and opens the window; only after that does it size and centre the
 * window. section writes a header row, then reads each public static field once through reflection
 * and adds three cells per field. A preview button receives the value captured at listing time, so
 * later changes to that field are not reflected. preview picks how to render a value from its
 * runtime type.
 */
package com.github.renvevik.arctools;

import arc.graphics.Color;
import arc.scene.Scene;
import arc.scene.style.Drawable;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.PreviewUtils;
import com.github.renvevik.arctools.ui.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lists the UI's named styles, the public static fields of ArcStyles and Icons, each with its name,
 * its type and a preview.
 */
public final class ShowUIList {
    private ShowUIList() {
    }

    public static void show(Scene scene) {
        Window window = new ListWindow(scene);
        window.name = "arctools-ui-list";
        window.setMovable(true);
        window.setResizable(true);
        window.setCentered(false);
        window.closeOnBack();
        Table list = new Table();
        list.top().left().defaults().left().pad(2f);
        section(list, ArcStyles.class);
        section(list, Icons.class);
        ScrollPane pane = new ScrollPane(list, ArcStyles.scrollPane);
        pane.setScrollingDisabled(true, false);
        // minSize(0f) lets the pane shrink below the list's preferred size, so a small window
        // scrolls instead of clipping the list.
        window.cont.add(pane).grow().minSize(0f);
        window.show(scene);
        // The size is capped at 420×560 scaled units or the scene size, whichever is smaller; on a
        // scene 300 wide, for example, the width becomes 300.
        window.setSize(Math.min(Scl.scl(420f), scene.getWidth()), Math.min(Scl.scl(560f), scene.getHeight()));
        // This centres the window: on a 1000-wide scene, a 420-wide window gets x = (1000 − 420) /
        // 2 = 290.
        window.setPosition((scene.getWidth() - window.getWidth()) / 2f, (scene.getHeight() - window.getHeight()) / 2f);
        window.keepInStage();
    }

    private static void section(Table list, Class<?> owner) {
        // The header spans three columns to match the three cells (name, type, preview) that each
        // field row adds.
        list.add(owner.getSimpleName()).color(ArcStyles.accent).colspan(3).padTop(8f).row();
        // getFields includes inherited public fields, and instance fields are filtered out next,
        // so only static values are read.
        for (Field field : owner.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            Object value;
            try {
                // A null receiver is valid because the field is static; the value is read once,
                // here.
                value = field.get(null);
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped entirely and gets no row.
                continue;
            }
            list.add(field.getName()).growX();
            list.add(field.getType().getSimpleName()).color(Color.lightGray).padLeft(8f);
            // row() is called after the third cell, so each field gets its own line.
            PreviewUtils.addPreviewButton(list, tip -> preview(tip, value)).row();
        }
    }

    private static void preview(Table tip, Object value) {
        // Drawables and colours are shown as images, button styles on a sample button; any other
        // value as its text.
        if (value instanceof Drawable drawable) tip.image(drawable).size(48f);
        else if (value instanceof Color color) tip.image(ArcStyles.white).color(color).size(48f);
        else if (value instanceof TextButton.TextButtonStyle style) tip.button("Text", style, () -> {});
        else if (value instanceof ImageButton.ImageButtonStyle style) tip.button(Icons.image, style, () -> {});
        else if (value instanceof Label.LabelStyle style) tip.add("Text", style);
        else tip.add(String.valueOf(value));
    }

    /**
     * ListWindow only passes the title "UI List" and its constructor values to Window and adds the
     * Window.IDisposable type.
     */
    private static final class ListWindow extends Window implements Window.IDisposable {
        ListWindow(Scene scene) {
            super(scene, "UI List", 240f, 160f, true);
        }
    }
}
