// Not part of Arc: reads and writes a Cell's package-private layout values for BindCell and the
// inspector's cell views (lives in Arc's package to reach them).
package arc.scene.ui.layout;

import arc.scene.Element;

/**
 * Each accessor reads or writes exactly one Cell field and nothing more, so setters never trigger
 * layout; after any edit, call flush so the owning table lays out again with the new values.
 */
public final class CellAccess {
    private CellAccess() {
    }

    /** The cell holding the element in its parent Table, or null. */
    public static Cell<?> cell(Element element) {
        // The result is null for a null element or for one whose parent is missing or is not a
        // Table; otherwise it is whatever Table.getCell returns for that element.
        return element != null && element.parent instanceof Table table ? table.getCell(element) : null;
    }

    /** Applies edits: the cell's table lays out again. */
    public static void flush(Cell<?> cell) {
        // A cell with no table is skipped without error; invalidateHierarchy marks the table and
        // its ancestors for layout, so the edited values take effect on the next layout pass.
        if (cell.table != null) cell.table.invalidateHierarchy();
    }

    /**
     * align holds Align bit flags; CellDetailsTest checks the result with Align.isLeft, and the
     * setter stores any int without checking it.
     */
    public static int align(Cell<?> cell) { return cell.align; }
    public static void align(Cell<?> cell, int value) { cell.align = value; }
    public static int colspan(Cell<?> cell) { return cell.colspan; }
    public static void colspan(Cell<?> cell, int value) { cell.colspan = value; }
    /**
     * column and row have getters only, so this class can report a cell's grid position but never
     * move it.
     */
    public static int column(Cell<?> cell) { return cell.column; }
    public static int row(Cell<?> cell) { return cell.row; }
    public static boolean endRow(Cell<?> cell) { return cell.endRow; }
    public static void endRow(Cell<?> cell, boolean value) { cell.endRow = value; }
    /**
     * Expand values are ints, but fill values are floats: a fillX of 0.5 in a 250-wide cell gives
     * the element a width of 125, as CellDetailsRulesTest checks.
     */
    public static int expandX(Cell<?> cell) { return cell.expandX; }
    public static void expandX(Cell<?> cell, int value) { cell.expandX = value; }
    public static int expandY(Cell<?> cell) { return cell.expandY; }
    public static void expandY(Cell<?> cell, int value) { cell.expandY = value; }
    public static float fillX(Cell<?> cell) { return cell.fillX; }
    public static void fillX(Cell<?> cell, float value) { cell.fillX = value; }
    public static float fillY(Cell<?> cell) { return cell.fillY; }
    public static void fillY(Cell<?> cell, float value) { cell.fillY = value; }
    /**
     * The uniform flags are plain booleans that are written as given.
     */
    public static boolean uniformX(Cell<?> cell) { return cell.uniformX; }
    public static void uniformX(Cell<?> cell, boolean value) { cell.uniformX = value; }
    public static boolean uniformY(Cell<?> cell) { return cell.uniformY; }
    public static void uniformY(Cell<?> cell, boolean value) { cell.uniformY = value; }
    /**
     * The min and max sizes are stored raw, with no check that min stays at or below max.
     */
    public static float minWidth(Cell<?> cell) { return cell.minWidth; }
    public static void minWidth(Cell<?> cell, float value) { cell.minWidth = value; }
    public static float minHeight(Cell<?> cell) { return cell.minHeight; }
    public static void minHeight(Cell<?> cell, float value) { cell.minHeight = value; }
    public static float maxWidth(Cell<?> cell) { return cell.maxWidth; }
    public static void maxWidth(Cell<?> cell, float value) { cell.maxWidth = value; }
    public static float maxHeight(Cell<?> cell) { return cell.maxHeight; }
    public static void maxHeight(Cell<?> cell, float value) { cell.maxHeight = value; }
    /**
     * These are the cell's own padding values; the setters change them directly.
     */
    public static float padTop(Cell<?> cell) { return cell.padTop; }
    public static void padTop(Cell<?> cell, float value) { cell.padTop = value; }
    public static float padLeft(Cell<?> cell) { return cell.padLeft; }
    public static void padLeft(Cell<?> cell, float value) { cell.padLeft = value; }
    public static float padBottom(Cell<?> cell) { return cell.padBottom; }
    public static void padBottom(Cell<?> cell, float value) { cell.padBottom = value; }
    public static float padRight(Cell<?> cell) { return cell.padRight; }
    public static void padRight(Cell<?> cell, float value) { cell.padRight = value; }
    /**
     * The computed paddings have getters only, so they can be shown but not edited through this
     * class.
     */
    public static float computedPadTop(Cell<?> cell) { return cell.computedPadTop; }
    public static float computedPadLeft(Cell<?> cell) { return cell.computedPadLeft; }
    public static float computedPadBottom(Cell<?> cell) { return cell.computedPadBottom; }
    public static float computedPadRight(Cell<?> cell) { return cell.computedPadRight; }
}
