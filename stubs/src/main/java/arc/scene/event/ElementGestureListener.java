// Stand-in for Anuke's Arc UI framework (not served by Maven Central): gesture listener, written from how ArcTools calls it.
package arc.scene.event;

import arc.input.KeyCode;
import arc.math.geom.Vec2;

/**
 * Turns a press and release into gestures: fling (velocity in units per second) when the pointer
 * moved far enough and was released within a second.
 */
public class ElementGestureListener implements EventListener {
    private static final float tapSquareSize = 20f;
    private float downX, downY;
    private long downTime;
    private int pointer = -1;

    @Override
    public boolean handle(SceneEvent e) {
        if (!(e instanceof InputEvent event)) return false;
        switch (event.type) {
            case touchDown -> {
                if (pointer != -1) return false;
                pointer = event.pointer;
                downX = event.stageX;
                downY = event.stageY;
                downTime = System.nanoTime();
                Vec2 local = event.toCoordinates(event.listenerActor, new Vec2());
                touchDown(event, local.x, local.y, event.pointer, event.keyCode);
                return true;
            }
            case touchDragged -> {
                return event.pointer == pointer;
            }
            case touchUp -> {
                if (event.pointer != pointer) return false;
                pointer = -1;
                Vec2 local = event.toCoordinates(event.listenerActor, new Vec2());
                touchUp(event, local.x, local.y, event.pointer, event.keyCode);
                float seconds = Math.max((System.nanoTime() - downTime) / 1e9f, 0.001f);
                float dx = event.stageX - downX, dy = event.stageY - downY;
                if ((Math.abs(dx) > tapSquareSize || Math.abs(dy) > tapSquareSize) && seconds < 1f) {
                    fling(event, dx / seconds, dy / seconds, event.keyCode);
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    public void touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
    }

    public void fling(InputEvent event, float velocityX, float velocityY, KeyCode button) {
    }
}
