/*
 * A small movable window for choosing a color in HSV with alpha. show() rebuilds its content each
 * time from the given color: a saturation-value square, hue and alpha sliders over drawn
 * gradients, and a hex field. Each of these writes into hue, saturation, value and alpha, and
 * updateColor recomputes current from them. Typing in the hex field parses back into those fields
 * and moves the sliders. OK passes current to the consumer while Cancel only hides, and get()
 * reuses one picker per owner scene.
 */
package com.github.renvevik.arctools.ui;

import arc.Core;
import arc.func.Cons;
import arc.graphics.Color;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Fill;
import arc.graphics.g2d.Lines;
import arc.input.KeyCode;
import arc.math.Mathf;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.ui.Image;
import arc.scene.ui.Slider;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Stack;
import arc.scene.ui.layout.Table;
import arc.util.Align;

import com.github.renvevik.arc.ui.ArcStyles;

public final class ColorPicker extends Window {
    private static final float fieldWidth = 150;

    /**
     * The working color. The consumer receives this same instance on OK.
     */
    private final Color current = new Color();
    private float hue, saturation, value, alpha;
    private TextField hexField;
    private Slider hueSlider, alphaSlider;
    // Set while the hex field moves the sliders, so their listeners leave the typed text alone.
    private boolean syncingSliders;

    public ColorPicker(Scene owner) {
        super(owner, "Pick color", 190, 250, false, false);
        setModal(false);
        setMovable(true);
        closeOnBack();
    }

    public static ColorPicker get(Scene owner) {
        // Returns the first ColorPicker in Window.all whose owner is this scene, otherwise a new
        // one.
        for (Window window : Window.all) {
            if (window instanceof ColorPicker picker && picker.owner == owner) return picker;
        }
        return new ColorPicker(owner);
    }

    public void show(Color color, Cons<Color> consumer) {
        current.set(color);
        float[] hsv = current.toHsv(new float[3]);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        alpha = current.a;

        // Content is rebuilt on every show, so the sliders, field and OK consumer all match this
        // call.
        cont.clearChildren();
        buttons.clearChildren();

        Table picker = new Table();
        Element saturationValue = new Element() {
            @Override public void draw() {
                float white = new Color().fromHsv(hue, 0, 1).a(parentAlpha).toFloatBits();
                float full = new Color().fromHsv(hue, 1, 1).a(parentAlpha).toFloatBits();
                float black = new Color(0, 0, 0, parentAlpha).toFloatBits();
                // The bottom edge is black, the top left white and the top right the pure hue, so
                // x reads as saturation and y as value.
                Fill.quad(x, y, black, x + width, y, black, x + width, y + height, full, x, y + height, white);
                Draw.color(new Color().fromHsv(hue, saturation, value).inv(), parentAlpha);
                Lines.stroke(2);
                Lines.circle(x + saturation * width, y + value * height, 5);
                Draw.color();
            }
        };
        saturationValue.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                apply(x, y);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                apply(x, y);
            }

