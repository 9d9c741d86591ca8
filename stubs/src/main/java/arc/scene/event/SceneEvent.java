// Stand-in for Anuke's Arc UI framework (not served by Maven Central): scene event, written from how ArcTools calls it.
package arc.scene.event;

import arc.scene.Element;
import arc.util.pooling.Pool;

public class SceneEvent implements Pool.Poolable {
    /** The element the event was fired on, and the one whose listeners are running. */
    public Element targetActor, listenerActor;
    public boolean capture, bubbles = true, handled, stopped, cancelled;

    public void handle() {
        handled = true;
    }

    /** Stops propagation. */
    public void stop() {
        stopped = true;
    }

    /** Stops propagation and marks the event handled and cancelled. */
    public void cancel() {
        cancelled = stopped = handled = true;
    }

    @Override
    public void reset() {
        targetActor = listenerActor = null;
        capture = handled = stopped = cancelled = false;
        bubbles = true;
    }
}
