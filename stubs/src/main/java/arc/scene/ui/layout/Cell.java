// Stand-in for Anuke's Arc UI framework (not served by Maven Central): table cell, written from how ArcTools calls it.
package arc.scene.ui.layout;

import arc.func.Boolf;
import arc.func.Cons;
import arc.graphics.Color;
import arc.scene.Element;
import arc.scene.event.Touchable;
import arc.scene.ui.Button;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.Tooltip;
import arc.util.Align;

/**
 * One slot of a Table. Sizes and pads are stored already multiplied by Scl.scl(). A size left at
 * {@link #unset} takes the element's own min/pref/max size; a max of 0 means unbounded.
 * (Fields are package-private: CellAccess in the mod reads them.)
 */
public class Cell<T extends Element> {
    static final float unset = Float.NEGATIVE_INFINITY;

    /**
     * No preferred width or height is kept, so sizing works only from min and max; Arc's Cell also
     * stores prefWidth and prefHeight.
     */
    float minWidth = unset, minHeight = unset, maxWidth = unset, maxHeight = unset;
    float padTop, padLeft, padBottom, padRight;
    float fillX, fillY;
    int align = Align.center, expandX, expandY, colspan = 1;
    boolean uniformX, uniformY, endRow;
    /** Set when the cell is added / laid out. */
    int column, row;
    float computedPadTop, computedPadLeft, computedPadBottom, computedPadRight;
    T element;
    Table table;

    /** Copies the layout settings (not the element, table or position) of another cell. */
    public Cell<T> set(Cell<?> c) {
        minWidth = c.minWidth;
        minHeight = c.minHeight;
        maxWidth = c.maxWidth;
        maxHeight = c.maxHeight;
        padTop = c.padTop;
        padLeft = c.padLeft;
        padBottom = c.padBottom;
        padRight = c.padRight;
        fillX = c.fillX;
        fillY = c.fillY;
        align = c.align;
        expandX = c.expandX;
        expandY = c.expandY;
        colspan = c.colspan;
        uniformX = c.uniformX;
        uniformY = c.uniformY;
        return this;
    }

    /** Multiplies the stored sizes and pads (for a UI scale change). */
    void rescale(float ratio) {
        minWidth *= ratio;
        minHeight *= ratio;
        maxWidth *= ratio;
        maxHeight *= ratio;
        padTop *= ratio;
        padLeft *= ratio;
        padBottom *= ratio;
        padRight *= ratio;
    }

    /** Puts another element (or none) in this cell, swapping the table children. */
    @SuppressWarnings("unchecked")
    public <E extends Element> Cell<E> setElement(E newElement) {
        if (element != newElement) {
            if (element != null && element.parent == table) element.remove();
            element = (T) newElement;
            if (newElement != null && table != null) table.addChild(newElement);
            if (table != null) table.invalidateHierarchy();
        }
        return (Cell<E>) this;
    }

    public Cell<T> clearElement() {
        setElement(null);
        return this;
    }

    public T get() {
        return element;
    }

    public boolean hasElement() {
        return element != null;
    }

    public Table getTable() {
        return table;
    }

    public Cell<T> with(Cons<T> cons) {
        cons.get(element);
        return this;
    }

    public void row() {
        table.row();
    }

    // ---- size ----

    public Cell<T> size(float size) {
        return size(size, size);
    }

    public Cell<T> size(float width, float height) {
        return width(width).height(height);
    }

    public Cell<T> width(float width) {
        // Sets only min and max; Arc's Cell also sets the preferred width to the same scaled
        // value.
        minWidth = maxWidth = Scl.scl(width);
        return this;
    }

    public Cell<T> height(float height) {
        // Sets only min and max; Arc's Cell also sets the preferred height to the same scaled
        // value.
        minHeight = maxHeight = Scl.scl(height);
        return this;
    }

    public Cell<T> minSize(float size) {
        return minSize(size, size);
    }

    public Cell<T> minSize(float width, float height) {
        minWidth = Scl.scl(width);
        minHeight = Scl.scl(height);
        return this;
    }

    public Cell<T> minWidth(float minWidth) {
        this.minWidth = Scl.scl(minWidth);
        return this;
    }

    public Cell<T> minHeight(float minHeight) {
        this.minHeight = Scl.scl(minHeight);
        return this;
    }

    public Cell<T> maxWidth(float maxWidth) {
        this.maxWidth = Scl.scl(maxWidth);
        return this;
    }

