// Stand-in for Anuke's Arc UI framework (not served by Maven Central): input state, written from how ArcTools calls it.
// The driver methods (pointerDown ... type) are what a host or test calls: they record the state, then
// forward the event to Core.scene when one is set, with pointer index 0.
package arc;

import arc.input.KeyCode;

import java.util.EnumSet;

public class Input {
    private final EnumSet<KeyCode> pressed = EnumSet.noneOf(KeyCode.class);
    private int mouseX, mouseY;

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    /** KeyCode.anyKey is down while any key or mouse button is held. */
    public boolean keyDown(KeyCode key) {
        return key == KeyCode.anyKey ? !pressed.isEmpty() : pressed.contains(key);
    }

    public boolean ctrl() {
        return keyDown(KeyCode.controlLeft) || keyDown(KeyCode.controlRight);
    }

    public boolean shift() {
        return keyDown(KeyCode.shiftLeft) || keyDown(KeyCode.shiftRight);
    }

    public boolean alt() {
        return keyDown(KeyCode.altLeft) || keyDown(KeyCode.altRight);
    }

    public boolean pointerDown(float x, float y, KeyCode button) {
        moveTo(x, y);
        pressed.add(button);
        return Core.scene != null && Core.scene.touchDown(mouseX, mouseY, 0, button);
    }

    public boolean pointerDragged(float x, float y) {
        moveTo(x, y);
        return Core.scene != null && Core.scene.touchDragged(mouseX, mouseY, 0);
    }

    public boolean pointerUp(float x, float y, KeyCode button) {
        moveTo(x, y);
        pressed.remove(button);
        return Core.scene != null && Core.scene.touchUp(mouseX, mouseY, 0, button);
    }

    public boolean pointerMoved(float x, float y) {
        moveTo(x, y);
        return Core.scene != null && Core.scene.mouseMoved(mouseX, mouseY);
    }

    public boolean scroll(float amountX, float amountY) {
        return Core.scene != null && Core.scene.scrolled(amountX, amountY);
    }

    public boolean press(KeyCode key) {
        pressed.add(key);
        return Core.scene != null && Core.scene.keyDown(key);
    }

    public boolean release(KeyCode key) {
        pressed.remove(key);
        return Core.scene != null && Core.scene.keyUp(key);
    }

    public boolean type(char c) {
        return Core.scene != null && Core.scene.keyTyped(c);
    }

    private void moveTo(float x, float y) {
        mouseX = (int)x;
        mouseY = (int)y;
    }
}
