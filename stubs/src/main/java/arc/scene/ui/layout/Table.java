// Stand-in for Anuke's Arc UI framework (not served by Maven Central): table layout, written from how ArcTools calls it.
package arc.scene.ui.layout;

import arc.func.Boolc;
import arc.func.Boolp;
import arc.func.Cons;
import arc.func.Prov;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Image;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextButton;
import arc.struct.Seq;
import arc.util.Align;
import com.github.renvevik.arc.ui.ArcStyles;

/**
 * Lays its cells out in rows and columns. Column widths / row heights start from the cells'
 * preferred sizes (plus pads), shrink toward the minimum sizes when space is short and give extra
 * space to expanding columns / rows; the content block is placed by the table's align inside the
 * margins (a background's paddings add to the margins).
 */
public class Table extends Group {
    private final Seq<Cell<?>> cells = new Seq<>();
    private final Cell<Element> cellDefaults = new Cell<>();
    private Drawable background;
    private float marginTop, marginLeft, marginBottom, marginRight;
    private int align = Align.center;
    private boolean clip, sizeInvalid = true;
    private int columns, rows;
    private float[] colMin, colPref, rowMin, rowPref, colExpand, rowExpand, colWidth, rowHeight;
    /** Per cell: min, pref and max width, then height, of the element inside the pads. */
    private float[][] cellSizes;
    private float minWidth, minHeight, prefWidth, prefHeight;

    public Table() {
        setTransform(false);
        touchable = Touchable.childrenOnly;
    }

    public Table(Drawable background) {
        this();
        this.background = background;
    }

    // ---- cells ----

    public <T extends Element> Cell<T> add(T element) {
        Cell<T> cell = new Cell<>();
        cell.table = this;
        cell.set(cellDefaults);
        cells.add(cell);
        if (element != null) cell.setElement(element);
        invalidateHierarchy();
        return cell;
    }

    public Cell<Element> add() {
        return add((Element) null);
    }

    public Cell<Label> add(CharSequence text) {
        return add(new Label(text));
    }

    public Cell<Label> add(CharSequence text, Label.LabelStyle style) {
        return add(new Label(text, style));
    }

    /** Ends the current row: following cells start a new one. */
    public Table row() {
        if (cells.size > 0 && !cells.peek().endRow) {
            cells.peek().endRow = true;
            invalidateHierarchy();
        }
        return this;
    }

    /** Settings copied into every cell added afterwards. */
    public Cell<Element> defaults() {
        return cellDefaults;
    }

    @SuppressWarnings("unchecked")
    public <T extends Element> Cell<T> getCell(T element) {
        for (Cell<?> cell : cells) if (cell.element == element) return (Cell<T>) cell;
        return null;
    }

    public Seq<Cell<?>> getCells() {
        return cells;
    }

    @Override
    public boolean removeChild(Element element, boolean unfocus) {
        if (!super.removeChild(element, unfocus)) return false;
        Cell<?> cell = getCell(element);
        if (cell != null) cell.element = null;
        return true;
    }

    @Override
    public void clearChildren() {
        super.clearChildren();
        cells.clear();
        invalidate();
    }

    /** Multiplies every stored size, pad and margin by the ratio (after a UI scale change). */
    public void rescale(float ratio) {
        for (Cell<?> cell : cells) cell.rescale(ratio);
        cellDefaults.rescale(ratio);
        marginTop *= ratio;
        marginLeft *= ratio;
        marginBottom *= ratio;
        marginRight *= ratio;
        invalidateHierarchy();
    }

    // ---- builders ----

    private static Table built(Cons<Table> builder) {
        Table table = new Table();
        builder.get(table);
        return table;
    }

    public Cell<Table> table(Cons<Table> builder) {
        return add(built(builder));
    }

    public Cell<Label> label(Prov<CharSequence> text) {
        return add(new Label(text));
    }

    public Cell<Image> image(Drawable drawable) {
        return add(new Image(drawable));
    }

    public Cell<ScrollPane> pane(Cons<Table> builder) {
        return add(new ScrollPane(built(builder), ArcStyles.scrollPane));
    }

    public Cell<Collapser> collapser(Table table, boolean animate, Boolp collapsed) {
        Collapser collapser = new Collapser(table, collapsed.get());
        collapser.setCollapsed(animate, collapsed);
        return add(collapser);
    }

