/*
 * Hides and restores a table cell's content while the cell itself stays in the table. remove()
 * saves the element and a copy of the cell's settings, then resets the cell to emptyCell's
 * defaults and clears it; build() puts both back. The removed flag makes each call do nothing when
 * already in that state, and both calls relayout the table.
 */
package com.github.renvevik.arctools.ui;

import arc.scene.Element;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;

public final class BindCell {
    private static final Cell<?> emptyCell = new Cell<>();

    public final Cell<?> cell;
    private Element element;
    private Cell<?> copy;
    private boolean removed;

    private BindCell(Cell<?> cell) {
        this.cell = cell;
    }

    public static BindCell ofConst(Cell<?> cell) {
        return new BindCell(cell);
    }

    public void build() {
        if (!removed) return;
        cell.set(copy).setElement(element);
        removed = false;
        cell.getTable().invalidateHierarchy();
    }

    public void remove() {
        if (removed) return;
        element = cell.get();
        if (copy == null) copy = new Cell<>();
        copy.set(cell);
        // The colspan is kept so the empty cell still spans the same columns and the rest of the
        // row does not shift.
        cell.set(emptyCell)
                .colspan(CellAccess.colspan(copy))
                .clearElement();
        removed = true;
        cell.getTable().invalidateHierarchy();
    }

    public void toggle(boolean visible) {
        if (visible) build();
        else remove();
    }
}
