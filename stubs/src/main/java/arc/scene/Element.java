// Stand-in for Anuke's Arc UI framework (not served by Maven Central): scene element, written from how ArcTools calls it.
package arc.scene;

import arc.func.Boolf;
import arc.func.Boolp;
import arc.func.Cons;
import arc.func.Prov;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.event.*;
import arc.struct.Seq;
import arc.util.Align;

public class Element {
    public float x, y, width, height, originX, originY, scaleX = 1f, scaleY = 1f, rotation;
    public final Vec2 translation = new Vec2();
    public final Color color = new Color(1f, 1f, 1f, 1f);
    public String name;
    public Object userObject;
    public boolean visible = true, fillParent, cullable;
    public Touchable touchable = Touchable.enabled;
    public Group parent;
    /** Polled each act: when set, they drive visible / touchable. */
    public Boolp visibility;
    public Prov<Touchable> touchablility;
    /** Alpha of the parents, set before each draw. */
    protected float parentAlpha = 1f;
    /** Package-private on purpose: subclasses' inner classes read outer fields named "scene". */
    Scene stage;
    private Runnable update;
    private boolean needsLayout = true;
    private final Seq<EventListener> listeners = new Seq<>(), captureListeners = new Seq<>();
    private final Seq<Action> actions = new Seq<>();

    public void act(float delta) {
        if (visibility != null) visible = visibility.get();
        if (touchablility != null) touchable = touchablility.get();
        for (int i = 0; i < actions.size; i++) {
            Action action = actions.get(i);
            if (action.act(delta)) {
                int index = i < actions.size && actions.get(i) == action ? i : actions.indexOf(action, true);
                if (index >= 0) {
                    actions.remove(index);
                    action.setTarget(null);
                    if (index <= i) i--;
                }
            }
        }
        if (update != null) update.run();
    }

    /** No renderer: subclasses draw through the (inert) Draw/Fill calls. */
    public void draw() {
    }

    public Element update(Runnable update) {
        this.update = update;
        return this;
    }

    // ---- hierarchy ----

    public Scene getScene() {
        return stage;
    }

    void setScene(Scene scene) {
        stage = scene;
    }

    public boolean remove() {
        return parent != null && parent.removeChild(this, true);
    }

    public boolean isDescendantOf(Element element) {
        for (Element e = this; e != null; e = e.parent) if (e == element) return true;
        return false;
    }

    public boolean isDescendantOf(Boolf<Element> pred) {
        for (Element e = this; e != null; e = e.parent) if (pred.get(e)) return true;
        return false;
    }

    public void toFront() {
        setZIndex(Integer.MAX_VALUE);
    }

    public void toBack() {
        setZIndex(0);
    }

    public int getZIndex() {
        return parent == null ? -1 : parent.children.indexOf(this, true);
    }

    /**
     * This stub's setZIndex is private and returns nothing, unlike libGDX's Actor.setZIndex, which
     * is public, returns a boolean and can be called by other classes to pick any index.
     */
    private void setZIndex(int index) {
        if (parent == null) return;
        Seq<Element> children = parent.children;
        int old = children.indexOf(this, true);
        index = Math.min(Math.max(index, 0), children.size - 1);
        if (old < 0 || old == index) return;
        children.remove(old);
        children.insert(index, this);
    }

    public Element hit(float x, float y, boolean touchable) {
        if (touchable && this.touchable != Touchable.enabled || !visible) return null;
        return x >= 0 && x < width && y >= 0 && y < height ? this : null;
    }

    /** Resets actions and listeners. */
    public void clear() {
        clearActions();
        listeners.clear();
        captureListeners.clear();
    }

    // ---- geometry ----

    /** The x of the given side (left / right / center) in parent coordinates. */
    public float getX(int align) {
        return x + ((align & Align.right) != 0 ? width : (align & Align.left) != 0 ? 0f : width / 2f);
    }

    public float getY(int align) {
        return y + ((align & Align.top) != 0 ? height : (align & Align.bottom) != 0 ? 0f : height / 2f);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y, int align) {
        if ((align & Align.right) != 0) x -= width;
        else if ((align & Align.left) == 0) x -= width / 2f;
        if ((align & Align.top) != 0) y -= height;
        else if ((align & Align.bottom) == 0) y -= height / 2f;
        setPosition(x, y);
    }

    public void moveBy(float dx, float dy) {
        setPosition(x + dx, y + dy);
    }

    public void setSize(float width, float height) {
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        sizeChanged();
    }

    public void setWidth(float width) {
        setSize(width, height);
    }

    public void setHeight(float height) {
        setSize(width, height);
    }

    public void setBounds(float x, float y, float width, float height) {
        setPosition(x, y);
        setSize(width, height);
    }

    public void setOrigin(int align) {
        originX = (align & Align.left) != 0 ? 0 : (align & Align.right) != 0 ? width : width / 2f;
        originY = (align & Align.bottom) != 0 ? 0 : (align & Align.top) != 0 ? height : height / 2f;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public Color getColor() {
        return color;
    }

    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
    }

    protected void sizeChanged() {
        invalidate();
    }

    /** Moves the element (in its parent, assumed at the stage origin) back inside the scene. */
    public void keepInStage() {
        if (stage == null) return;
        float sw = stage.getWidth(), sh = stage.getHeight();
        if (x + width > sw) x = sw - width;
        if (x < 0) x = 0;
        if (y + height > sh) y = sh - height;
        if (y < 0) y = 0;
    }