    public Cell<CheckBox> check(String text, boolean checked, Boolc listener) {
        CheckBox box = new CheckBox(text);
        box.setChecked(checked);
        box.changed(() -> listener.get(box.isChecked()));
        return add(box);
    }

    public Cell<TextButton> button(String text, TextButton.TextButtonStyle style, Runnable listener) {
        TextButton button = new TextButton(text, style);
        button.clicked(listener);
        return add(button);
    }

    public Cell<TextButton> button(String text, Drawable icon, TextButton.TextButtonStyle style, Runnable listener) {
        return button(text, icon, style, icon == null ? 0f : icon.getMinWidth(), listener);
    }

    /** A text button with the icon in a first cell of the given size, before the label's cell. */
    public Cell<TextButton> button(String text, Drawable icon, TextButton.TextButtonStyle style, float iconSize, Runnable listener) {
        TextButton button = new TextButton(text, style);
        button.add(new Image(icon)).size(iconSize);
        button.getCells().reverse();
        button.clicked(listener);
        return add(button);
    }

    public Cell<ImageButton> button(Drawable icon, ImageButton.ImageButtonStyle style, Runnable listener) {
        ImageButton button = new ImageButton(icon, style);
        button.clicked(listener);
        return add(button);
    }

    public Cell<ImageButton> button(Drawable icon, ImageButton.ImageButtonStyle style, float iconSize, Runnable listener) {
        Cell<ImageButton> cell = button(icon, style, listener);
        cell.get().getImageCell().size(iconSize);
        return cell;
    }

    // ---- table settings ----

    public Table background(Drawable background) {
        setBackground(background);
        return this;
    }

    public void setBackground(Drawable background) {
        if (this.background == background) return;
        this.background = background;
        invalidateHierarchy();
    }

    public Drawable getBackground() {
        return background;
    }

    public Table margin(float margin) {
        return margin(margin, margin, margin, margin);
    }

    public Table margin(float top, float left, float bottom, float right) {
        marginTop = Scl.scl(top);
        marginLeft = Scl.scl(left);
        marginBottom = Scl.scl(bottom);
        marginRight = Scl.scl(right);
        invalidateHierarchy();
        return this;
    }

    public Table marginLeft(float margin) {
        marginLeft = Scl.scl(margin);
        invalidateHierarchy();
        return this;
    }

    public Table marginRight(float margin) {
        marginRight = Scl.scl(margin);
        invalidateHierarchy();
        return this;
    }

    /** Margin plus the background's padding on that side. */
    public float getMarginTop() {
        return marginTop + (background == null ? 0f : background.getTopHeight());
    }

    public float getMarginLeft() {
        return marginLeft + (background == null ? 0f : background.getLeftWidth());
    }

    public float getMarginBottom() {
        return marginBottom + (background == null ? 0f : background.getBottomHeight());
    }

    public float getMarginRight() {
        return marginRight + (background == null ? 0f : background.getRightWidth());
    }

    /** Where the block of cells sits inside the table when it is larger. */
    public Table align(int align) {
        this.align = align;
        invalidate();
        return this;
    }

    public int getAlign() {
        return align;
    }

    public Table center() {
        return align(Align.center);
    }

    public Table left() {
        return align((align | Align.left) & ~Align.right);
    }

    public Table right() {
        return align((align | Align.right) & ~Align.left);
    }

    public Table top() {
        return align((align | Align.top) & ~Align.bottom);
    }

    public Table bottom() {
        return align((align | Align.bottom) & ~Align.top);
    }

    /**
     * Setting clip here only makes hit() ignore points outside the table's bounds; Arc's Table
     * also clips the drawing of its children to those bounds, which this stub never does.
     */
    public void setClip(boolean clip) {
        this.clip = clip;
    }

    // ---- layout ----

    @Override
    public Element hit(float x, float y, boolean touchable) {
        if (clip && (x < 0 || x >= width || y < 0 || y >= height)) return null;
        return super.hit(x, y, touchable);
    }

    @Override
    public void draw() {
        // The background is drawn untinted here, whereas Arc's Table tints it with the table's
        // color and multiplies its alpha by the parent alpha before drawing.
        if (background != null) background.draw(x, y, width, height);
        super.draw();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        sizeInvalid = true;
    }

    @Override
    public float getMinWidth() {
        if (sizeInvalid) computeSize();
        return minWidth;
    }

    @Override
    public float getMinHeight() {
        if (sizeInvalid) computeSize();
        return minHeight;
    }

