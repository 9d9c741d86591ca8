// Stand-in for Anuke's Arc UI framework (not served by Maven Central): element with children, written from how ArcTools calls it.
package arc.scene;

import arc.func.Cons;
import arc.math.Mat;
import arc.math.geom.Rect;
import arc.math.geom.Vec2;
import arc.scene.event.Touchable;
import arc.struct.Seq;

public class Group extends Element {
    final Seq<Element> children = new Seq<>();
    /**
     * Stored only: draw never applies it, unlike Arc, which draws the children through the group's
     * transform while this flag is set.
     */
    private boolean transform = true;
    /** Read reflectively by the inspector; there is no renderer to fill it. */
    private final Mat computedTransform = new Mat();
    /**
     * Nothing here assigns it, so it stays null and no child is culled, whereas Arc skips children
     * outside a set culling area.
     */
    private Rect cullingArea;

    @Override
    public void act(float delta) {
        super.act(delta);
        for (Element child : children.copy()) child.act(delta);
    }

    @Override
    public void draw() {
        drawChildren();
    }

    /** Validates and draws the visible children (layout happens here, as in a real frame). */
    protected void drawChildren() {
        float alpha = parentAlpha * color.a;
        for (Element child : children.copy()) {
            if (!child.visible || child.parent != this) continue;
            child.parentAlpha = alpha;
            child.validate();
            child.draw();
        }
    }

    /** Children are tried from the last (topmost) to the first, then the group itself. */
    @Override
    public Element hit(float x, float y, boolean touchable) {
        if (touchable && this.touchable == Touchable.disabled || !visible) return null;
        Vec2 point = new Vec2();
        for (int i = children.size - 1; i >= 0; i--) {
            Element child = children.get(i);
            if (!child.visible) continue;
            child.parentToLocalCoordinates(point.set(x, y));
            Element hit = child.hit(point.x, point.y, touchable);
            if (hit != null) return hit;
        }
        return super.hit(x, y, touchable);
    }

    @Override
    void setScene(Scene scene) {
        super.setScene(scene);
        for (Element child : children) child.setScene(scene);
    }

    public void addChild(Element element) {
        if (element.parent != null) element.parent.removeChild(element, false);
        children.add(element);
        element.parent = this;
        element.setScene(stage);
        childrenChanged();
    }

    public boolean removeChild(Element element) {
        return removeChild(element, true);
    }

    public boolean removeChild(Element element, boolean unfocus) {
        int index = children.indexOf(element, true);
        if (index < 0) return false;
        if (unfocus && stage != null) stage.unfocus(element);
        children.remove(index);
        element.parent = null;
        element.setScene(null);
        childrenChanged();
        return true;
    }

    public void clearChildren() {
        for (Element child : children.copy()) {
            if (stage != null) stage.unfocus(child);
            child.parent = null;
            child.setScene(null);
        }
        children.clear();
        childrenChanged();
    }

    @Override
    public void clear() {
        super.clear();
        clearChildren();
    }

    protected void childrenChanged() {
        invalidateHierarchy();
    }

    public Seq<Element> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children.size > 0;
    }

    /** Depth-first search of the descendants by name. */
    @SuppressWarnings("unchecked")
    public <T extends Element> T find(String name) {
        // Depth first, so a deep match under an earlier child wins over a later direct child,
        // whereas Arc checks all direct children by name before searching their descendants.
        for (Element child : children) {
            if (name.equals(child.name)) return (T) child;
            if (child instanceof Group group) {
                Element found = group.find(name);
                if (found != null) return (T) found;
            }
        }
        return null;
    }

    /** Runs on every descendant, depth first. */
    public void forEach(Cons<Element> cons) {
        for (Element child : children.copy()) {
            cons.get(child);
            if (child instanceof Group group) group.forEach(cons);
        }
    }

    public boolean isTransform() {
        return transform;
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    public Rect getCullingArea() {
        return cullingArea;
    }
}