            private void apply(float x, float y) {
                // The touch position becomes a 0..1 fraction; for example, x = 50 on a 100-wide
                // square gives saturation 0.5. The max of 1 avoids dividing by zero before layout.
                saturation = Mathf.clamp(x / Math.max(1, saturationValue.getWidth()));
                value = Mathf.clamp(y / Math.max(1, saturationValue.getHeight()));
                updateColor(true);
            }
        });
        picker.add(saturationValue).growX().height(100).padBottom(6).colspan(2).row();
        picker.defaults().growX().height(24);
        picker.add(new ColorSample()).size(42);
        hueSlider = new Slider(0, 360, 0.3f, false, ArcStyles.slider);
        hueSlider.setValue(hue);
        hueSlider.moved(v -> {
            // Ignored while the hex field sets the slider, because otherwise the text being typed
            // would be rewritten.
            if (syncingSliders) return;
            hue = v;
            updateColor(true);
        });
        picker.add(new Stack(new HueStrip(), hueSlider)).row();
        hexField = new TextField(current.toString());
        hexField.changed(() -> {
            try {
                // Whitespace and any '#' are stripped first. On a parse failure the field is
                // tinted with ArcStyles.error and current keeps its old value.
                current.set(Color.valueOf(hexField.getText().trim().replace("#", "")));
                float[] parsed = current.toHsv(new float[3]);
                hue = parsed[0];
                saturation = parsed[1];
                value = parsed[2];
                alpha = current.a;
                syncingSliders = true;
                hueSlider.setValue(hue);
                if (alphaSlider != null) alphaSlider.setValue(alpha);
                syncingSliders = false;
                hexField.setColor(Color.white);
            } catch (RuntimeException ignored) {
                hexField.setColor(ArcStyles.error);
            }
        });
        picker.add(hexField).size(fieldWidth, 40);
        alphaSlider = new Slider(0, 1, 0.001f, false, ArcStyles.slider);
        alphaSlider.setValue(alpha);
        alphaSlider.moved(v -> {
            if (syncingSliders) return;
            alpha = v;
            updateColor(true);
        });
        picker.add(new Stack(new AlphaStrip(), alphaSlider)).growX().row();
        cont.add(picker).grow();
        buttons.defaults().size(fieldWidth, 32);
        buttons.button("Cancel", Icons.cancel, ArcStyles.toolTextButton, this::hide);
        buttons.button("OK", Icons.ok, ArcStyles.toolTextButton, () -> {
            consumer.get(current);
            hide();
        });

        show(owner);
        pack();
        // The window is placed with its top-left corner at the mouse.
        setPosition(MousePosition.mouseX(owner, getWidth()), MousePosition.mouseY(owner, getHeight()), Align.topLeft);
    }

    private void updateColor(boolean updateField) {
        // Clamped so values from any source stay in range: hue 0..360, the others 0..1.
        hue = Mathf.clamp(hue, 0, 360);
        saturation = Mathf.clamp(saturation);
        value = Mathf.clamp(value);
        current.fromHsv(hue, saturation, value).a(alpha);
        if (updateField && hexField != null) {
            hexField.setText(current.toString());
            hexField.setColor(Color.white);
        }
    }

    /**
     * A checkerboard under the circle makes the alpha of current visible.
     */
    private final class ColorSample extends Element {
        @Override public void draw() {
            drawChecker(this, parentAlpha);
            Draw.color(current, parentAlpha * current.a);
            Fill.circle(x + width / 2, y + height / 2, width / 2);
            Draw.color();
        }
    }

    private final class AlphaStrip extends Image {
        @Override public void draw() {
            drawChecker(this, parentAlpha);
            float left = new Color(current).a(0).toFloatBits();
            float right = new Color(current).a(parentAlpha).toFloatBits();
            // Fades from the current color fully transparent on the left to opaque on the right.
            Fill.quad(x, y, left, x + width, y, right, x + width, y + height, right, x, y + height, left);
        }
    }

    private static final class HueStrip extends Element {
        private final Color left = new Color(), right = new Color();

        @Override public void draw() {
            // The hue range is drawn as 24 gradient segments of 15 degrees each. left and right
            // are reused to avoid allocating every frame.
            int parts = 24;
            for (int i = 0; i < parts; i++) {
                float x1 = x + width * i / parts, x2 = x + width * (i + 1) / parts;
                float first = left.fromHsv(360f * i / parts, 1, 1).a(parentAlpha).toFloatBits();
                float second = right.fromHsv(360f * (i + 1) / parts, 1, 1).a(parentAlpha).toFloatBits();
                Fill.quad(x1, y, first, x2, y, second, x2, y + height, second, x1, y + height, first);
            }
        }
    }

    private static void drawChecker(Element element, float parentAlpha) {
        float size = 6;
        // Draws 6-unit squares in alternating grays, with edge squares cut to fit; a 44-wide
        // element gets 8 columns, the last one 2 wide.
        for (int ix = 0; ix < Math.ceil(element.getWidth() / size); ix++) {
            for (int iy = 0; iy < Math.ceil(element.getHeight() / size); iy++) {
                Draw.color(((ix + iy) & 1) == 0 ? Color.lightGray : Color.darkGray, parentAlpha);
                Fill.crect(element.x + ix * size, element.y + iy * size, Math.min(size, element.getWidth() - ix * size), Math.min(size, element.getHeight() - iy * size));
            }
        }
        Draw.color();
    }

    // Keeps the window's top-left corner inside the scene near the mouse.
    private static final class MousePosition {
        private static float mouseX(Scene scene, float width) {
            // x is clamped to 0..sceneWidth - width, or to 0 when the window is wider than the
            // scene. For example, a 190-wide window with the mouse at 750 in an 800-wide scene
            // lands at 610.
            return Mathf.clamp(Core.input.mouseX(), 0, Math.max(0, scene.getWidth() - width));
        }

        private static float mouseY(Scene scene, float height) {
            // The top edge is kept between the window height and the scene height, so the whole
            // window stays above the bottom of the scene.
            return Mathf.clamp(Core.input.mouseY(), height, scene.getHeight());
        }
    }
}