    @Override
    public float getPrefWidth() {
        if (sizeInvalid) computeSize();
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        if (sizeInvalid) computeSize();
        return prefHeight;
    }

    public int getColumns() {
        if (sizeInvalid) computeSize();
        return columns;
    }

    public int getRows() {
        if (sizeInvalid) computeSize();
        return rows;
    }

    /** Width given to the column by the last layout. */
    public float getColumnWidth(int column) {
        return colWidth == null || column >= colWidth.length ? 0f : colWidth[column];
    }

    public float getRowHeight(int row) {
        return rowHeight == null || row >= rowHeight.length ? 0f : rowHeight[row];
    }

    private static float size(float cellValue, float elementValue) {
        return cellValue == Cell.unset ? elementValue : cellValue;
    }

    private static float sum(float[] values, int from, int count) {
        float total = 0f;
        for (int i = from; i < from + count && i < values.length; i++) total += values[i];
        return total;
    }

    /** Assigns rows/columns to the cells and computes column / row and table min & pref sizes. */
    private void computeSize() {
        sizeInvalid = false;
        int col = 0, row = 0;
        columns = 0;
        for (Cell<?> c : cells) {
            c.column = col;
            c.row = row;
            col += Math.max(1, c.colspan);
            columns = Math.max(columns, col);
            if (c.endRow) {
                col = 0;
                row++;
            }
        }
        rows = cells.size == 0 ? 0 : cells.peek().endRow ? row : row + 1;
        colMin = new float[columns];
        colPref = new float[columns];
        colExpand = new float[columns];
        rowMin = new float[rows];
        rowPref = new float[rows];
        rowExpand = new float[rows];
        cellSizes = new float[cells.size][];
        for (int i = 0; i < cells.size; i++) {
            Cell<?> c = cells.get(i);
            Element e = c.element;
            float minW = size(c.minWidth, e == null ? 0f : e.getMinWidth()), minH = size(c.minHeight, e == null ? 0f : e.getMinHeight());
            float maxW = size(c.maxWidth, e == null ? 0f : e.getMaxWidth()), maxH = size(c.maxHeight, e == null ? 0f : e.getMaxHeight());
            float prefW = Math.max(e == null ? 0f : e.getPrefWidth(), minW), prefH = Math.max(e == null ? 0f : e.getPrefHeight(), minH);
            if (maxW > 0) prefW = Math.min(prefW, maxW);
            if (maxH > 0) prefH = Math.min(prefH, maxH);
            cellSizes[i] = new float[]{minW, prefW, maxW, minH, prefH, maxH};
            float padX = c.padLeft + c.padRight, padY = c.padTop + c.padBottom;
            rowMin[c.row] = Math.max(rowMin[c.row], minH + padY);
            rowPref[c.row] = Math.max(rowPref[c.row], prefH + padY);
            rowExpand[c.row] = Math.max(rowExpand[c.row], c.expandY);
            if (c.colspan <= 1) {
                colMin[c.column] = Math.max(colMin[c.column], minW + padX);
                colPref[c.column] = Math.max(colPref[c.column], prefW + padX);
                colExpand[c.column] = Math.max(colExpand[c.column], c.expandX);
            }
        }
        // Spanning cells: expand all their columns when none of them expands; spread missing width evenly.
        for (int i = 0; i < cells.size; i++) {
            Cell<?> c = cells.get(i);
            int span = c.colspan;
            if (span <= 1) continue;
            if (c.expandX > 0 && sum(colExpand, c.column, span) == 0) for (int j = c.column; j < c.column + span; j++) colExpand[j] = c.expandX;
            float padX = c.padLeft + c.padRight;
            float extraMin = cellSizes[i][0] + padX - sum(colMin, c.column, span), extraPref = cellSizes[i][1] + padX - sum(colPref, c.column, span);
            for (int j = c.column; j < c.column + span; j++) {
                if (extraMin > 0) colMin[j] += extraMin / span;
                if (extraPref > 0) colPref[j] += extraPref / span;
            }
        }
        // Uniform cells make their columns / rows the same size.
        float uMinW = 0, uPrefW = 0, uMinH = 0, uPrefH = 0;
        for (Cell<?> c : cells) {
            if (c.uniformX && c.colspan <= 1) {
                uMinW = Math.max(uMinW, colMin[c.column]);
                uPrefW = Math.max(uPrefW, colPref[c.column]);
            }
            if (c.uniformY) {
                uMinH = Math.max(uMinH, rowMin[c.row]);
                uPrefH = Math.max(uPrefH, rowPref[c.row]);
            }
        }
        for (Cell<?> c : cells) {
            if (c.uniformX && c.colspan <= 1) {
                colMin[c.column] = uMinW;
                colPref[c.column] = uPrefW;
            }
            if (c.uniformY) {
                rowMin[c.row] = uMinH;
                rowPref[c.row] = uPrefH;
            }
        }
        float marginX = getMarginLeft() + getMarginRight(), marginY = getMarginTop() + getMarginBottom();
        minWidth = sum(colMin, 0, columns) + marginX;
        minHeight = sum(rowMin, 0, rows) + marginY;
        prefWidth = Math.max(sum(colPref, 0, columns) + marginX, minWidth);
        prefHeight = Math.max(sum(rowPref, 0, rows) + marginY, minHeight);
        if (background != null) {
            minWidth = Math.max(minWidth, background.getMinWidth());
            minHeight = Math.max(minHeight, background.getMinHeight());
            prefWidth = Math.max(prefWidth, background.getMinWidth());
            prefHeight = Math.max(prefHeight, background.getMinHeight());
        }
    }

