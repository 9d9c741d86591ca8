// Stand-in for Anuke's Arc UI framework (not served by Maven Central): button with a label, written from how ArcTools calls it.
package arc.scene.ui;

import arc.graphics.Color;
import arc.graphics.g2d.Font;
import arc.scene.ui.layout.Cell;
import arc.util.Align;
import com.github.renvevik.arc.ui.ArcStyles;

public class TextButton extends Button {
    private final Label label;

    public TextButton(String text) {
        this(text, ArcStyles.textButton);
    }

    public TextButton(String text, TextButtonStyle style) {
        super(style);
        label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
        label.setAlignment(Align.center);
        label.setWrap(true);
        add(label).grow();
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setStyle(ButtonStyle style) {
        super.setStyle(style);
        if (label != null) label.getStyle().font = ((TextButtonStyle) style).font;
    }

    @Override
    public TextButtonStyle getStyle() {
        return (TextButtonStyle) style;
    }

    /** The label's font color follows the disabled state. */
    @Override
    public void act(float delta) {
        super.act(delta);
        TextButtonStyle s = getStyle();
        // Only the disabled state picks a color here, unlike Arc, which also uses the down, over
        // and checked font colors of its style.
        label.getStyle().fontColor = isDisabled() && s.disabledFontColor != null ? s.disabledFontColor : s.fontColor;
    }

    public Label getLabel() {
        return label;
    }

    public Cell<Label> getLabelCell() {
        return getCell(label);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    public static class TextButtonStyle extends ButtonStyle {
        public Font font;
        public Color fontColor, disabledFontColor;

        public TextButtonStyle() {
        }

        public TextButtonStyle(TextButtonStyle s) {
            super(s);
            font = s.font;
            fontColor = s.fontColor;
            disabledFontColor = s.disabledFontColor;
        }
    }
}
