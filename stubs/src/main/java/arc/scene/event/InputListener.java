// Stand-in for Anuke's Arc UI framework (not served by Maven Central): input listener, written from how ArcTools calls it.
package arc.scene.event;

import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;

/** Splits input events into per-type callbacks with coordinates local to the listener's element. */
public class InputListener implements EventListener {
    @Override
    public boolean handle(SceneEvent e) {
        if (!(e instanceof InputEvent event)) return false;
        switch (event.type) {
            case keyDown: return keyDown(event, event.keyCode);
            case keyUp: return keyUp(event, event.keyCode);
            case keyTyped: return keyTyped(event, event.character);
            default:
        }
        Vec2 local = event.toCoordinates(event.listenerActor, new Vec2());
        switch (event.type) {
            // A touchDown that returns true is not registered for touch focus in this stub, unlike
            // Arc, where that listener then keeps receiving the pointer's later drag and up events
            // even when the pointer leaves the element.
            case touchDown: return touchDown(event, local.x, local.y, event.pointer, event.keyCode);
            case touchUp:
                touchUp(event, local.x, local.y, event.pointer, event.keyCode);
                return true;
            case touchDragged:
                touchDragged(event, local.x, local.y, event.pointer);
                return true;
            case mouseMoved: return mouseMoved(event, local.x, local.y);
            case scrolled: return scrolled(event, local.x, local.y, event.amountX, event.amountY);
            case enter:
                enter(event, local.x, local.y, event.pointer, event.relatedActor);
                return false;
            case exit:
                exit(event, local.x, local.y, event.pointer, event.relatedActor);
                return false;
            default: return false;
        }
    }

    public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
        return false;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
    }

    public void touchDragged(InputEvent event, float x, float y, int pointer) {
    }

    public boolean mouseMoved(InputEvent event, float x, float y) {
        return false;
    }

    public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
    }

    public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
    }

    public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
        return false;
    }

    public boolean keyDown(InputEvent event, KeyCode keycode) {
        return false;
    }

    public boolean keyUp(InputEvent event, KeyCode keycode) {
        return false;
    }

    public boolean keyTyped(InputEvent event, char character) {
        return false;
    }
}
