package com.github.renvevik.arctools;

import arc.Core;
import arc.func.Boolf;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.event.Touchable;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Table;

import com.github.renvevik.arctools.ui.Window;

import host.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test driver: starts the mod through the host example (once per JVM; each test class gets its
 * own JVM) and works the scene with pointer and key events, a frame after each.
 */
public final class Ui {
    private Ui() {
    }

    public static void start(String loader) {
        try {
            start(loader, Files.createTempDirectory("arctools-test"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts with a data directory the test has filled beforehand. */
    public static void start(String loader, Path data) {
        try {
            HostExample.start(loader, data.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        frames(2);
    }

    /** A touchable table named "panel" at (200, 200), 300 by 200, on the scene root. */
    public static Table panel() {
        Table panel = new Table();
        panel.name = "panel";
        panel.touchable = Touchable.enabled;
        panel.setBounds(200, 200, 300, 200);
        Core.scene.root.addChild(panel);
        return panel;
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) HostExample.frame(1f / 60f);
    }

    public static <T extends Element> T find(String name) {
        return Core.scene.root.find(name);
    }

    /** The first label or text button, in tree order, showing exactly this text. */
    public static Element text(String text) {
        Element[] found = {null};
        Core.scene.root.forEach(e -> {
            if (found[0] == null && e.visible && (e instanceof Label l && text.contentEquals(l.getText())
                    || e instanceof TextButton b && text.contentEquals(b.getText()))) found[0] = e;
        });
        return found[0];
    }

    /** The first descendant of the group, in tree order, that passes the test, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Element> T first(Group in, Boolf<Element> test) {
        Element[] found = {null};
        in.forEach(e -> {
            if (found[0] == null && test.get(e)) found[0] = e;
        });
        return (T) found[0];
    }

    /** The last shown window with this title, or null. */
    public static Window window(String title) {
        Window found = null;
        for (Window w : Window.all) if (w.isShown() && title.contentEquals(w.title.getText())) found = w;
        return found;
    }

    /** Clicks the text field, selects all its text and types the new text over it. */
    public static void fill(Element field, String text) {
        click(field);
        keys(KeyCode.controlLeft, KeyCode.a);
        type(text);
    }

    public static Vec2 center(Element e) {
        return e.localToStageCoordinates(new Vec2(e.getWidth() / 2f, e.getHeight() / 2f));
    }

    public static void click(Element e) {
        Vec2 at = center(e);
        click(at.x, at.y, KeyCode.mouseLeft);
    }

    public static void click(float x, float y, KeyCode button) {
        Core.input.pointerMoved(x, y);
        Core.input.pointerDown(x, y, button);
        Core.input.pointerUp(x, y, button);
        frames(1);
    }

    public static void drag(Element e, float dx, float dy) {
        Vec2 at = center(e);
        drag(at.x, at.y, dx, dy);
    }

    /** Drags with the left button from a stage point (e.g. a window edge) by dx, dy. */
    public static void drag(float x, float y, float dx, float dy) {
        Core.input.pointerDown(x, y, KeyCode.mouseLeft);
        Core.input.pointerDragged(x + dx / 2f, y + dy / 2f);
        Core.input.pointerDragged(x + dx, y + dy);
        Core.input.pointerUp(x + dx, y + dy, KeyCode.mouseLeft);
        frames(1);
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) Core.input.type(c);
        frames(1);
    }

    /** Presses the keys in order and releases them in reverse, as a shortcut is typed. */
    public static void keys(KeyCode... keys) {
        for (KeyCode key : keys) Core.input.press(key);
        for (int i = keys.length - 1; i >= 0; i--) Core.input.release(keys[i]);
        frames(1);
    }
}
