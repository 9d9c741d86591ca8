// Stand-in for Anuke's Arc UI framework (not served by Maven Central): button, written from how ArcTools calls it.
package arc.scene.ui;

import arc.func.Boolp;
import arc.input.KeyCode;
import arc.scene.event.ChangeListener.ChangeEvent;
import arc.scene.event.ClickListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.ui.layout.Table;

/**
 * A table that is clicked. A click fires a ChangeEvent; a button whose style has a checked
 * drawable (a toggle) also flips its checked state first. A disabled button swallows presses.
 */
public class Button extends Table {
    protected ButtonStyle style;
    protected boolean isChecked, isDisabled, programmaticChangeEvents = true;
    protected final ClickListener clickListener;
    private Boolp disabledProvider;

    public Button(ButtonStyle style) {
        touchable = Touchable.enabled;
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (isDisabled()) event.cancel();
                return false;
            }
        });
        addListener(clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isDisabled()) return;
                // Only a style with a checked drawable makes a click flip the checked state here,
                // while Arc's Button flips it on every click of an enabled button and fires the
                // change through setChecked.
                if (toggles()) setChecked(!isChecked, true);
                else fireChange();
            }
        });
        setStyle(style);
    }

    /** Whether a click flips the checked state. */
    protected boolean toggles() {
        return style.checked != null;
    }

    /** Fires a ChangeEvent; returns whether a listener cancelled it. */
    protected boolean fireChange() {
        return fire(new ChangeEvent());
    }

    public void setChecked(boolean checked) {
        setChecked(checked, programmaticChangeEvents);
    }

    /**
     * No button group is consulted in this stub, unlike Arc, where a group the button belongs to
     * can refuse the new checked state before anything changes.
     */
    protected void setChecked(boolean checked, boolean fireEvent) {
        if (isChecked == checked) return;
        isChecked = checked;
        if (fireEvent && fireChange()) isChecked = !checked;
    }

    public void toggle() {
        setChecked(!isChecked);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isPressed() {
        return clickListener.isPressed();
    }

    public boolean isOver() {
        return clickListener.isOver();
    }

    /** Whether setChecked fires a ChangeEvent. */
    public void setProgrammaticChangeEvents(boolean programmaticChangeEvents) {
        this.programmaticChangeEvents = programmaticChangeEvents;
    }

    public boolean isDisabled() {
        if (disabledProvider != null) isDisabled = disabledProvider.get();
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        disabledProvider = null;
        isDisabled = disabled;
    }

    /** The disabled state follows the provider. */
    public void setDisabled(Boolp disabled) {
        disabledProvider = disabled;
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
        setBackground(currentBackground());
        invalidateHierarchy();
    }

    public ButtonStyle getStyle() {
        return style;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setBackground(currentBackground());
    }

    protected Drawable currentBackground() {
        if (isDisabled() && style.disabled != null) return style.disabled;
        if (isPressed() && style.down != null) return style.down;
        if (isChecked && style.checked != null) return style.checked;
        if (isOver() && style.over != null) return style.over;
        return style.up;
    }

    @Override
    public float getPrefWidth() {
        float width = super.getPrefWidth();
        for (Drawable d : new Drawable[]{style.up, style.down, style.checked}) if (d != null) width = Math.max(width, d.getMinWidth());
        return width;
    }

    @Override
    public float getPrefHeight() {
        float height = super.getPrefHeight();
        for (Drawable d : new Drawable[]{style.up, style.down, style.checked}) if (d != null) height = Math.max(height, d.getMinHeight());
        return height;
    }

    public static class ButtonStyle {
        public Drawable up, down, over, checked, disabled;

        public ButtonStyle() {
        }

        public ButtonStyle(ButtonStyle s) {
            up = s.up;
            down = s.down;
            over = s.over;
            checked = s.checked;
            disabled = s.disabled;
        }
    }
}
