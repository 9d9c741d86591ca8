// Stand-in for the maker's runtime library com.github.renvevik.arc (not served by Maven Central): the shared UI styles, written from how ArcTools reads them.
package com.github.renvevik.arc.ui;

import arc.graphics.Color;
import arc.graphics.Texture;
import arc.graphics.g2d.Font;
import arc.graphics.g2d.TextureRegion;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.Button.ButtonStyle;
import arc.scene.ui.CheckBox.CheckBoxStyle;
import arc.scene.ui.Dialog.DialogStyle;
import arc.scene.ui.ImageButton.ImageButtonStyle;
import arc.scene.ui.Label.LabelStyle;
import arc.scene.ui.ScrollPane.ScrollPaneStyle;
import arc.scene.ui.Slider.SliderStyle;
import arc.scene.ui.TextButton.TextButtonStyle;
import arc.scene.ui.TextField.TextFieldStyle;

/** Plain tinted drawables (padding and minimum size only) and the default widget styles built from them. */
public final class ArcStyles {
    private static final Font font = new Font();

    public static Color accent = Color.valueOf("ffd37f"), error = Color.valueOf("e55454");
    public static Drawable white = new TextureRegionDrawable(new TextureRegion(new Texture(1, 1))),
            panel = tinted("252525f0", 4f, 8f),
            translucentPanel = tinted("00000099", 4f, 8f),
            overlay = tinted("000000b0", 2f, 4f),
            selection = tinted("ffd37f55", 0f, 0f);
    public static LabelStyle label = new LabelStyle(font, Color.white);
    public static ButtonStyle button = new ButtonStyle();
    public static TextButtonStyle textButton = new TextButtonStyle(), toggleTextButton, toolTextButton = new TextButtonStyle();
    public static ImageButtonStyle toolImageButton = new ImageButtonStyle();
    public static CheckBoxStyle checkBox = new CheckBoxStyle();
    public static SliderStyle slider = new SliderStyle();
    public static ScrollPaneStyle scrollPane = new ScrollPaneStyle();
    public static DialogStyle dialog = new DialogStyle();
    public static TextFieldStyle textField = new TextFieldStyle();

    static {
        button.up = tinted("454545", 6f, 12f);
        button.over = tinted("5a5a5a", 6f, 12f);
        button.down = tinted("8a7040", 6f, 12f);
        button.disabled = tinted("2a2a2a", 6f, 12f);
        textButton.up = button.up;
        textButton.over = button.over;
        textButton.down = button.down;
        textButton.disabled = button.disabled;
        textButton.font = toolTextButton.font = checkBox.font = font;
        textButton.fontColor = toolTextButton.fontColor = checkBox.fontColor = Color.white;
        textButton.disabledFontColor = toolTextButton.disabledFontColor = checkBox.disabledFontColor = Color.gray;
        toggleTextButton = new TextButtonStyle(textButton);
        toggleTextButton.checked = selection;
        toolTextButton.over = toolImageButton.over = tinted("ffffff22", 0f, 0f);
        toolTextButton.down = toolImageButton.down = tinted("ffd37f88", 0f, 0f);
        toolImageButton.imageUpColor = Color.white;
        checkBox.checkboxOn = tinted("ffd37f", 0f, 24f);
        checkBox.checkboxOff = tinted("454545", 0f, 24f);
        slider.background = tinted("454545", 0f, 6f);
        slider.knob = tinted("ffffff", 0f, 16f);
        scrollPane.vScrollKnob = scrollPane.hScrollKnob = tinted("ffffff66", 0f, 6f);
        dialog.background = panel;
        dialog.titleFont = font;
        textField.font = font;
        textField.background = tinted("1a1a1a", 6f, 0f);
    }

    private ArcStyles() {
    }

    /** White tinted with the hex color, with the same padding on each side and a square minimum size. */
    private static Drawable tinted(String hex, float padding, float minSize) {
        TextureRegionDrawable drawable = ((TextureRegionDrawable) white).tint(Color.valueOf(hex));
        drawable.setPadding(padding, padding, padding, padding);
        drawable.setMinWidth(minSize);
        drawable.setMinHeight(minSize);
        return drawable;
    }
}
