// Stand-in for Anuke's Arc UI framework (not served by Maven Central): tooltip, written from how ArcTools calls it.
package arc.scene.ui;

import arc.func.Cons;
import arc.input.KeyCode;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.ui.layout.Table;

/** Listener that shows its table next to the pointer while the pointer is over the element it is added to. */
public class Tooltip extends InputListener {
    private static final float offset = 15f;
    private final Table container = new Table();

    public Tooltip(Cons<Table> contents) {
        contents.get(container);
        container.touchable = Touchable.disabled;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
        if (pointer != -1 || fromActor != null && fromActor.isDescendantOf(event.listenerActor)) return;
        Scene scene = event.listenerActor.getScene();
        if (scene == null) return;
        scene.add(container);
        container.pack();
        follow(event);
    }

    @Override
    public boolean mouseMoved(InputEvent event, float x, float y) {
        if (container.getScene() != null) follow(event);
        return false;
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
        if (toActor == null || !toActor.isDescendantOf(event.listenerActor)) container.remove();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
        container.remove();
        return false;
    }

    /** Places the table below and right of the pointer, inside the scene, on top of the rest. */
    private void follow(InputEvent event) {
        container.setPosition(event.stageX + offset, event.stageY - offset - container.getHeight());
        container.keepInStage();
        container.toFront();
    }
}
