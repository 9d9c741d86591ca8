// Stand-in for Anuke's Arc UI framework (not served by Maven Central): click listener, written from how ArcTools calls it.
package arc.scene.event;

import arc.input.KeyCode;
import arc.scene.Element;

/**
 * Tracks a left-button press on its element; a release over the element (or within a small square
 * around the press) counts as a click. Clicks closer together than the tap interval raise the tap count.
 */
public class ClickListener extends InputListener {
    private static final float tapSquareSize = 14f;
    private float tapCountInterval = 0.4f, downX, downY;
    private int pressedPointer = -1, tapCount;
    private boolean pressed, over, inTapSquare;
    private long lastTapTime;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
        if (pressed || button != KeyCode.mouseLeft) return false;
        pressed = inTapSquare = true;
        pressedPointer = pointer;
        downX = x;
        downY = y;
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (pointer != pressedPointer) return;
        if (Math.abs(x - downX) > tapSquareSize || Math.abs(y - downY) > tapSquareSize) inTapSquare = false;
        pressed = isOver(event.listenerActor, x, y);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
        if (pointer != pressedPointer) return;
        if (isOver(event.listenerActor, x, y)) {
            long time = System.nanoTime();
            if (time - lastTapTime > (long) (tapCountInterval * 1e9)) tapCount = 0;
            tapCount++;
            lastTapTime = time;
            clicked(event, x, y);
        }
        pressed = false;
        pressedPointer = -1;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
        if (pointer == -1) over = true;
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
        if (pointer == -1 && (toActor == null || !toActor.isDescendantOf(event.listenerActor))) over = false;
    }

    public void clicked(InputEvent event, float x, float y) {
    }

    /** Whether local (x, y) lies on the element (or a descendant), or still near the press. */
    public boolean isOver(Element element, float x, float y) {
        Element hit = element.hit(x, y, true);
        return hit != null && hit.isDescendantOf(element) || inTapSquare && Math.abs(x - downX) <= tapSquareSize && Math.abs(y - downY) <= tapSquareSize;
    }

    public boolean isOver() {
        return over || pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public int getTapCount() {
        return tapCount;
    }

    public void setTapCount(int tapCount) {
        this.tapCount = tapCount;
    }

    public void setTapCountInterval(float seconds) {
        tapCountInterval = seconds;
    }
}
