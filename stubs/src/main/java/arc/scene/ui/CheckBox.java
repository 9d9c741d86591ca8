// Stand-in for Anuke's Arc UI framework (not served by Maven Central): check box, written from how ArcTools calls it.
package arc.scene.ui;

import arc.scene.style.Drawable;
import arc.util.Align;
import com.github.renvevik.arc.ui.ArcStyles;

/** A box image followed by the label; every click toggles it. */
public class CheckBox extends TextButton {
    private final Image image = new Image();

    public CheckBox(String text) {
        this(text, ArcStyles.checkBox);
    }

    public CheckBox(String text, CheckBoxStyle style) {
        super(text, style);
        Label label = getLabel();
        clearChildren();
        label.setWrap(false);
        label.setAlignment(Align.left);
        add(image);
        add(label).padLeft(label.getText().length() == 0 ? 0f : 5f);
        act(0f);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    protected boolean toggles() {
        return true;
    }

    @Override
    public CheckBoxStyle getStyle() {
        return (CheckBoxStyle) style;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        image.setDrawable(isChecked ? getStyle().checkboxOn : getStyle().checkboxOff);
    }

    public static class CheckBoxStyle extends TextButtonStyle {
        public Drawable checkboxOn, checkboxOff;
    }
}
