package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Cons;
import arc.func.Prov;
import arc.graphics.Color;
import arc.graphics.Gl;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Fill;
import arc.graphics.g2d.Lines;
import arc.input.KeyCode;
import arc.math.Mat;
import arc.math.Mathf;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.style.Drawable;
import arc.scene.ui.Dialog;
import arc.scene.ui.Image;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.util.Align;
import arc.util.Reflect;
import arc.util.Strings;
import arc.util.Tmp;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.ScriptRuntime;

/**
 * Draws inspection overlays (outlines, margins, cell padding and focus highlights) for one scene,
 * and opens the inspector's helper windows on that same scene.
 */
public class ArcInspector {
    private static final Color focusFill = Color.valueOf("ffd37f33");

    public static final int padTextColor = Color.green.rgba();
    public static final int marginColor = Color.orange.cpy().a(0.5f).rgba();
    public static final int marginTextColor = ArcStyles.accent.rgba();
    /**
     * Shared scratch state. Any helper may overwrite tmp1, so a value left in it does not survive
     * a call to another drawing method.
     */
    private static final Mat oldTransform = new Mat();
    private static final Vec2 tmp1 = new Vec2();

    private final Scene scene;

    /**
     * Both options are read from settings once, when the inspector is created.
     */
    private boolean checkCullingArea = Core.settings.getBool("arcui.inspect.checkCullingArea", false);
    private boolean drawHiddenPad = Core.settings.getBool("arcui.inspect.drawHiddenPad", false);

    private Element drawPadElem;

