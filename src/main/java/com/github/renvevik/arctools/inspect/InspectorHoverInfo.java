/*
 * Builds a hover panel that describes a UI element and ignores touch input. A header shows the
 * element's name, a "hidden" tag and its size, and labelled property rows follow in groups split
 * by separator lines. The constructor registers each row once, with a function that turns an
 * element into text, or into null when the row should be hidden. updateFor runs every function,
 * empties the cells of rows that returned null, shows a separator only where it sits between
 * visible rows, and then repacks the panel. The order of the rows list matches the table order,
 * and the separator pass depends on that.
 */
package com.github.renvevik.arctools.inspect;

import arc.graphics.Color;
import arc.math.Mathf;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.event.Touchable;
import arc.scene.ui.Image;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;
import arc.util.Align;
import arc.util.Reflect;
import arc.util.Strings;

import com.github.renvevik.arc.ui.ArcStyles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Function;

final class InspectorHoverInfo extends Table {
    private final Label nameLabel = new Label(""), sizeLabel = new Label(""), hiddenLabel = new Label("hidden");
    private final Image colorSwatch = new Image(ArcStyles.white);
    /**
     * Header cell that updateFor switches between holding hiddenLabel and holding nothing.
     */
    private Cell<?> hiddenCell;
    /**
     * Entries in table order. Separator entries have a null label and a null value function, and
     * updateFor uses the null value to tell them apart from property rows.
     */
    private final Seq<Row> rows = new Seq<>();

    /**
     * Pairs a table cell with the element to put back into it when the row is shown, the label
     * that receives the text, and the function that computes that text.
     */
    private record Row(Cell<?> cell, Element element, Label label, Function<Element, String> value) {}

    InspectorHoverInfo() {
        name = "inspector-hover-info";
        touchable = Touchable.disabled;
        background(ArcStyles.panel);
        margin(4f);
        defaults().growX();
        table(top -> {
            top.add(nameLabel).fontScale(0.85f).color(Color.violet).padLeft(-4f);
            hiddenCell = top.add(hiddenLabel).fontScale(0.8f).color(ArcStyles.accent).pad(4f, 8f, 4f, 4f);
            top.add(sizeLabel).fontScale(0.8f).color(Color.lightGray).padLeft(10f).right().labelAlign(Align.right).growX();
        }).growX().row();
        row("Touchable", t -> t.touchable.name());
        // Keeps six characters of the color text when alpha is exactly 1 and eight otherwise, so
        // the alpha digits appear only when the color is not fully opaque.
        row("Color", c -> c.color.toString().substring(0, c.color.a == 1 ? 6 : 8), colorSwatch);
        row("Transform", e -> e instanceof Group g && g.isTransform() ? "True" : null);
        // Takes the rotation modulo 360, so whole turns count as no rotation: 720 is hidden, while
        // -90 is shown as "-90".
        row("Rotation", e -> !Mathf.equal(e.rotation % 360, 0) ? number(e.rotation) : null);
        row("Translation", e -> e.translation.isZero() ? null : pair(e.translation.x, e.translation.y, ", "));
        row("Style", InspectorHoverInfo::styleName);
        row("Align", e -> e instanceof Table t ? Align.toString(t.getAlign()) : null);
        row("ElemScale", e -> Mathf.equal(e.scaleX, 1) && Mathf.equal(e.scaleY, 1) ? null : pair(e.scaleX, e.scaleY));
        separator();
        // cell(e) is null for an element that is not placed in a table cell, so every row in this
        // group hides for such elements.
        row("CellAlign", e -> cell(e) == null ? null : Align.toString(CellAccess.align(cell(e))));
        // Hidden at the default colspan of 1, so only spans wider than one column are listed.
        row("Colspan", e -> cell(e) == null || CellAccess.colspan(cell(e)) == 1 ? null : String.valueOf(CellAccess.colspan(cell(e))));
        // The row hides only when both sizes are zero. sizePairIfNonzero prints infinite values as
        // words and does not treat them as numbers.
        row("MinSize", e -> cell(e) == null ? null : sizePairIfNonzero(CellAccess.minWidth(cell(e)), CellAccess.minHeight(cell(e))));
        row("MaxSize", e -> cell(e) == null ? null : sizePairIfNonzero(CellAccess.maxWidth(cell(e)), CellAccess.maxHeight(cell(e))));
        // Expand values are compared as integers and fill values as floats, and any nonzero value
        // counts as on. axes returns null when neither axis is on, which hides the row.
        row("Expand", e -> cell(e) == null ? null : axes(CellAccess.expandX(cell(e)) != 0, CellAccess.expandY(cell(e)) != 0));
        row("Fill", e -> cell(e) == null ? null : axes(CellAccess.fillX(cell(e)) != 0f, CellAccess.fillY(cell(e)) != 0f));
        row("Uniform", e -> cell(e) == null ? null : axes(CellAccess.uniformX(cell(e)), CellAccess.uniformY(cell(e))));
        separator();
        row("LabelAlign", e -> e instanceof Label l ? Align.toString(l.getLabelAlign()) : null);
        row("LineAlign", e -> e instanceof Label l ? Align.toString(l.getLineAlign()) : null);
        row("LabelScale", e -> e instanceof Label l && (!Mathf.equal(l.getFontScaleX(), 1f) || !Mathf.equal(l.getFontScaleY(), 1f)) ? pair(l.getFontScaleX(), l.getFontScaleY()) : null);
        // Reads the label's "wrap" field by reflection.
        row("LabelWrap", e -> e instanceof Label l ? String.valueOf((Boolean)Reflect.get(Label.class, l, "wrap")) : null);
        row("Scaling", e -> e instanceof Image i ? String.valueOf((Object)Reflect.get(Image.class, i, "scaling")) : null);
        separator();
        row("Scroll", e -> e instanceof ScrollPane s ? axes(s.isScrollX(), s.isScrollY()) : null);
    }

