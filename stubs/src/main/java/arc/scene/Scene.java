// Stand-in for Anuke's Arc UI framework (not served by Maven Central): scene (stage) with input dispatch, written from how ArcTools calls it.
package arc.scene;

import arc.Core;
import arc.input.KeyCode;
import arc.scene.event.EventListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputEvent.InputEventType;
import arc.scene.ui.TextField;
import arc.struct.Seq;

/**
 * Stage coordinates equal screen coordinates (origin bottom-left, y up). The size is set by
 * resize(w, h); it also follows Core.graphics whenever that size changes.
 */
public class Scene {
    public final Group root = new Group();
    private float width, height;
    private int graphicsWidth = -1, graphicsHeight = -1;
    private Element keyboardFocus, scrollFocus, mouseOver;
    private float mouseX, mouseY;
    private long lastAct;
    private final Seq<TouchFocus> touchFocuses = new Seq<>();

    private static final class TouchFocus {
        EventListener listener;
        Element listenerActor, target;
        int pointer;
        KeyCode button;
    }

    public Scene() {
        root.setScene(this);
        syncSize();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        root.setBounds(0, 0, width, height);
    }

    private void syncSize() {
        if (Core.graphics == null) return;
        int w = Core.graphics.getWidth(), h = Core.graphics.getHeight();
        if (w == graphicsWidth && h == graphicsHeight) return;
        graphicsWidth = w;
        graphicsHeight = h;
        resize(w, h);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void add(Element element) {
        root.addChild(element);
    }

    /** Acts with the real time elapsed since the previous call (at most 0.1s). */
    public void act() {
        long now = System.nanoTime();
        float delta = lastAct == 0 ? 0f : Math.min((now - lastAct) / 1e9f, 0.1f);
        lastAct = now;
        act(delta);
    }

    public void act(float delta) {
        syncSize();
        root.act(delta);
    }

    public void draw() {
        syncSize();
        if (!root.visible) return;
        root.validate();
        root.draw();
    }

    public Element hit(float x, float y, boolean touchable) {
        return root.hit(x - root.x, y - root.y, touchable);
    }

    // ---- focus ----

    public Element getKeyboardFocus() {
        return keyboardFocus;
    }

    public void setKeyboardFocus(Element element) {
        keyboardFocus = element;
    }

    /** Whether a text field has keyboard focus. */
    public boolean hasField() {
        return keyboardFocus instanceof TextField;
    }

    public Element getScrollFocus() {
        return scrollFocus;
    }

    public void setScrollFocus(Element element) {
        scrollFocus = element;
    }

    /** Drops keyboard and scroll focus held by the element or one of its descendants. */
    public void unfocus(Element element) {
        if (keyboardFocus != null && keyboardFocus.isDescendantOf(element)) keyboardFocus = null;
        if (scrollFocus != null && scrollFocus.isDescendantOf(element)) scrollFocus = null;
    }

    /** Called when a listener handles a touchDown: it then receives that pointer's drags and touchUp. */
    public void addTouchFocus(EventListener listener, Element listenerActor, Element target, int pointer, KeyCode button) {
        TouchFocus focus = new TouchFocus();
        focus.listener = listener;
        focus.listenerActor = listenerActor;
        focus.target = target;
        focus.pointer = pointer;
        focus.button = button;
        touchFocuses.add(focus);
    }

    /** Drops every touch focus but the given one; the dropped listeners get a touchUp far away, which no one takes as a click. */
    public void cancelTouchFocusExcept(EventListener except, Element exceptActor) {
        for (TouchFocus focus : touchFocuses.copy()) {
            if (focus.listener == except && focus.listenerActor == exceptActor) continue;
            touchFocuses.remove(focus, true);
            InputEvent event = event(InputEventType.touchUp, Integer.MIN_VALUE, Integer.MIN_VALUE, focus.pointer, focus.button);
            event.targetActor = focus.target;
            event.listenerActor = focus.listenerActor;
            focus.listener.handle(event);
        }
    }

    // ---- input ----

    private InputEvent event(InputEventType type, float x, float y, int pointer, KeyCode key) {
        InputEvent event = new InputEvent();
        event.type = type;
        event.stageX = x;
        event.stageY = y;
        event.pointer = pointer;
        event.keyCode = key;
        return event;
    }

    private Element target(float x, float y) {
        Element hit = hit(x, y, true);
        return hit == null ? root : hit;
    }

    public boolean touchDown(int screenX, int screenY, int pointer, KeyCode button) {
        mouseX = screenX;
        mouseY = screenY;
        InputEvent event = event(InputEventType.touchDown, screenX, screenY, pointer, button);
        target(screenX, screenY).fire(event);
        return event.handled;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        mouseX = screenX;
        mouseY = screenY;
        updateMouseOver();
        return dispatchFocus(InputEventType.touchDragged, screenX, screenY, pointer, false);
    }

    public boolean touchUp(int screenX, int screenY, int pointer, KeyCode button) {
        mouseX = screenX;
        mouseY = screenY;
        boolean handled = dispatchFocus(InputEventType.touchUp, screenX, screenY, pointer, true);
        updateMouseOver();
        return handled;
    }

    /** Sends drags / touchUp to the listeners holding touch focus for the pointer (all of them get touchUp). */
    private boolean dispatchFocus(InputEventType type, float x, float y, int pointer, boolean release) {
        boolean handled = false;
        for (TouchFocus focus : touchFocuses.copy()) {
            if (focus.pointer != pointer || !touchFocuses.contains(focus, true)) continue;
            if (release) touchFocuses.remove(focus, true);
            InputEvent event = event(type, x, y, pointer, focus.button);
            event.targetActor = focus.target;
            event.listenerActor = focus.listenerActor;
            if (focus.listener.handle(event)) handled = true;
            if (event.stopped && !release) break;
        }
        return handled;
    }

    public boolean mouseMoved(int screenX, int screenY) {
        mouseX = screenX;
        mouseY = screenY;
        updateMouseOver();
        InputEvent event = event(InputEventType.mouseMoved, screenX, screenY, -1, null);
        target(screenX, screenY).fire(event);
        return event.handled;
    }

    /** Fires exit on the element the mouse left and enter on the one it is now over. */
    private void updateMouseOver() {
        Element over = hit(mouseX, mouseY, true);
        if (over == mouseOver) return;
        Element last = mouseOver;
        mouseOver = over;
        if (last != null && last.getScene() == this) {
            InputEvent exit = event(InputEventType.exit, mouseX, mouseY, -1, null);
            exit.relatedActor = over;
            last.fire(exit);
        }
        if (over != null) {
            InputEvent enter = event(InputEventType.enter, mouseX, mouseY, -1, null);
            enter.relatedActor = last;
            over.fire(enter);
        }
    }

    /** Goes to the scroll focus, else to the element under the mouse. */
    public boolean scrolled(float amountX, float amountY) {
        InputEvent event = event(InputEventType.scrolled, mouseX, mouseY, -1, null);
        event.amountX = amountX;
        event.amountY = amountY;
        (scrollFocus != null && scrollFocus.getScene() == this ? scrollFocus : target(mouseX, mouseY)).fire(event);
        return event.handled;
    }

    public boolean keyDown(KeyCode key) {
        return key(InputEventType.keyDown, key, '\0');
    }

    public boolean keyUp(KeyCode key) {
        return key(InputEventType.keyUp, key, '\0');
    }

    public boolean keyTyped(char character) {
        return key(InputEventType.keyTyped, null, character);
    }

    /** Key events go to the keyboard focus, or to the root when nothing has it. */
    private boolean key(InputEventType type, KeyCode key, char character) {
        InputEvent event = event(type, mouseX, mouseY, -1, key);
        event.character = character;
        (keyboardFocus != null && keyboardFocus.getScene() == this ? keyboardFocus : root).fire(event);
        return event.handled;
    }
}
