// Stand-in for Anuke's Arc UI framework (not served by Maven Central): slider, written from how ArcTools calls it.
package arc.scene.ui;

import arc.func.Floatc;
import arc.input.KeyCode;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import com.github.renvevik.arc.ui.ArcStyles;

/** A progress bar whose value follows the pointer while it is pressed on the bar. */
public class Slider extends ProgressBar {
    private int draggingPointer = -1;

    public Slider(float min, float max, float stepSize, boolean vertical) {
        this(min, max, stepSize, vertical, ArcStyles.slider);
    }

    public Slider(float min, float max, float stepSize, boolean vertical, SliderStyle style) {
        super(min, max, stepSize, vertical, style);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (draggingPointer != -1) return false;
                draggingPointer = pointer;
                valueAt(x, y);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer == draggingPointer) valueAt(x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (pointer == draggingPointer) draggingPointer = -1;
            }
        });
    }

    /** Runs with the new value on every change. */
    public void moved(Floatc listener) {
        changed(() -> listener.get(getValue()));
    }

    public static class SliderStyle extends ProgressBarStyle {
    }
}
