/*
 * A Label that lays out its text with markup ignored, both in its own layout and when measuring
 * its preferred size. Markup sequences are therefore displayed as plain text.
 */
package com.github.renvevik.arctools.ui;

import arc.func.Prov;
import arc.scene.ui.Label;

public class NoMarkupLabel extends Label {
    public NoMarkupLabel(Prov<CharSequence> text) {
        super(text);
        layout.ignoreMarkup = true;
    }

    public NoMarkupLabel(CharSequence text) {
        super(text);
        layout.ignoreMarkup = true;
    }

    public NoMarkupLabel(CharSequence text, LabelStyle style) {
        super(text, style);
        layout.ignoreMarkup = true;
    }

    /**
     * Starts with no text, only a font scale.
     */
    public NoMarkupLabel(float fontScaleX) {
        super((CharSequence) null);
        layout.ignoreMarkup = true;
        setFontScale(fontScaleX);
    }

    @Override
    public float getPrefWidth() {
        // The measuring layout's flag is saved and restored in finally, so the change stays inside
        // this call even if measuring throws.
        boolean original = prefSizeLayout.ignoreMarkup;
        try {
            prefSizeLayout.ignoreMarkup = true;
            return super.getPrefWidth();
        } finally {
            prefSizeLayout.ignoreMarkup = original;
        }
    }

    @Override
    public float getPrefHeight() {
        boolean original = prefSizeLayout.ignoreMarkup;
        try {
            prefSizeLayout.ignoreMarkup = true;
            return super.getPrefHeight();
        } finally {
            prefSizeLayout.ignoreMarkup = original;
        }
    }
}
