/*
 * An Image that draws an outline rectangle of a chosen color and stroke width over its drawable,
 * with the outline faded by the parent's alpha.
 */
package com.github.renvevik.arctools.ui;

import arc.graphics.Color;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Lines;
import arc.scene.style.Drawable;
import arc.scene.ui.Image;

public class BorderImage extends Image {
    /**
     * Values are copied into this Color rather than replacing it, so border() keeps no reference
     * to the caller's Color.
     */
    private final Color borderColor = new Color(Color.white);
    private float borderWidth;

    public BorderImage(Drawable drawable, float borderWidth) {
        super(drawable);
        this.borderWidth = borderWidth;
    }

    public BorderImage border(Color color) {
        borderColor.set(color);
        return this;
    }

    public BorderImage borderWidth(float width) {
        borderWidth = width;
        return this;
    }

    @Override
    public void draw() {
        super.draw();

        // The previous stroke is restored and the draw color reset afterwards, so later drawing is
        // not affected by the border.
        float previousStroke = Lines.getStroke();

        Lines.stroke(borderWidth);
        Draw.color(borderColor, parentAlpha * borderColor.a);
        Lines.rect(x, y, width, height);

        Lines.stroke(previousStroke);
        Draw.color();
    }
}
