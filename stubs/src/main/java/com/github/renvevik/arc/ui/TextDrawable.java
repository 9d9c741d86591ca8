// Stand-in for the maker's runtime library com.github.renvevik.arc (not served by Maven Central): a drawable made of text, written from how ArcTools uses it.
package com.github.renvevik.arc.ui;

import arc.graphics.g2d.Font;
import arc.scene.style.BaseDrawable;
import arc.util.Align;

/** Draws a text at the given size (its line height), centered in the box; the minimum size is the text's size. */
public class TextDrawable extends BaseDrawable {
    private final String text;
    private final float size;

    public TextDrawable(String text, float size) {
        this.text = text;
        this.size = size;
        Font font = ArcStyles.label.font;
        setMinWidth(text.length() * font.advance() * size / font.getLineHeight());
        setMinHeight(size);
    }

    @Override
    public void draw(float x, float y, float width, float height) {
        ArcStyles.label.font.draw(text, x + width / 2f, y + height / 2f + size / 2f, Align.center);
    }
}