    private void row(String key, Function<Element, String> value) {
        row(key, value, null);
    }

    /**
     * Each row is a sub-table with the key on the left and, on the right, an optional 16-unit
     * decoration before a right-aligned value label. The cell that add returns is stored, so
     * updateFor can empty the cell and later refill it with the same sub-table. The call to row()
     * ends the table row, so each entry stays on its own line.
     */
    private void row(String key, Function<Element, String> value, Element decoration) {
        Table row = new Table();
        row.left().defaults().left();
        row.add(key).fontScale(0.84f).color(Color.lightGray).padRight(10f);
        Label label = new Label("");
        row.table(r -> {
            r.right();
            if (decoration != null) r.add(decoration).size(16f).padRight(4f);
            r.add(label).fontScale(0.8f).right().labelAlign(Align.right);
        }).growX().right();
        rows.add(new Row(add(row).growX(), row, label, value));
        row();
    }

    private void separator() {
        Image line = new Image(ArcStyles.white);
        line.setColor(Color.lightGray.cpy().a(0.5f));
        // A null label and a null function mark this entry as a separator for updateFor.
        rows.add(new Row(add(line).height(1).growX().pad(4f, 2f, 4f, 2f), line, null, null));
        row();
    }

    void updateFor(Element element, String name) {
        nameLabel.setText(name);
        colorSwatch.setColor(element.color);
        sizeLabel.setText(pair(element.getWidth(), element.getHeight()));
        // A visible element leaves this cell empty with zero pad and size, so the tag takes no
        // space. A hidden element restores the constructor's padding.
        hiddenCell.setElement(element.visible ? null : hiddenLabel);
        if (element.visible) hiddenCell.pad(0).size(0);
        else hiddenCell.pad(4f, 8f, 4f, 4f).size(Float.NEGATIVE_INFINITY);
        for (Row row : rows) {
            if (row.value == null) continue;
            String text = row.value.apply(element);
            // The cell keeps its place in the table while it is empty, which lets a later call
            // fill it again.
            row.cell.setElement(text == null ? null : row.element);
            if (text != null) row.label.setText(text);
        }
        // a separator is shown only when visible rows exist both before it and after it
        boolean previousContent = false;
        // previousContent records whether a visible row has appeared since the last separator that
        // was shown. For groups A, B and C where only B is empty, the first separator hides
        // because it sees no content ahead, and previousContent stays true, so the second
        // separator shows and exactly one line splits A from C.
        for (int i = 0; i < rows.size; i++) {
            Row row = rows.get(i);
            if (row.value != null) {
                if (row.cell.hasElement()) previousContent = true;
                continue;
            }
            boolean nextContent = false;
            for (int j = i + 1; j < rows.size && rows.get(j).value != null; j++) {
                if (rows.get(j).cell.hasElement()) nextContent = true;
            }
            row.cell.setElement(previousContent && nextContent ? row.element : null);
            // A shown separator gets back its height and padding, and a hidden one collapses to
            // zero.
            if (row.cell.hasElement()) row.cell.height(1).pad(4f, 2f, 4f, 2f);
            else row.cell.height(0).pad(0);
            if (row.cell.hasElement()) previousContent = false;
        }
        // The hierarchy is invalidated before pack so that pack measures the new set of rows and
        // the panel resizes to fit them.
        invalidateHierarchy();
        pack();
    }

    private static Cell<?> cell(Element element) {
        return CellAccess.cell(element);
    }
    private static String number(float value) {
        // Prints the value with at most two decimal places.
        return Strings.autoFixed(value, 2);
    }
    private static String pair(float x, float y) {
        return pair(x, y, " x ");
    }
    private static String pair(float x, float y, String delimiter) {
        return number(x) + delimiter + number(y);
    }
    private static String pairIfNonzero(float x, float y) {
        return x == 0 && y == 0 ? null : pair(x, y);
    }
    private static String sizePairIfNonzero(float x, float y) {
        return x == 0 && y == 0 ? null : sizePair(x, y);
    }
    private static String sizePair(float x, float y) {
        return sizeNumber(x) + " \u00d7 " + sizeNumber(y);
    }
    /**
     * Infinities and NaN are printed as words. Any other value is divided by Scl.scl() to give
     * unscaled units, so 96 at a scale of 2 prints as "48".
     */
    private static String sizeNumber(float value) {
        if (value == Float.NEGATIVE_INFINITY) return "UNSET";
        if (value == Float.POSITIVE_INFINITY) return "+Infinity";
        if (Float.isNaN(value)) return "NaN";
        return number(value / Scl.scl());
    }
    private static String axes(boolean x, boolean y) {
        // Wraps each axis in color markup, accent for on and gray for off, with [] resetting the
        // color. Only x on gives "[accent]x[] | [gray]y[]", and both off gives null.
        return !x && !y ? null : "[" + (x ? "accent" : "gray") + "]x[] | [" + (y ? "accent" : "gray") + "]y[]";
    }
    /**
     * Calls a public getStyle method and compares the result by identity with every public static
     * field of ArcStyles. It returns null when the method is missing or nothing matches, which
     * hides the Style row.
     */
    private static String styleName(Element element) {
        try {
            Object target = element.getClass().getMethod("getStyle").invoke(element);
            for (Field field : ArcStyles.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) == target) return "ArcStyles." + field.getName();
            }
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
        return null;
    }
}
