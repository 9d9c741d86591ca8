// Stand-in for Anuke's Arc UI framework (not served by Maven Central): input event, written from how ArcTools calls it.
package arc.scene.event;

import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;

public class InputEvent extends SceneEvent {
    public InputEventType type;
    public float stageX, stageY, amountX, amountY;
    public int pointer;
    /** The key, or the mouse button for touch events. */
    public KeyCode keyCode;
    public char character;
    /** For enter/exit: the element the pointer came from / goes to. */
    public Element relatedActor;

    /** The event's stage position in the element's local coordinates. */
    public Vec2 toCoordinates(Element element, Vec2 out) {
        return element.stageToLocalCoordinates(out.set(stageX, stageY));
    }

    @Override
    public void reset() {
        super.reset();
        type = null;
        keyCode = null;
        relatedActor = null;
    }

    public enum InputEventType {
        touchDown, touchUp, touchDragged, mouseMoved, enter, exit, scrolled, keyDown, keyUp, keyTyped
    }
}
