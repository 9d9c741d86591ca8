// Stand-in for Anuke's Arc UI framework (not served by Maven Central): button with an image, written from how ArcTools calls it.
package arc.scene.ui;

import arc.graphics.Color;
import arc.scene.style.Drawable;
import arc.scene.ui.layout.Cell;

/** The button keeps its own copy of the style, with imageUp set to the given icon. */
public class ImageButton extends Button {
    private final Image image = new Image();

    public ImageButton(Drawable icon, ImageButtonStyle style) {
        super(new ImageButtonStyle(style));
        getStyle().imageUp = icon;
        image.setScaling(Image.Scaling.fit);
        add(image);
        updateImage();
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public ImageButtonStyle getStyle() {
        return (ImageButtonStyle) style;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateImage();
    }

    /** Picks the image and its color for the current state. */
    protected void updateImage() {
        ImageButtonStyle s = getStyle();
        boolean down = isPressed(), over = isOver();
        // This stub never picks imageDisabled or imageDisabledColor, so a disabled button shows
        // its up, down, checked or over image, unlike Arc, which tries the disabled image and
        // color first.
        Drawable drawable = down && s.imageDown != null ? s.imageDown
                : isChecked && s.imageChecked != null ? s.imageChecked
                : over && s.imageOver != null ? s.imageOver : s.imageUp;
        Color color = down && s.imageDownColor != null ? s.imageDownColor
                : isChecked && s.imageCheckedColor != null ? s.imageCheckedColor
                : over && s.imageOverColor != null ? s.imageOverColor : s.imageUpColor;
        image.setDrawable(drawable);
        if (color != null) image.setColor(color);
    }

    public Image getImage() {
        return image;
    }

    public Cell<Image> getImageCell() {
        return getCell(image);
    }

    public static class ImageButtonStyle extends ButtonStyle {
        public Drawable imageUp, imageDown, imageOver, imageChecked, imageDisabled;
        public Color imageUpColor, imageDownColor, imageOverColor, imageCheckedColor, imageDisabledColor;

        public ImageButtonStyle() {
        }

        public ImageButtonStyle(ImageButtonStyle s) {
            super(s);
            imageUp = s.imageUp;
            imageDown = s.imageDown;
            imageOver = s.imageOver;
            imageChecked = s.imageChecked;
            imageUpColor = s.imageUpColor;
            imageDownColor = s.imageDownColor;
            imageOverColor = s.imageOverColor;
            imageCheckedColor = s.imageCheckedColor;
            imageDisabled = s.imageDisabled;
            imageDisabledColor = s.imageDisabledColor;
        }
    }
}
