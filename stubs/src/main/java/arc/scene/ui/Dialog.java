// Stand-in for Anuke's Arc UI framework (not served by Maven Central): dialog, written from how ArcTools calls it.
package arc.scene.ui;

import arc.Core;
import arc.graphics.Color;
import arc.graphics.g2d.Font;
import arc.input.KeyCode;
import arc.scene.Action;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.ui.layout.Table;

/**
 * A table with a title row, a content table and a button row, shown centered in a scene. It takes
 * the keyboard focus while shown and gives it back when hidden; a modal dialog also takes every
 * press outside it.
 */
public class Dialog extends Table {
    public final Table titleTable = new Table(), cont = new Table(), buttons = new Table();
    public final Label title;
    protected DialogStyle style;
    protected boolean modal = true;
    private Element previousKeyboardFocus;

    public Dialog(String titleText, DialogStyle style) {
        touchable = Touchable.enabled;
        title = new Label(titleText, new Label.LabelStyle(style.titleFont, style.titleFontColor));
        title.setEllipsis(true);
        titleTable.add(title).growX().minWidth(0);
        add(titleTable).growX().row();
        add(cont).grow().row();
        add(buttons).growX();
        setStyle(style);
    }

    public void setStyle(DialogStyle style) {
        this.style = style;
        background(style.background);
        title.getStyle().font = style.titleFont;
        title.getStyle().fontColor = style.titleFontColor;
        invalidateHierarchy();
    }

    public DialogStyle getStyle() {
        return style;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    @Override
    public Element hit(float x, float y, boolean touchable) {
        Element hit = super.hit(x, y, touchable);
        return hit == null && modal && (!touchable || this.touchable == Touchable.enabled) ? this : hit;
    }

    /** Adds the dialog to the scene, packed and centered, with the keyboard focus; runs the action if given. */
    public Dialog show(Scene scene, Action action) {
        previousKeyboardFocus = scene.getKeyboardFocus();
        scene.add(this);
        pack();
        setPosition(Math.round((scene.getWidth() - getWidth()) / 2f), Math.round((scene.getHeight() - getHeight()) / 2f));
        scene.setKeyboardFocus(this);
        if (action != null) addAction(action);
        return this;
    }

    public Dialog show() {
        return show(Core.scene, null);
    }

    public void hide() {
        Scene scene = getScene();
        if (scene == null) return;
        remove();
        if (previousKeyboardFocus != null && previousKeyboardFocus.getScene() == scene && scene.getKeyboardFocus() == null) {
            scene.setKeyboardFocus(previousKeyboardFocus);
        }
        previousKeyboardFocus = null;
    }

    /** Escape or the back key hides the dialog. */
    public void closeOnBack() {
        keyDown(key -> {
            if (key == KeyCode.escape || key == KeyCode.back) hide();
        });
    }

    public static class DialogStyle {
        public Drawable background;
        public Font titleFont;
        public Color titleFontColor = Color.white;
    }
}
