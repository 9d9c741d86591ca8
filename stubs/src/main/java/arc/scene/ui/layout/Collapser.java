// Stand-in for Anuke's Arc UI framework (not served by Maven Central): collapsible container, written from how ArcTools calls it.
package arc.scene.ui.layout;

import arc.func.Boolp;
import arc.scene.Group;

/**
 * Shows a table at full height, or collapses it to zero height (hiding it). The collapsed state
 * can follow a predicate each act; animated changes move the height over the duration.
 */
public class Collapser extends Group {
    private final Table table;
    private boolean collapsed, animate;
    private Boolp collapsedFunc;
    private float duration = 0.3f, progress;

    public Collapser(Table table, boolean collapsed) {
        this.table = table;
        this.collapsed = collapsed;
        progress = collapsed ? 0f : 1f;
        setTransform(false);
        addChild(table);
        table.visible = !collapsed;
    }

    public void setCollapsed(boolean animate, Boolp collapsed) {
        this.animate = animate;
        collapsedFunc = collapsed;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public void act(float delta) {
        if (collapsedFunc != null) collapsed = collapsedFunc.get();
        float target = collapsed ? 0f : 1f;
        if (progress != target) {
            float step = animate && duration > 0 ? delta / duration : 1f;
            progress = collapsed ? Math.max(0f, progress - step) : Math.min(1f, progress + step);
            invalidateHierarchy();
        }
        table.visible = progress > 0f;
        super.act(delta);
    }

    @Override
    public float getPrefWidth() {
        return table.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return table.getPrefHeight() * progress;
    }

    @Override
    public float getMinWidth() {
        return table.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return 0f;
    }

    /** The table keeps its full height, aligned to the top edge. */
    @Override
    public void layout() {
        float h = table.getPrefHeight();
        table.setBounds(0, height - h, width, h);
        table.validate();
    }
}