    /** Sizes for the available space: pref plus expand share, or between min and pref when short. */
    private static float[] distribute(float[] min, float[] pref, float[] expand, float available) {
        int n = min.length;
        float[] out = new float[n];
        float totalMin = sum(min, 0, n), totalPref = sum(pref, 0, n), totalExpand = sum(expand, 0, n);
        for (int i = 0; i < n; i++) {
            if (available >= totalPref) out[i] = pref[i] + (totalExpand > 0 ? (available - totalPref) * expand[i] / totalExpand : 0f);
            else if (available > totalMin) out[i] = min[i] + (pref[i] - min[i]) * (available - totalMin) / (totalPref - totalMin);
            else out[i] = min[i];
        }
        return out;
    }

    @Override
    public void layout() {
        computeSize();
        float left = getMarginLeft(), top = getMarginTop();
        float availW = width - left - getMarginRight(), availH = height - top - getMarginBottom();
        colWidth = distribute(colMin, colPref, colExpand, availW);
        rowHeight = distribute(rowMin, rowPref, rowExpand, availH);
        float contentW = sum(colWidth, 0, columns), contentH = sum(rowHeight, 0, rows);
        float startX = left + ((align & Align.left) != 0 ? 0f : (align & Align.right) != 0 ? availW - contentW : (availW - contentW) / 2f);
        float startY = height - top - ((align & Align.top) != 0 ? 0f : (align & Align.bottom) != 0 ? availH - contentH : (availH - contentH) / 2f);
        for (int i = 0; i < cells.size; i++) {
            Cell<?> c = cells.get(i);
            c.computedPadTop = c.padTop;
            c.computedPadLeft = c.padLeft;
            c.computedPadBottom = c.padBottom;
            c.computedPadRight = c.padRight;
            if (c.element == null) continue;
            float[] s = cellSizes[i];
            float innerW = sum(colWidth, c.column, Math.max(1, c.colspan)) - c.padLeft - c.padRight;
            float innerH = rowHeight[c.row] - c.padTop - c.padBottom;
            float w = Math.min(s[1], innerW), h = Math.min(s[4], innerH);
            if (c.fillX > 0) {
                w = Math.max(innerW * c.fillX, s[0]);
                if (s[2] > 0) w = Math.min(w, s[2]);
            }
            if (c.fillY > 0) {
                h = Math.max(innerH * c.fillY, s[3]);
                if (s[5] > 0) h = Math.min(h, s[5]);
            }
            float cellX = startX + sum(colWidth, 0, c.column) + c.padLeft;
            float cellTop = startY - sum(rowHeight, 0, c.row) - c.padTop;
            int a = c.align;
            float ex = cellX + ((a & Align.left) != 0 ? 0f : (a & Align.right) != 0 ? innerW - w : (innerW - w) / 2f);
            float ey = cellTop - h - ((a & Align.top) != 0 ? 0f : (a & Align.bottom) != 0 ? innerH - h : (innerH - h) / 2f);
            c.element.setBounds(ex, ey, w, h);
        }
        for (Cell<?> c : cells) if (c.element != null) c.element.validate();
    }
}