    private class InspectorDialog extends Window {
        InspectorDialog(String title, float prefWidth, float prefHeight, boolean pad) {
            super(ArcInspector.this.scene, title, prefWidth, prefHeight, pad);
        }
        InspectorDialog(String title, float prefWidth, float prefHeight, boolean pad, boolean noNow) {
            super(ArcInspector.this.scene, title, prefWidth, prefHeight, pad, noNow);
        }
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String title, float prefWidth, float prefHeight, boolean pad) {
            super(title, prefWidth, prefHeight, pad);
        }
        DisposableInspectorDialog(String title, float prefWidth, float prefHeight, boolean pad, boolean noNow) {
            super(title, prefWidth, prefHeight, pad, noNow);
        }
    }

    private void drawPad(Element e, Vec2 tmp) {
        // A hidden element is skipped together with its whole subtree unless hidden padding
        // drawing is on.
        if (!drawHiddenPad && !e.visible) return;
        e.localToStageCoordinates(tmp.set(0, 0));
        if (checkCullingArea) {
            e.localToParentCoordinates(tmp1.set(0, 0));
            // The culling test uses parent coordinates, because the culling area is expressed in
            // those.
            if (e.cullable && e.parent != null && e.parent.getCullingArea() != null && !e.parent.getCullingArea().overlaps(tmp1.x, tmp1.y, e.getWidth(), e.getHeight())) return;
        }
        float stroke = e instanceof Group ? 2f : 1f;
        Draw.color(e instanceof Group ? Color.sky : Color.green, 0.9f);
        Lines.stroke(stroke);
        // The outline is shifted down by the stroke and grown by it, so the line sits around the
        // element instead of over its edge.
        dashRect(tmp.x, tmp.y - stroke, clamp(tmp, e.getWidth() + stroke, true), clamp(tmp, e.getHeight() + stroke, false));
        if (e instanceof Table t) {
            drawMargin(tmp, t);
            drawPadding(e, tmp, t);
        }
        // Only the chosen element also shows the padding of its own cell in the parent table.
        if (e == drawPadElem && e.parent instanceof Table parent) {
            drawPadding(e, tmp, parent);
        }
        if (e instanceof Group group) {
            // Each recursive call overwrites tmp, so the group's position is kept before the
            // children are visited.
            float x = tmp.x, y = tmp.y;
            for (Element c : group.getChildren()) {
                drawPad(c, tmp.set(x, y));
            }
        }
    }

    private static float clamp(Vec2 vec2, float scl, boolean x) {
        // Caps a length between 0 and the position plus the screen size. At x = 100 on a 1920-wide
        // screen, a width is capped at 2020.
        return Mathf.clamp(scl, 0, x ? vec2.x + Core.graphics.getWidth() : vec2.y + Core.graphics.getHeight());
    }

    private static void drawPadding(Element e, Vec2 tmp, Table parent) {
        Draw.color(-1930847627);
        Cell<?> cell = parent.getCell(e);
        if (cell != null) {
            drawMarginOrPad(tmp, e, true, CellAccess.padLeft(cell), CellAccess.padTop(cell), CellAccess.padRight(cell), CellAccess.padBottom(cell));
        }
        Draw.color();
    }

    private static void drawMargin(Vec2 tmp, Table t) {
        // Margins are skipped when the alpha byte of the packed RGBA colour is zero.
        if ((marginColor & 0xFF) == 0) return;
        Draw.color(marginColor);
        drawMarginOrPad(tmp, t, false, t.getMarginLeft(), t.getMarginTop(), t.getMarginRight(), t.getMarginBottom());
        Draw.color();
    }

    /**
     * Draws one filled strip and a value label per non-zero side. Margins are drawn inside the
     * element and padding outside it.
     */
    private static void drawMarginOrPad(Vec2 vec2, Element e, boolean isPad, float l, float t, float r, float b) {
        l = clamp(vec2, l, true);
        t = clamp(vec2, t, false);
        r = clamp(vec2, r, true);
        b = clamp(vec2, b, false);
        if (isPad) {
            // Negated pad values make each strip extend outward from the element's edge.
            l *= -1;
            t *= -1;
            r *= -1;
            b *= -1;
        }
        Color c = Tmp.c1.set(isPad ? padTextColor : marginTextColor);
        // The label scale cancels the negation, so padding is still printed as its positive value.
        float s = isPad ? -1 : 1;
        float x = vec2.x, y = vec2.y;
        float w = e.getWidth();
        float h = e.getHeight();
        float offy = ArcStyles.label.font.getLineHeight() * .6f;
        drawSideIndicator(l, s, c, x, y, l, h, x + l / 2, y + (offy + h) / 2);
        drawSideIndicator(b, s, c, x, y, w, b, x + w / 2, y + b);
        // Top and right strips start at the far edge and use negative extents, so they grow back
        // toward the same side as the margin.
        drawSideIndicator(t, s, c, x, y + h, w, -t, x + w / 2, y + h - t / 2);
        drawSideIndicator(r, s, c, x + w, y, -r, h, x + w - r / 2, y + (offy + h) / 2);
    }

    private static void drawSideIndicator(float leftSide, float scl, Color color, float leftSrcX, float srcY, float recW, float recH, float textX, float textY) {
        // A zero side draws neither a strip nor a label.
        if (leftSide == 0) return;
        Fill.crect(leftSrcX, srcY, recW, recH);
        ArcStyles.label.font.draw(Strings.autoFixed(leftSide * scl, 1), textX, textY, color, 0.6f, false, Align.center);
    }

    private void drawFocus(Element e, Color c) {
        drawFocus(e, c, false);
    }
    private void drawFocus(Element e, Color c, boolean drawCell) {
        // Only elements in this inspector's scene are highlighted.
        if (e == null || e.getScene() != scene) return;
        if (checkCullingArea && e.cullable && e.parent != null && e.parent.getCullingArea() != null) {
            e.localToParentCoordinates(tmp1.set(0, 0));
            if (!e.parent.getCullingArea().overlaps(tmp1.x, tmp1.y, e.getWidth(), e.getHeight())) return;
        }
        if (drawCell) {
            Cell<?> cell = CellAccess.cell(e);
            if (cell != null) {
                drawCellFocus(cell, e);
                return;
            }
        }
        Group transformParent = transformParent(e);
        boolean restoreTransform = false;
        Gl.flush();
        if (transformParent != null) {
            // The batch transform is saved into the shared matrix and restored in the finally
            // block, so an exception while drawing cannot leave later drawing transformed.
            oldTransform.set(Draw.trans());
            // Coordinates from here on are relative to the group's computed transform, so rotated
            // or scaled groups are outlined in their own space.
            Draw.trans((Mat) Reflect.get(Group.class, transformParent, "computedTransform"));
            // An element that is itself the transforming group has its origin at (0, 0) in its own
            // transform.
            if (e == transformParent) {
                tmp1.set(0, 0);
            } else {
                e.localToAscendantCoordinates(transformParent, tmp1.set(0, 0));
            }
            restoreTransform = true;
        } else {
            e.localToStageCoordinates(tmp1.set(0, 0));
        }
        try {
            // Hidden elements get a fainter fill. The fill is skipped entirely when the rectangle
            // lies fully off the stage.
            float fillAlpha = focusFill.a * (e.visible ? 0.9f : 0.6f);
            if (fillAlpha > 0 && overlapsStage(tmp1.x, tmp1.y, e.getWidth(), e.getHeight())) {
                Draw.color(focusFill, fillAlpha);
                Fill.crect(tmp1.x, tmp1.y, e.getWidth(), e.getHeight());
            }
            if (!e.visible) {
                // The "hidden" label is clamped so it stays inside the scene.
                ArcStyles.label.font.draw("hidden", Mathf.clamp(tmp1.x, 0, scene.getWidth() - 72), Mathf.clamp(tmp1.y + 18, 18, scene.getHeight()));
            }
            Draw.color(ArcStyles.accent);
            Lines.stroke(1f);
            dashRect(tmp1.x - 1, tmp1.y - 1, e.getWidth() + 1, e.getHeight() + 1);
        } finally {
            if (restoreTransform) Draw.trans(oldTransform);
        }
    }

    private void drawCellFocus(Cell<?> cell, Element e) {
        // Any failure here only skips the cell outline for this frame.
        try {
            Table t = cell.getTable();
            // Layout is validated first so the column widths and row heights match the current
            // layout.
            t.validate();
            int col = CellAccess.column(cell), row = CellAccess.row(cell);
            // Without this guard, a cell whose index lies outside the table's grid would be looked
            // up out of range.
            if (col < 0 || row < 0 || col >= t.getColumns() || row >= t.getRows()) return;
            float width = t.getColumnWidth(col), height = t.getRowHeight(row);
            e.localToStageCoordinates(tmp1.set(0, 0));
            int align = CellAccess.align(cell);
            // Horizontal offset of the cell rectangle from the element origin. For a centered
            // element 50 wide in a 100-wide column with padLeft 10 and padRight 4, the offset is
            // (50 - 100 - 10 + 4) / 2 = -28.
            float cellX = (align & Align.left) != 0 ? -CellAccess.computedPadLeft(cell) : (align & Align.right) != 0 ? CellAccess.computedPadRight(cell) - width + e.getWidth() : (e.getWidth() - width - CellAccess.computedPadLeft(cell) + CellAccess.computedPadRight(cell)) / 2;
            float cellY = (align & Align.top) != 0 ? CellAccess.computedPadTop(cell) - height + e.getHeight() : (align & Align.bottom) != 0 ? -CellAccess.computedPadBottom(cell) : (e.getHeight() - height - CellAccess.computedPadBottom(cell) + CellAccess.computedPadTop(cell)) / 2;
            Draw.color(ArcStyles.error);
            Lines.stroke(2f);
            dashRect(tmp1.x + cellX - 1, tmp1.y + cellY - 1, width + 2, height + 2);
            Draw.color(Color.royal);
            Lines.stroke(3f);
            dashRect(tmp1.x - 1.5f, tmp1.y - 1.5f, e.getWidth() + 3, e.getHeight() + 3);
        } catch (Throwable ignored) {}
    }

    private boolean overlapsStage(float x, float y, float width, float height) {
        return x + width >= 0 && y + height >= 0 && x <= scene.getWidth() && y <= scene.getHeight();
    }

    private void dashRect(float x, float y, float width, float height) {
        dashLineBasic(x, y, x + width, y);
        dashLineBasic(x + width, y, x + width, y + height);
        dashLineBasic(x + width, y + height, x, y + height);
        dashLineBasic(x, y + height, x, y);
    }

    private void dashLineBasic(float x, float y, float x2, float y2) {
        // There is one dash per 4 px of the longer axis. An 80 px edge gives 80 / 8 * 2 = 20.
        // Edges under 4 px give 0.
        int cap = (int) (Math.max(Math.abs(x - x2), Math.abs(y - y2)) / 8 * 2);
        Lines.dashLine(x, y, x2, y2, cap);
    }

    // Nearest transforming group at or above the element; none when it sits in or directly under a scroll pane
    private Group transformParent(Element e) {
        Group parent = e instanceof Group g ? g : e.parent;
        while (parent != null && !parent.isTransform()) {
            parent = parent.parent;
        }
        // In that case stage coordinates are used instead of a group transform.
        if (parent != null && (parent instanceof ScrollPane || parent.parent instanceof ScrollPane)) return null;
        return parent;
    }

    void showScriptDialog(Element element) {
        if (element == null) return;
        InspectorDialog dialog = new DisposableInspectorDialog("JS", 120, 80, true);
        dialog.setModal(false);
        dialog.setMovable(true);
        dialog.setResizable(true);
        dialog.setCentered(false);
        dialog.closeOnBack();
        dialog.cont.add(element).grow();
        dialog.show(scene);
        // Size is at least the scaled 240x160 or the preferred size, whichever is larger, but no
        // more than the scene minus 20, and never negative.
        dialog.setSize(Math.min(Math.max(Scl.scl(240), dialog.getPrefWidth()), Math.max(0, scene.getWidth() - 20)), Math.min(Math.max(Scl.scl(160), dialog.getPrefHeight()), Math.max(0, scene.getHeight() - 20)));
        dialog.setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.center);
        dialog.keepInStage();
    }

    private void reportError(Throwable e) {
        InspectorDialog dialog = new DisposableInspectorDialog("Exception", 120, 80, false) {
            @Override
            public float getPrefWidth() {
                // Preferred size is capped to the scene so long traces cannot push the dialog off
                // screen.
                return Math.min(super.getPrefWidth(), ArcInspector.this.scene.getWidth());
            }

            @Override
            public float getPrefHeight() {
                return Math.min(super.getPrefHeight(), ArcInspector.this.scene.getHeight());
            }
        };
        dialog.setModal(false);
        dialog.setMovable(true);
        dialog.setCentered(false);
        dialog.getCell(dialog.cont).minSize(0);
        Label label = new Label(InspectorReflection.error(e));
        label.setWrap(true);
        dialog.cont.add(label).width(Math.min(600, scene.getWidth() - 40)).color(Color.red).row();
        dialog.cont.pane(t -> {
            Throwable current = e;
            int depth = 1;
            // Lists every throwable in the cause chain, numbered from 1, each followed by its
            // stack frames.
            while (current != null) {
                t.add(depth + ". " + InspectorReflection.error(current)).left().row();
                for (StackTraceElement element : current.getStackTrace()) {
                    t.add(element.toString()).left().row();
                }
                current = current.getCause();
                depth++;
            }
        }).maxHeight(300).grow();
        dialog.closeOnBack();
        dialog.show(scene);
        // The dialog is centred after show() because its size is known only once it has been laid
        // out.
        dialog.setPosition((scene.getWidth() - dialog.getWidth()) / 2, (scene.getHeight() - dialog.getHeight()) / 2);
        dialog.keepInStage();
    }

    private ScrollPane menuPane(Table table) {
        ScrollPane pane = new ScrollPane(table, ArcStyles.scrollPane);
        pane.setScrollingDisabled(true, false);
        pane.setOverscroll(false, false);
        // Vertical scrolling is turned off each frame while the content fits exactly.
        pane.update(() -> pane.setScrollingDisabled(true, Mathf.equal(pane.getHeight(), pane.getPrefHeight())));
        return pane;
    }

    private void checkBound(Table table) {
        if (table.getWidth() > scene.getWidth()) table.setWidth(scene.getWidth());
        if (table.getHeight() > scene.getHeight()) table.setHeight(scene.getHeight());
        // The size is clamped first, then the table is kept in the stage, and then it is re-laid
        // out from its new bounds.
        table.keepInStage();
        table.invalidateHierarchy();
        table.pack();
    }

    private void positionTooltip(Element lying, int lAlign, Table tooltip, int pAlign) {
        applyPos(lying, lAlign, tooltip, pAlign);
        // Alignment is flipped vertically, then horizontally, when the tooltip leaves the scene.
        // keepInStage is the final fallback.
        if (tooltip.y + tooltip.getHeight() > scene.getHeight() || tooltip.y < 0) {
            lAlign = flipV(lAlign);
            pAlign = flipV(pAlign);
            applyPos(lying, lAlign, tooltip, pAlign);
        }
        if (tooltip.x + tooltip.getWidth() > scene.getWidth() || tooltip.x < 0) {
            lAlign = flipH(lAlign);
            pAlign = flipH(pAlign);
            applyPos(lying, lAlign, tooltip, pAlign);
        }
        tooltip.keepInStage();
    }

    private void applyPos(Element lying, int lAlign, Table tooltip, int pAlign) {
        // getX/getY with an alignment are in parent coordinates. Subtracting the position turns
        // them into a local point before the conversion to stage coordinates.
        lying.localToStageCoordinates(tmp1.set(lying.getX(lAlign) - lying.x, lying.getY(lAlign) - lying.y));
        tooltip.setPosition(tmp1.x, tmp1.y, pAlign);
    }

    /**
     * Only top and bottom are swapped. Vertically centred alignment is returned unchanged.
     */
    private int flipV(int align) {
        if (Align.isTop(align)) {
            align &= ~Align.top;
            align |= Align.bottom;
        } else if (Align.isBottom(align)) {
            align &= ~Align.bottom;
            align |= Align.top;
        }
        return align;
    }

    private int flipH(int align) {
        if (Align.isLeft(align)) {
            align &= ~Align.left;
            align |= Align.right;
        } else if (Align.isRight(align)) {
            align &= ~Align.right;
            align |= Align.left;
        }
        return align;
    }

    private boolean mouseDown() {
        return Core.input.keyDown(KeyCode.mouseLeft) || Core.input.keyDown(KeyCode.mouseRight) || Core.input.keyDown(KeyCode.mouseMiddle);
    }

    private void alignTable(Table table, int align) {
        table.align(align);
        table.layout();
    }

    public Window showJavaObject(Object object) {
        JavaObjectInfo info = new JavaObjectInfo(object);
        info.showWindow();
        return info;
    }

    public Window showJavaObject(Object object, Class<?> expectedType) {
        JavaObjectInfo info = new JavaObjectInfo(object, expectedType);
        info.showWindow();
        return info;
    }

    @FunctionalInterface
    private interface ValueGetter {
        Object get() throws Throwable;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void set(Object value) throws Throwable;
    }

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Throwable;
    }

    private void watch(String name, ValueGetter getter) {
        InspectorDialog dialog = new DisposableInspectorDialog(name, 220, 120, true);
        dialog.setMovable(true);
        dialog.setResizable(true);
        dialog.setCentered(false);
        dialog.closeOnBack();
        // The value is re-read every frame only while its auto-refresh flag is set.
        ObjectValue value = new ObjectValue(Object.class, null, getter, null);
        value.update(() -> {
            if (value.autoRefresh) value.refresh();
        });
        dialog.cont.pane(t -> t.add(value).grow()).grow();
        dialog.show(scene);
        dialog.setSize(Math.min(Scl.scl(500), scene.getWidth() - 20), Scl.scl(180));
        dialog.setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.topLeft);
        dialog.keepInStage();
    }

    private void preview(Drawable drawable) {
        InspectorDialog dialog = new DisposableInspectorDialog("img", 220, 180, true);
        dialog.setMovable(true);
        dialog.setResizable(true);
        dialog.setCentered(false);
        dialog.closeOnBack();
        dialog.cont.add(new Image(drawable)).grow();
        dialog.show(scene);
        dialog.setSize(Scl.scl(320), Scl.scl(260));
        dialog.keepInStage();
    }

    private void runChecked(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            reportError(e);
        }
    }

    private void contextMenu(Element element, Prov<InspectorPopup> menu) {
        element.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                // Only the right button opens the menu. The event is stopped so ancestor listeners
                // do not also react to it.
                if (button != KeyCode.mouseRight) return false;
                menu.get().showAt(Core.input.mouseX(), Core.input.mouseY());
                event.stop();
                return true;
            }
        });
    }

    private void requestValue(String title, String expr, Object self, String saveExpr, Object currValue, ValueSetter setter) {
        new JavaRequest(title, expr, self, saveExpr, currValue, setter).showWindow();
    }

    /**
     * Strings and characters are quoted and escaped. Numbers and booleans are written as-is. Any
     * other value is written as p1.
     */
    private String literal(Object value) {
        if (value == null) return "null";
        if (value instanceof String || value instanceof Character) {
            return "\"" + ScriptRuntime.escapeString(String.valueOf(value), '"') + "\"";
        }
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        return "p1";
    }

    private void pickDrawable(Drawable current, Cons<Drawable> setter) {
        InspectorPopup menu = new InspectorPopup();
        menu.item("null", () -> setter.get(null));
        for (Field field : ArcStyles.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Drawable.class.isAssignableFrom(field.getType())) continue;
            // Each field is read separately, so one failing field reports an error while the rest
            // are still listed.
            runChecked(() -> {
                // A null receiver is used because only static fields reach this point.
                Drawable drawable = (Drawable) field.get(null);
                menu.item(field.getName(), () -> setter.get(drawable));
            });
        }
        menu.separator();
        menu.item("Set", Icons.edit, () -> requestValue("Drawable", "p1", null, "p1", current,
                value -> setter.get((Drawable) InspectorReflection.convert(value, Drawable.class))));
        menu.showAt(Core.input.mouseX(), Core.input.mouseY());
    }

    private String summary(Element element) {
        return name(element) + " x=" + element.x + " y=" + element.y + " w=" + element.getWidth() + " h=" + element.getHeight();
    }

    private String positionText(Element e) {
        return "(" + Strings.autoFixed(e.x, 2) + ", " + Strings.autoFixed(e.y, 2) + ")";
    }

    private void openCell(Element element) {
        Cell<?> cell = CellAccess.cell(element);
        if (cell != null) new CellDetails(cell).showWindow();
    }

    private void openAllCells(Table table) {
        new AllCells(table).showWindow();
    }

    private void confirmRemove(Element e) {
        // The scene root and the inspector's own elements are never offered for removal.
        if (e == null || e == scene.root || isInspectorElement(e)) return;
        Dialog dialog = new Dialog("Remove?", dialogStyle());
        styleDialog(dialog);
        dialog.setModal(true);
        dialog.cont.add(name(e)).pad(8).row();
        dialog.buttons.button("Cancel", Icons.cancel, ArcStyles.textButton, dialog::hide);
        dialog.buttons.button("Remove", Icons.ok, ArcStyles.textButton, () -> {
            removeElement(e);
            dialog.hide();
        });
        dialog.show(scene, null);
    }
}