    public Vec2 localToParentCoordinates(Vec2 v) {
        float lx = (v.x - originX) * scaleX, ly = (v.y - originY) * scaleY;
        if (rotation != 0f) {
            float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
            float rx = lx * cos - ly * sin;
            ly = lx * sin + ly * cos;
            lx = rx;
        }
        return v.set(lx + originX + x, ly + originY + y);
    }

    public Vec2 parentToLocalCoordinates(Vec2 v) {
        float px = v.x - x - originX, py = v.y - y - originY;
        if (rotation != 0f) {
            float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
            float rx = px * cos + py * sin;
            py = -px * sin + py * cos;
            px = rx;
        }
        return v.set(px / scaleX + originX, py / scaleY + originY);
    }

    public Vec2 localToAscendantCoordinates(Element ascendant, Vec2 v) {
        for (Element e = this; e != null && e != ascendant; e = e.parent) e.localToParentCoordinates(v);
        return v;
    }

    public Vec2 localToStageCoordinates(Vec2 v) {
        return localToAscendantCoordinates(null, v);
    }

    public Vec2 stageToLocalCoordinates(Vec2 v) {
        if (parent != null) parent.stageToLocalCoordinates(v);
        return parentToLocalCoordinates(v);
    }

    // ---- layout ----

    public float getPrefWidth() {
        return 0f;
    }

    public float getPrefHeight() {
        return 0f;
    }

    public float getMinWidth() {
        return getPrefWidth();
    }

    public float getMinHeight() {
        return getPrefHeight();
    }

    /** 0 means unbounded. */
    public float getMaxWidth() {
        return 0f;
    }

    public float getMaxHeight() {
        return 0f;
    }

    public void layout() {
    }

    public void invalidate() {
        needsLayout = true;
    }

    public void invalidateHierarchy() {
        invalidate();
        if (parent != null) parent.invalidateHierarchy();
    }

    /** Applies fillParent, then lays out when invalid. */
    public void validate() {
        if (fillParent && parent != null) {
            boolean root = stage != null && parent == stage.root;
            setSize(root ? stage.getWidth() : parent.width, root ? stage.getHeight() : parent.height);
        }
        if (!needsLayout) return;
        needsLayout = false;
        layout();
    }

    public void pack() {
        setSize(getPrefWidth(), getPrefHeight());
        validate();
    }

    // ---- focus ----

    public void requestKeyboard() {
        if (stage != null) stage.setKeyboardFocus(this);
    }

    public boolean hasKeyboard() {
        return stage != null && stage.getKeyboardFocus() == this;
    }

    // ---- events ----

    public boolean addListener(EventListener listener) {
        if (listeners.contains(listener, true)) return false;
        listeners.add(listener);
        return true;
    }

    public boolean addCaptureListener(EventListener listener) {
        if (captureListeners.contains(listener, true)) return false;
        captureListeners.add(listener);
        return true;
    }

    public boolean removeCaptureListener(EventListener listener) {
        return captureListeners.remove(listener, true);
    }

    public Seq<EventListener> getCaptureListeners() {
        return captureListeners;
    }

    /**
     * Capture pass from the root down to this element, then (if the event bubbles) the normal
     * pass from this element up to the root; stop() ends either pass. Returns whether the event
     * was cancelled.
     */
    public boolean fire(SceneEvent event) {
        if (event.targetActor == null) event.targetActor = this;
        Seq<Element> path = new Seq<>();
        for (Element e = this; e != null; e = e.parent) path.add(e);
        for (int i = path.size - 1; i >= 0; i--) {
            path.get(i).notify(event, true);
            if (event.stopped) return event.cancelled;
        }
        // When bubbles is false this stub returns before the target's own normal listeners run,
        // unlike libGDX's Actor.fire, on which Arc's Element is based: after the capture pass it
        // always notifies the target's normal listeners and only then checks bubbles to decide
        // whether to go on to the parents.
        if (!event.bubbles) return event.cancelled;
        for (int i = 0; i < path.size; i++) {
            path.get(i).notify(event, false);
            if (event.stopped) return event.cancelled;
        }
        return event.cancelled;
    }

    /** Runs this element's capture or normal listeners on the event; handled touchDowns take touch focus. */
    public boolean notify(SceneEvent event, boolean capture) {
        Seq<EventListener> list = capture ? captureListeners : listeners;
        if (list.size == 0) return event.cancelled;
        event.listenerActor = this;
        event.capture = capture;
        for (EventListener listener : list.copy()) {
            if (listener.handle(event)) {
                event.handle();
                if (event instanceof InputEvent e && e.type == InputEvent.InputEventType.touchDown && stage != null) {
                    stage.addTouchFocus(listener, this, e.targetActor, e.pointer, e.keyCode);
                }
            }
        }
        return event.cancelled;
    }

    public ClickListener clicked(Runnable run) {
        return clicked(l -> {}, l -> run.run());
    }

    public ClickListener clicked(Cons<ClickListener> tweaker, Cons<ClickListener> run) {
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                run.get(this);
            }
        };
        tweaker.get(listener);
        addListener(listener);
        return listener;
    }

    public void changed(Runnable run) {
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Element element) {
                run.run();
            }
        });
    }

    public void keyDown(Cons<KeyCode> cons) {
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, KeyCode keycode) {
                cons.get(keycode);
                return true;
            }
        });
    }

    // ---- actions ----

    public void addAction(Action action) {
        action.setTarget(this);
        actions.add(action);
    }

    public void actions(Action... actions) {
        for (Action action : actions) addAction(action);
    }

    public void clearActions() {
        for (Action action : actions) action.setTarget(null);
        actions.clear();
    }

    public Seq<Action> getActions() {
        return actions;
    }
}
