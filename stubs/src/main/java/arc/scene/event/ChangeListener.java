// Stand-in for Anuke's Arc UI framework (not served by Maven Central): change listener, written from how ArcTools calls it.
package arc.scene.event;

import arc.scene.Element;

/** Widgets fire a ChangeEvent when their value changes; cancelling it asks them to undo the change. */
public abstract class ChangeListener implements EventListener {
    @Override
    public boolean handle(SceneEvent event) {
        if (!(event instanceof ChangeEvent change)) return false;
        changed(change, event.targetActor);
        return false;
    }

    public abstract void changed(ChangeEvent event, Element element);

    public static class ChangeEvent extends SceneEvent {
    }
}