    public Cell<T> maxHeight(float maxHeight) {
        this.maxHeight = Scl.scl(maxHeight);
        return this;
    }

    // ---- pad ----

    public Cell<T> pad(float pad) {
        return pad(pad, pad, pad, pad);
    }

    public Cell<T> pad(float top, float left, float bottom, float right) {
        padTop = Scl.scl(top);
        padLeft = Scl.scl(left);
        padBottom = Scl.scl(bottom);
        padRight = Scl.scl(right);
        return this;
    }

    public Cell<T> padTop(float pad) {
        padTop = Scl.scl(pad);
        return this;
    }

    public Cell<T> padLeft(float pad) {
        padLeft = Scl.scl(pad);
        return this;
    }

    public Cell<T> padBottom(float pad) {
        padBottom = Scl.scl(pad);
        return this;
    }

    public Cell<T> padRight(float pad) {
        padRight = Scl.scl(pad);
        return this;
    }

    // ---- expand / fill / uniform ----

    public Cell<T> fill(float x, float y) {
        fillX = x;
        fillY = y;
        return this;
    }

    public Cell<T> fillX() {
        fillX = 1f;
        return this;
    }

    public Cell<T> fillY() {
        fillY = 1f;
        return this;
    }

    public Cell<T> expandX() {
        expandX = 1;
        return this;
    }

    public Cell<T> expandY() {
        expandY = 1;
        return this;
    }

    public Cell<T> grow() {
        return growX().growY();
    }

    public Cell<T> growX() {
        return expandX().fillX();
    }

    public Cell<T> growY() {
        return expandY().fillY();
    }

    public Cell<T> uniformX() {
        uniformX = true;
        return this;
    }

    public Cell<T> uniformY() {
        uniformY = true;
        return this;
    }

    // ---- align ----

    public Cell<T> align(int align) {
        this.align = align;
        return this;
    }

    public Cell<T> center() {
        align = Align.center;
        return this;
    }

    public Cell<T> left() {
        align = (align | Align.left) & ~Align.right;
        return this;
    }

    public Cell<T> right() {
        align = (align | Align.right) & ~Align.left;
        return this;
    }

    public Cell<T> top() {
        align = (align | Align.top) & ~Align.bottom;
        return this;
    }

    public Cell<T> bottom() {
        align = (align | Align.bottom) & ~Align.top;
        return this;
    }

    public Cell<T> colspan(int colspan) {
        this.colspan = colspan;
        return this;
    }

    // ---- element helpers ----

    public Cell<T> name(String name) {
        element.name = name;
        return this;
    }

    public Cell<T> color(Color color) {
        element.setColor(color);
        return this;
    }

    public Cell<T> touchable(Touchable touchable) {
        element.touchable = touchable;
        return this;
    }

    /** Runs every act of the element (replaces its update). */
    public Cell<T> update(Cons<T> cons) {
        T e = element;
        e.update(() -> cons.get(e));
        return this;
    }

    /** The button's checked state follows the predicate each act. */
    public Cell<T> checked(Boolf<T> checked) {
        T e = element;
        e.update(() -> ((Button) e).setChecked(checked.get(e)));
        return this;
    }

    public Cell<T> disabled(Boolf<T> disabled) {
        T e = element;
        ((Button) e).setDisabled(() -> disabled.get(e));
        return this;
    }

    public Cell<T> tooltip(String text) {
        return tooltip(t -> t.add(text));
    }

    public Cell<T> tooltip(Cons<Table> builder) {
        element.addListener(new Tooltip(builder));
        return this;
    }

    /** For a Label, or the label of a TextButton. */
    private Label label() {
        return element instanceof TextButton b ? b.getLabel() : (Label) element;
    }

    public Cell<T> labelAlign(int align) {
        label().setAlignment(align);
        return this;
    }

    public Cell<T> fontScale(float scale) {
        label().setFontScale(scale);
        return this;
    }

    public Cell<T> wrap(boolean wrap) {
        label().setWrap(wrap);
        return this;
    }

    public Cell<T> wrapLabel(boolean wrap) {
        return wrap(wrap);
    }

    public Cell<T> marginLeft(float margin) {
        ((Table) element).marginLeft(margin);
        return this;
    }

    public Cell<T> marginRight(float margin) {
        ((Table) element).marginRight(margin);
        return this;
    }
}
