/*
 * Adds a live inspector to one Arc Scene. A transparent layer draws outlines, padding and hover
 * info each frame. A capture listener on the root turns key presses and pointer moves into pick
 * mode. In pick mode the element under the pointer is hit-tested, skipping the inspector's own
 * windows and menus, and on release it goes to a caller's callback or opens an InspectorWindow
 * tree. The tree, element, cell, all-cells and Java reflection windows all write the shared focus
 * fields (focused, pinned, focusedWindow, focusedCell), and the layer reads those fields to decide
 * what to outline. The tester and settings entry points call initializeTester lazily, so
 * testerFiles and testerTasks are set before any tester window or startup task uses them.
 */
package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.files.Fi;
import arc.func.Boolc;
import arc.func.Boolp;
import arc.func.Cons;
import arc.func.Floatc;
import arc.func.Floatp;
import arc.func.Prov;
import arc.graphics.Color;
import arc.graphics.Gl;
import arc.graphics.Texture;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Fill;
import arc.graphics.g2d.Lines;
import arc.graphics.g2d.TextureRegion;
import arc.input.KeyCode;
import arc.math.Mat;
import arc.math.Mathf;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.actions.Actions;
import arc.scene.event.ElementGestureListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.BaseDrawable;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Dialog;
import arc.scene.ui.Image;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.CellAccess;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.ObjectSet;
import arc.struct.Seq;
import arc.util.Align;
import arc.util.Log;
import arc.util.Reflect;
import arc.util.Strings;
import arc.util.Tmp;
import arc.util.serialization.Jval;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arc.ui.TextDrawable;
import com.github.renvevik.arctools.SettingsUI;
import com.github.renvevik.arctools.ui.BindCell;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.NoMarkupLabel;
import com.github.renvevik.arctools.ui.PreviewUtils;
import com.github.renvevik.arctools.ui.Window;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.mozilla.javascript.ScriptRuntime;

/**
 * Inspector for one Scene. install keeps a single instance per scene, adds the overlay layer to
 * the scene root and puts its capture listener ahead of every other listener on that root.
 * Draws inspection overlays (outlines, margins, cell padding and focus highlights) for one scene,
 * and opens the inspector's helper windows on that same scene.
 */
public class ArcInspector {
    /**
     * One inspector per scene. install adds at most one entry per scene, and get and the static
     * beforeDraw only look entries up; dispose leaves the entry in place.
     */
    private static final ObjectMap<Scene, ArcInspector> inspectors = new ObjectMap<>();
    /**
     * Painted over the whole scene by InspectorLayer.draw while pick mode is active, so the user
     * can see that clicks are being captured.
     */
    private static final Color maskColor = Color.valueOf("00000055");
    /**
     * Fill for the focused element's box; drawFocus multiplies its alpha by 0.9 for visible
     * elements and 0.6 for hidden ones.
     */
    private static final Color focusFill = Color.valueOf("ffd37f33");
    private static final Color focusLine = Color.valueOf("ffd37fff");
    private static final Color pinnedLine = Color.valueOf("7fd8ffff");
    private static final Color cellLine = Color.valueOf("e55454ff");
    /**
     * Packed colour passed straight to Draw.color(int) in drawPadding for cell-padding strips.
     */
    public static final int padColor = 0x8ce99a75;
    /**
     * Used for the padding numbers and for the "Padding" legend row in uiSettings, so the legend
     * matches the overlay.
     */
    public static final int padTextColor = Color.green.rgba();
    /**
     * drawMargin tests the low byte of this packed value, which is the alpha channel in rgba8888
     * packing, and draws nothing when it is zero.
     */
    public static final int marginColor = Color.orange.cpy().a(0.5f).rgba();
    public static final int marginTextColor = ArcStyles.accent.rgba();
    /**
     * Colour of the one-pixel separators drawn under tree rows, menu items and settings rows.
     */
    private static final Color underlineColor = Color.lightGray.cpy().a(0.5f);
    private static final float dashTileSize = 8f;
    /**
     * Static and shared by every inspector: drawFocus saves Draw's current transform here before
     * swapping in a group's transform, and restores it in a finally block.
     */
    private static final Mat oldTransform = new Mat();
    /**
     * Scratch vector shared by drawFocus, drawCellFocus, drawPad's culling test, applyPos and the
     * search scroll in InspectorWindow.act; no caller keeps its value past the call that filled
     * it.
     */
    private static final Vec2 tmp1 = new Vec2();
    /**
     * Running stage position that InspectorLayer.draw hands to drawPad, which overwrites it while
     * walking the subtree.
     */
    private static final Vec2 tmp2 = new Vec2();
    /**
     * Row background used for unfocused tree rows; it draws nothing.
     */
    private static final Drawable rowNone = new BaseDrawable();
    /**
     * Row background for the focused or pinned tree row; it delegates to ArcStyles.selection and
     * draws nothing when that style is null, so a missing style only removes the highlight.
     */
    private static final Drawable rowFlatDown = new BaseDrawable() {
        @Override
        public void draw(float x, float y, float width, float height) {
            if (ArcStyles.selection != null) ArcStyles.selection.draw(x, y, width, height);
        }

        @Override
        public void draw(float x, float y, float originX, float originY, float width, float height,
                         float scaleX, float scaleY, float rotation) {
            if (ArcStyles.selection != null) {
                ArcStyles.selection.draw(x, y, originX, originY, width, height, scaleX, scaleY, rotation);
            }
        }
    };

    /**
     * The scene this inspector is bound to; every window, menu and overlay it creates is shown on
     * this scene.
     */
    private final Scene scene;
    /**
     * Overlay group added to the root; it is untouchable so hit tests pass through it, but it
     * draws every frame after being moved to the front.
     */
    private final InspectorLayer layer;
    /**
     * Full-scene element that exists only during a left press in pick mode; its hit() answers only
     * while cancelEvent is set, so it swallows hits meant for the rest of the scene.
     */
    private final Element mask;
    /**
     * Elements hidden with the F key during picking, mapped to the visibility they had before;
     * restoreFiltered puts every one back and empties the map.
     */
    private final ObjectMap<Element, Boolean> filtered = new ObjectMap<>();
    /**
     * Keyboard focus saved by beginSelect, because the layer takes the focus while picking so key
     * events pass the root's capture listener.
     */
    private Element previousKeyboardFocus;
    /**
     * When set, a completed pick is passed here instead of opening a tree window, and hit() stops
     * skipping inspector elements.
     */
    private Cons<Element> selectionCallback;
    /**
     * Only picks that are instances of this type are kept; beginSelect resets it to Element.
     */
    private Class<?> selectionType = Element.class;
    private final InspectorReflection reflection = new InspectorReflection();
    private final Seq<TesterWindow> testers = new Seq<>();
    private final Seq<Runnable> residentDrawTasks = new Seq<>();
    private TesterFiles testerFiles;
    private TesterTasks testerTasks;
    private SettingsUI settingsUI;
    /**
     * These flags are read once from Core.settings under "arcui.inspect." keys; the settings
     * handlers update the field and write the new value back under the same key.
     */
    private boolean hoverInfoWindow = Core.settings.getBool("arcui.inspect.hoverInfoWindow", true);
    private boolean anonymousInsteadSuper = Core.settings.getBool("arcui.inspect.anonymousInsteadSuper", true);
    private boolean checkCullingArea = Core.settings.getBool("arcui.inspect.checkCullingArea", false);
    private boolean drawHiddenPad = Core.settings.getBool("arcui.inspect.drawHiddenPad", false);
    private boolean autoScrollToSearch = Core.settings.getBool("arcui.inspect.autoScrollToSearch", false);
    private boolean debugBounds = Core.settings.getBool("arcui.inspect.debugBounds", false);
    private int maxDepthForAutoExpand = Core.settings.getInt("arcui.inspect.maxDepthForAutoExpand", 5);
    /**
     * Element under the pointer in pick mode; the P key can replace it with its parent.
     */
    private Element selected;
    /**
     * Element currently highlighted from hover in a tree row, focus source or pick; pinned
     * overrides it when set.
     */
    private Element focused;
    /**
     * A window's fixedFocus that stays highlighted until unpinned; setFocus and clearFocus keep
     * focused equal to it while it is set.
     */
    private Element pinned;
    /**
     * Element whose subtree drawPad outlines while debugBounds is on; it also gets its own cell
     * padding drawn inside its parent table.
     */
    private Element drawPadElem;
    /**
     * True from beginSelect until cancelSelect; while true the layer draws the mask and Capture
     * consumes keys and pointer events.
     */
    private boolean selecting;
    /**
     * Set on a left press in pick mode; it blocks a second press until touchUp clears it.
     */
    private boolean locked;
    /**
     * Gate read by the mask's hit(); Capture turns it off around its own hit tests so they see the
     * real elements.
     */
    private boolean cancelEvent;
    /**
     * Tree window that was last shown, activated or hit; removeElement rebuilds only this one.
     */
    private InspectorWindow frontWindow;
    /**
     * Tree window whose row or search field the pointer is in; its drawCell flag and search are
     * used by the layer and by F3.
     */
    private InspectorWindow focusedWindow;
    /**
     * Cell to outline instead of the focused element; setFocus clears it and addFocusSource sets
     * it after calling setFocus.
     */
    private Cell<?> focusedCell;
    /**
     * The one popup shown at a time and its full-scene hitter; hideMenu removes both, and
     * isInspectorElement treats them as inspector parts.
     */
    private Table activeMenu;
    private Table activeSubMenu;
    private TextButton activeSubMenuButton;
    private Element activeMenuHitter;
    private Element activeSubMenuHitter;

    /**
     * Builds the mask and layer and hooks both into the scene. Capture is inserted at index 0 of
     * the root's capture listeners so it sees key and pointer events before other capture
     * listeners on the root and can stop them.
     */
    private ArcInspector(Scene scene) {
        this.scene = scene;
        mask = new Element() {
            @Override
            public Element hit(float x, float y, boolean touchable) {
                // While a press is active the mask is the top child of the root, so returning
                // itself here makes the whole scene beneath it unreachable.
                return selecting && cancelEvent ? this : null;
            }
        };
        mask.setFillParent(true);
        mask.touchable = Touchable.enabled;
        layer = new InspectorLayer();
        layer.setFillParent(true);
        // Disabled so Group.hit never returns the layer or its hover info; it still draws because
        // drawing does not depend on touchability.
        layer.touchable = Touchable.disabled;
        scene.root.addChild(layer);
        scene.root.getCaptureListeners().insert(0, new Capture());
    }

    /**
     * Idempotent: a second call for the same scene returns the existing inspector rather than
     * adding a second layer and listener. A null scene yields null.
     */
    public static ArcInspector install(Scene scene) {
        if (scene == null) return null;
        ArcInspector inspector = inspectors.get(scene);
        if (inspector != null) {
            return inspector;
        }
        inspector = new ArcInspector(scene);
        inspectors.put(scene, inspector);
        return inspector;
    }

    public static ArcInspector get(Scene scene) {
        return inspectors.get(scene);
    }

    /**
     * Safe to call for any scene; scenes without an inspector are ignored.
     */
    public static void beforeDraw(Scene scene) {
        ArcInspector inspector = inspectors.get(scene);
        if (inspector != null) inspector.beforeDraw();
    }

    /**
     * Keeps the layer covering the whole scene, refreshes the hover info for the current target,
     * and moves the layer to the front so it draws above windows added later. InspectorLayer.act
     * also calls this every frame.
     */
    private void beforeDraw() {
        layer.setBounds(0f, 0f, scene.getWidth(), scene.getHeight());
        layer.updateInfo();
        layer.toFront();
    }

    /**
     * Each call opens a fresh tree window rooted at the element; null is ignored.
     */
    public void inspect(Element element) {
        if (element == null) return;
        new InspectorWindow(element).showWindow();
    }

    public void pick() {
        beginSelect();
    }

    /**
     * With "multi_windows" on it reuses a window whose tester reports active(), otherwise creates
     * a new one; with it off the first window is reused for every call. Windows are added to
     * testers and never taken out here.
     */
    public void showTester() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        TesterWindow window = testerFiles.enabled("multi_windows") ?
                testers.find(t -> t.tester.active()) :
                testers.isEmpty() ? null : testers.first();
        if (window == null) {
            window = new TesterWindow();
            testers.add(window);
        }
        window.showWindow();
    }

    /**
     * The SettingsUI and its three sections are built once and kept; later calls only call build()
     * again. testerFiles is created first because the Tester section reads it.
     */
    public void showSettings() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        if (settingsUI == null) {
            settingsUI = new SettingsUI(scene);
            settingsUI.addSection("Tester", Icons.run, this::testerSettings);
            settingsUI.addSection("Review Element", Icons.watch, t -> reviewSettings(t, this::rebuildInspectors));
            settingsUI.addSection("UI", Icons.settings, this::uiSettings);
        }
        settingsUI.build();
    }

    /**
     * Each pair is a display label and a tester settings key; the key names are used as they
     * stand.
     */
    private void testerSettings(Table table) {
        SettingsUI.SettingsBuilder.build(table);
        String[][] settings = {
                {"Ignore Popup Error", "ignore_popup_error"},
                {"Catch Callback Error", "catch_outsize_error"},
                {"Wrap References", "wrap_ref"},
                {"Rollback History", "rollback_history"},
                {"Multiple Windows", "multi_windows"},
                {"Output to Log", "output_to_log"},
                {"Capture Logger", "capture_logger"},
                {"JS Properties", "js_prop"},
                {"Auto Complete", "auto_complement"}
        };
        for (String[] setting : settings) {
            // Every toggle re-reads "wrap_ref" into the script runtime, so the runtime flag stays
            // in sync whichever row changed.
            SettingsUI.SettingsBuilder.check(setting[0], v -> {
                testerFiles.setting(setting[1], v);
                reflection.scripts.wrapReferences = testerFiles.enabled("wrap_ref");
            }, () -> testerFiles.enabled(setting[1]), () -> !setting[1].equals("auto_complement") || testerFiles.enabled("js_prop"));
        }
        // History size is limited to 0..100 by the number control; testerFiles stores it.
        SettingsUI.SettingsBuilder.numberi("Max History Size", testerFiles::maxHistory, testerFiles::maxHistory, 0, 100);
        SettingsUI.SettingsBuilder.clearBuild();
    }

    /**
     * Shared by the global settings dialog, where rebuild rebuilds every tree window, and by a
     * tree window's own settings popup, where rebuild rebuilds only that window.
     */
    private void reviewSettings(Table table, Runnable rebuild) {
        SettingsUI.SettingsBuilder.build(table);
        inspectorSetting("Hover Info Window", "hoverInfoWindow", () -> hoverInfoWindow, v -> hoverInfoWindow = v);
        // name() depends on this flag, so titles and rows must be rebuilt; rebuildInspectors runs
        // as well so other windows pick up the new names.
        inspectorSetting("Anonymous Instead Super", "anonymousInsteadSuper", () -> anonymousInsteadSuper, v -> {
            anonymousInsteadSuper = v;
            rebuild.run();
            rebuildInspectors();
        });
        inspectorSetting("Check Culling Area", "checkCullingArea", () -> checkCullingArea, v -> checkCullingArea = v);
        // Written to Core.settings directly because numberi does not go through inspectorSetting;
        // values are limited to 0..50 and rebuild applies the new auto-expand depth.
        SettingsUI.SettingsBuilder.numberi("Max Depth For Auto Expand", v -> {
            maxDepthForAutoExpand = v;
            Core.settings.put("arcui.inspect.maxDepthForAutoExpand", maxDepthForAutoExpand);
            rebuild.run();
        }, () -> maxDepthForAutoExpand, 0, 50);
        inspectorSetting("Auto Scroll To Search", "autoScrollToSearch", () -> autoScrollToSearch, v -> {
            autoScrollToSearch = v;
            rebuild.run();
        });
        SettingsUI.SettingsBuilder.clearBuild();
    }

    /**
     * Applies the new value to the field first, then persists it under "arcui.inspect." plus the
     * key.
     */
    private void inspectorSetting(String text, String key, Boolp getter, Cons<Boolean> setter) {
        SettingsUI.SettingsBuilder.check(text, v -> {
            setter.get(v);
            Core.settings.put("arcui.inspect." + key, v);
        }, getter);
    }

    private void rebuildInspectors() {
        // Iterates a copy of the root's children so the list can change during the loop; only tree
        // windows that are direct children of the root are refreshed.
        for (Element child : scene.root.getChildren().copy()) {
            if (!(child instanceof InspectorWindow w)) continue;
            // The title is recomputed because name() output changes with anonymousInsteadSuper.
            w.title.setText(name(w.rootElement));
            w.rebuild();
        }
    }

    /**
     * Draw Hidden Pad is tied to the Debug Bounds flag by the last supplier; the two legend rows
     * use the same text colours as the padding and margin numbers drawn by drawMarginOrPad.
     */
    private void uiSettings(Table table) {
        SettingsUI.SettingsBuilder.build(table);
        SettingsUI.SettingsBuilder.check("Debug Bounds", this::setDebugBounds, () -> debugBounds);
        SettingsUI.SettingsBuilder.check("Draw Hidden Pad", v -> {
            drawHiddenPad = v;
            Core.settings.put("arcui.inspect.drawHiddenPad", drawHiddenPad);
        }, () -> drawHiddenPad, () -> debugBounds);
        SettingsUI.SettingsBuilder.clearBuild();
        table.table(t -> {
            t.defaults().left();
            t.add("Padding").color(new Color(padTextColor)).row();
            t.add("Margin").color(new Color(marginTextColor)).row();
        }).growX().row();
    }

    /**
     * Wires the script runtime to a tester directory. catchCallbackErrors is a supplier, so the
     * setting is read at each error rather than once here.
     */
    void initializeTester(TesterFiles files) {
        testerFiles = files;
        reflection.scripts.helpers(new TesterFunctions(this, reflection.scripts, files.directory));
        reflection.scripts.wrapReferences = files.enabled("wrap_ref");
        reflection.scripts.catchCallbackErrors = () -> files.enabled("catch_outsize_error");
        // Callback errors are posted to the application thread. They go to the most recently
        // created tester window, or to the startup error handler when no window exists;
        // testerTasks is read when the posted code runs, after it has been assigned below.
        reflection.scripts.onCallbackError = error -> Core.app.post(() -> {
            if (testers.isEmpty()) {
                testerTasks.onError.accept(error);
            } else {
                testers.peek().tester.callbackFailure(error);
            }
        });
        testerTasks = new TesterTasks(reflection.scripts, files);
        // Startup errors are logged only with "output_to_log" and shown in a dialog unless
        // "ignore_popup_error" is on; both settings are checked per error.
        testerTasks.onError = error -> {
            if (files.enabled("output_to_log")) Log.err("[TESTER startup]", error);
            if (!files.enabled("ignore_popup_error")) reportError(error);
        };
    }

    /**
     * Creates the tester state on first use, then starts the configured script tasks.
     */
    public void startScripts() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        testerTasks.start();
    }

    /**
     * Meant to be called once per frame: every tester window ticks, then the task runner ticks
     * with System.nanoTime; the runner is null until initializeTester has run.
     */
    public void tick() {
        for (TesterWindow window : testers) window.tester.tick();
        if (testerTasks != null) testerTasks.tick(System.nanoTime());
    }

    /**
     * Drops resident draw tasks, closes every tester, and gives the task runner one last tick
     * before closing it. The layer and the capture listener stay attached to the scene.
     */
    public void dispose() {
        residentDrawTasks.clear();
        for (TesterWindow window : testers) window.tester.close();
        if (testerTasks != null) {
            testerTasks.tick(System.nanoTime());
            testerTasks.close();
        }
    }

    /**
     * Adapts a Prov to ValueGetter so scripts can open a watch dialog with the same refreshing
     * value view the UI uses.
     */
    void watchScript(String name, Prov<Object> getter) {
        watch(name, getter::get);
    }

    /**
     * The runnable is kept and run inside InspectorLayer.draw every frame until dispose clears the
     * list; each run goes through runChecked, so an exception opens an error dialog instead of
     * breaking the frame.
     */
    void applyDraw(Runnable run) {
        residentDrawTasks.add(run);
    }

    /**
     * beginSelect resets the callback and type, so they must be assigned after it; a release over
     * a matching element then calls result instead of opening a tree window.
     */
    public void pick(Class<? extends Element> type, Cons<Element> result) {
        beginSelect();
        selectionType = type;
        selectionCallback = result;
    }

    /**
     * Puts back anything hidden by an earlier pick, clears the previous selection and pin, and
     * gives the keyboard focus to the layer so Escape, F and P pass the root's capture listener.
     */
    private void beginSelect() {
        selectionCallback = null;
        selectionType = Element.class;
        restoreFiltered();
        selecting = true;
        locked = false;
        cancelEvent = false;
        previousKeyboardFocus = scene.getKeyboardFocus();
        scene.setKeyboardFocus(layer);
        selected = null;
        focused = null;
        pinned = null;
    }

    /**
     * Ends pick mode and undoes its side effects: the mask is removed, the saved keyboard focus is
     * restored, and filtered elements are shown again. pinned is not touched here.
     */
    private void cancelSelect() {
        selectionCallback = null;
        selecting = false;
        locked = false;
        cancelEvent = false;
        mask.remove();
        restoreKeyboardFocus();
        restoreFiltered();
        selected = null;
        focused = null;
        focusedWindow = null;
    }

    /**
     * An element of the wrong type gives no selection rather than the nearest matching ancestor;
     * for example, with pick(Table.class, ...) the pointer over a Label inside a Table selects
     * nothing.
     */
    private void selectAt(float rootX, float rootY) {
        selected = hit(rootX, rootY);
        if (selected != null && !selectionType.isInstance(selected)) selected = null;
        focused = selected;
        focusedWindow = null;
    }

    /**
     * Hit-tests with touchable true from the root, so untouchable elements are skipped by
     * Group.hit.
     */
    private Element hit(float rootX, float rootY) {
        Element hit = scene.root.hit(rootX, rootY, true);
        // With a callback pending, inspector windows and menus are valid picks, so a caller can
        // pick an inspector widget itself.
        if (selectionCallback != null) return hit;
        while (hit != null && isInspectorElement(hit)) hit = hit.parent;
        // Without a callback, a hit inside an inspector part climbs until it leaves that part;
        // reaching the root, or hitting nothing, counts as no selection.
        return hit == null || hit == scene.root ? null : hit;
    }

    /**
     * F hides the current pick so the next hit test finds what lies behind it. The first recorded
     * visibility wins for repeated presses, and the root is never hidden.
     */
    private void filter(Element element) {
        if (element == null || element == scene.root || filtered.containsKey(element)) return;
        filtered.put(element, element.visible);
        element.visible = false;
    }

    private void restoreFiltered() {
        for (ObjectMap.Entry<Element, Boolean> entry : filtered) {
            entry.key.visible = entry.value;
        }
        filtered.clear();
    }

    /**
     * The saved focus is restored only if it still belongs to this scene; otherwise the focus is
     * cleared.
     */
    private void restoreKeyboardFocus() {
        Element target = previousKeyboardFocus;
        previousKeyboardFocus = null;
        scene.setKeyboardFocus(target != null && target.getScene() == scene ? target : null);
    }

    /**
     * True for the layer, for any Window (every inspector dialog, and any other Window subclass),
     * for the active menus and their hitters, and for every descendant of these.
     */
    private boolean isInspectorElement(Element element) {
        for (Element current = element; current != null; current = current.parent) {
            if (current == layer || current instanceof Window || current == activeMenu || current == activeSubMenu ||
                    current == activeMenuHitter || current == activeSubMenuHitter) return true;
        }
        return false;
    }

    /**
     * Submenu first, so its anchor button is unchecked and its hitter removed before the main menu
     * goes.
     */
    private void hideMenu() {
        hideSubMenu();
        if (activeMenu != null) {
            activeMenu.remove();
            activeMenu = null;
        }
        if (activeMenuHitter != null) {
            activeMenuHitter.remove();
            activeMenuHitter = null;
        }
    }

    private void hideSubMenu() {
        if (activeSubMenu != null) {
            activeSubMenu.remove();
            activeSubMenu = null;
        }
        if (activeSubMenuHitter != null) {
            activeSubMenuHitter.remove();
            activeSubMenuHitter = null;
        }
        if (activeSubMenuButton != null) {
            activeSubMenuButton.setChecked(false);
            activeSubMenuButton = null;
        }
    }

    private void setFocus(Element element) {
        setFocus(element, null);
    }

    /**
     * A window with a pinned element keeps that pin highlighted whatever row is hovered; without a
     * window, any existing pin is dropped. focusedCell is cleared so a caller must set it after
     * this call.
     */
    private void setFocus(Element element, InspectorWindow window) {
        pinned = window == null ? null : window.fixedFocus;
        focused = pinned == null ? element : pinned;
        focusedWindow = window;
        focusedCell = null;
    }

    /**
     * Ignored while a pin is active and for stale exits from an element that is no longer the
     * focus. After clearing, the pin of any shown tree window on this scene becomes the focus
     * again; if several have one, the last in Window.all wins.
     */
    private void clearFocus(Element element) {
        if (pinned != null || focused != element) return;
        focused = null;
        focusedWindow = null;
        focusedCell = null;
        for (Window window : Window.all) {
            if (window instanceof InspectorWindow inspectorWindow && window.getScene() == scene && window.isShown() && inspectorWindow.fixedFocus != null) {
                pinned = inspectorWindow.fixedFocus;
                focused = pinned;
                focusedWindow = inspectorWindow;
            }
        }
    }

    /**
     * The target is read lazily, so a cell source outlines whatever element the cell holds at
     * hover time.
     */
    private void addFocusSource(Element source, Prov<Element> target, Cell<?> cell) {
        source.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                Element element = target.get();
                if (element != null) {
                    setFocus(element);
                    focusedCell = cell;
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
                // Leaving into a child of the source keeps the focus, so moving across a window's
                // own widgets does not flicker the highlight.
                if (toActor == null || !toActor.isDescendantOf(source)) clearFocus(target.get());
            }
        });
    }

    /**
     * Turning the overlay on also turns debugBounds on, and passing null turns it off; the change
     * is persisted by setDebugBounds.
     */
    void setDrawPadElem(Element pad) {
        setDebugBounds(pad != null);
        this.drawPadElem = pad;
    }

    /**
     * Selecting the element that is already drawn switches the overlay off.
     */
    void toggleDrawPadElem(Element element) {
        setDrawPadElem(drawPadElem == element ? null : element);
    }

    /**
     * Builds the display name used in titles, tree rows and menus, for example a Label with text
     * "Hi" and name "title" gives "Label: Hi [title]"; the scene root is shown as "ROOT".
     */
    private String name(Element element) {
        if (element == null) return "<null>";
        if (element == scene.root) return "ROOT";
        Class<?> clazz = element.getClass();
        if (!anonymousInsteadSuper) {
            while (clazz.isAnonymousClass() && clazz.getSuperclass() != null) clazz = clazz.getSuperclass();
        }
        StringBuilder out = new StringBuilder(clazz.getSimpleName());
        if (element instanceof TextButton button && !button.getText().isEmpty()) {
            out.append(": ").append(button.getText());
        } else if (element instanceof Label label && !label.getText().isEmpty()) {
            out.append(": ").append(label.getText());
        }
        if (element.name != null) out.append(" [").append(element.name).append(']');
        return out.toString();
    }

    /**
     * Builds a root-first path of class names, each with its name after "#" and its z-index in
     * brackets, for example "root/Table#menu[2]/Label[0]". Search matches against this as well as
     * against name().
     */
    private String path(Element element) {
        if (element == null) return "";
        Seq<String> parts = new Seq<>();
        for (Element current = element; current != null; current = current.parent) {
            String part = current == scene.root ? "root" : current.getClass().getSimpleName();
            if (current.name != null) part += "#" + current.name;
            int zIndex = current.getZIndex();
            // A negative z-index, as for an element with no parent, adds no bracket.
            if (zIndex >= 0) part += "[" + zIndex + "]";
            parts.add(part);
        }
        parts.reverse();
        return parts.toString("/");
    }

    /**
     * Null is copied as an empty string rather than as the text "null".
     */
    private void copy(String text) {
        Core.app.setClipboardText(text == null ? "" : text);
    }

    private Dialog.DialogStyle dialogStyle() {
        Dialog.DialogStyle style = new Dialog.DialogStyle();
        style.background = ArcStyles.panel;
        style.titleFont = ArcStyles.dialog.titleFont;
        style.titleFontColor = Color.white;
        return style;
    }

    /**
     * Gives a plain Dialog the inspector look: unclipped, a tinted 45-pixel title bar and panel
     * backgrounds, and dragging by the title bar.
     */
    private void styleDialog(Dialog dialog) {
        dialog.setClip(false);
        dialog.titleTable.background(windowTitleBackground());
        dialog.titleTable.margin(0f);
        dialog.titleTable.defaults().size(38f);
        dialog.getCell(dialog.titleTable).height(45f).pad(0f);
        dialog.cont.background(ArcStyles.panel);
        dialog.cont.margin(6f);
        dialog.buttons.background(ArcStyles.panel);
        dialog.buttons.margin(0f);
        dialog.getCell(dialog.buttons).pad(0f);
        installTitleDrag(dialog);
    }

    private Drawable windowTitleBackground() {
        return tintWhite(ArcStyles.accent.cpy().lerp(Color.gray, 0.6f).a(0.9f));
    }

    private Drawable tintWhite(Color color) {
        return ((TextureRegionDrawable) ArcStyles.white).tint(color);
    }

    private Drawable rowBackground(boolean focused) {
        return focused ? rowFlatDown : rowNone;
    }

    private ImageButton.ImageButtonStyle closeButtonStyle() {
        return new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton) {{
            over = tintWhite(ArcStyles.error);
            down = tintWhite(ArcStyles.error.cpy().lerp(Color.gray, 0.3f));
        }};
    }

    /**
     * Dragging starts only with the left button pressed on the title table itself, not on a button
     * inside it; each move is the stage delta since the last event, then the dialog is clamped
     * into the stage.
     */
    private void installTitleDrag(Dialog dialog) {
        dialog.titleTable.touchable = Touchable.enabled;
        dialog.titleTable.addListener(new InputListener() {
            float lastX, lastY;
            boolean dragging;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (button != KeyCode.mouseLeft) return false;
                if (event.targetActor != dialog.titleTable) return false;
                dragging = true;
                lastX = event.stageX;
                lastY = event.stageY;
                dialog.toFront();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!dragging) return;
                dialog.moveBy(event.stageX - lastX, event.stageY - lastY);
                dialog.keepInStage();
                lastX = event.stageX;
                lastY = event.stageY;
                // Stopping the drag event keeps other listeners, such as a window's own drag
                // handling, from moving it a second time.
                event.stop();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                dragging = false;
            }
        });
    }

    /**
     * Every change is persisted, including the automatic ones from setDrawPadElem.
     */
    private void setDebugBounds(boolean debugBounds) {
        this.debugBounds = debugBounds;
        Core.settings.put("arcui.inspect.debugBounds", debugBounds);
    }

    /**
     * Recursively outlines an element and its subtree. tmp receives the element's stage origin;
     * hidden elements and, with culling checks on, elements outside their parent's culling area
     * are skipped together with all their children.
     */
    private void drawPad(Element e, Vec2 tmp) {
        if (!drawHiddenPad && !e.visible) return;
        e.localToStageCoordinates(tmp.set(0, 0));
        if (checkCullingArea) {
            e.localToParentCoordinates(tmp1.set(0, 0));
            if (e.cullable && e.parent != null && e.parent.getCullingArea() != null && !e.parent.getCullingArea().overlaps(tmp1.x, tmp1.y, e.getWidth(), e.getHeight())) return;
        }
        // Groups get a thicker sky-blue outline and other elements a thin green one; the outline
        // is shifted down and enlarged by the stroke width so it sits outside the bounds.
        float stroke = e instanceof Group ? 2f : 1f;
        Draw.color(e instanceof Group ? Color.sky : Color.green, 0.9f);
        Lines.stroke(stroke);
        dashRect(tmp.x, tmp.y - stroke, clamp(tmp, e.getWidth() + stroke, true), clamp(tmp, e.getHeight() + stroke, false));
        if (e instanceof Table t) {
            drawMargin(tmp, t);
            drawPadding(e, tmp, t);
        }
        // The selected element also shows its own cell padding inside its parent table, not only
        // the padding of its children.
        if (e == drawPadElem && e.parent instanceof Table parent) {
            drawPadding(e, tmp, parent);
        }
        if (e instanceof Group group) {
            float x = tmp.x, y = tmp.y;
            for (Element c : group.getChildren()) {
                // tmp is reset to the parent's origin before each child because the recursive call
                // overwrites it.
                drawPad(c, tmp.set(x, y));
            }
        }
    }

    /**
     * Limits a length to [0, origin + screen size] on the chosen axis. For example, with x = -100
     * and a 1920-pixel-wide screen, a width of 5000 becomes 1820, and a negative length becomes 0.
     */
    private static float clamp(Vec2 vec2, float length, boolean x) {
        return Mathf.clamp(length, 0, x ? vec2.x + Core.graphics.getWidth() : vec2.y + Core.graphics.getHeight());
    }

    /**
     * Draws the four padding strips of e's cell in parent; an element with no cell in that table
     * draws nothing.
     */
    private static void drawPadding(Element e, Vec2 tmp, Table parent) {
        Draw.color(padColor);
        Cell<?> cell = parent.getCell(e);
        if (cell != null) {
            drawMarginOrPad(tmp, e, true, CellAccess.padLeft(cell), CellAccess.padTop(cell), CellAccess.padRight(cell), CellAccess.padBottom(cell));
        }
        Draw.color();
    }

    /**
     * Draws a table's four margins inside its bounds, or nothing when the margin colour is fully
     * transparent.
     */
    private static void drawMargin(Vec2 tmp, Table t) {
        if ((marginColor & 0xFF) == 0) return;
        Draw.color(marginColor);
        drawMarginOrPad(tmp, t, false, t.getMarginLeft(), t.getMarginTop(), t.getMarginRight(), t.getMarginBottom());
        Draw.color();
    }

    /**
     * Draws one strip and one number per non-zero side. Padding values are negated so their strips
     * extend outward from the element, and sign s = -1 turns the printed number positive again.
     * For example, padLeft 8 becomes l = -8, a strip 8 pixels wide to the left of x, labelled "8".
     */
    private static void drawMarginOrPad(Vec2 vec2, Element e, boolean isPad, float l, float t, float r, float b) {
        l = clamp(vec2, l, true);
        t = clamp(vec2, t, false);
        r = clamp(vec2, r, true);
        b = clamp(vec2, b, false);
        if (isPad) {
            l *= -1;
            t *= -1;
            r *= -1;
            b *= -1;
        }
        Color c = Tmp.c1.set(isPad ? padTextColor : marginTextColor);
        float s = isPad ? -1 : 1;
        float x = vec2.x, y = vec2.y;
        float w = e.getWidth();
        float h = e.getHeight();
        // Vertical offset so the left and right labels are centred on the strip rather than
        // sitting on its baseline.
        float offy = ArcStyles.label.font.getLineHeight() * .6f;
        drawSideIndicator(l, s, c, x, y, l, h, x + l / 2, y + (offy + h) / 2);
        drawSideIndicator(b, s, c, x, y, w, b, x + w / 2, y + b);
        drawSideIndicator(t, s, c, x, y + h, w, -t, x + w / 2, y + h - t / 2);
        drawSideIndicator(r, s, c, x + w, y, -r, h, x + w - r / 2, y + (offy + h) / 2);
    }

    /**
     * A zero side draws neither strip nor label; the value is printed at 0.6 scale with at most
     * one decimal.
     */
    private static void drawSideIndicator(float side, float sign, Color color, float x, float y, float width, float height, float textX, float textY) {
        if (side == 0) return;
        Fill.crect(x, y, width, height);
        ArcStyles.label.font.draw(Strings.autoFixed(side * sign, 1), textX, textY, color, 0.6f, false, Align.center);
    }

    private void drawFocus(Element e, Color c) {
        drawFocus(e, c, false);
    }
    /**
     * Outlines one element, or its table cell when drawCell is set and the element has one.
     * Elements of another scene, or culled by their parent, are skipped.
     */
    private void drawFocus(Element e, Color c, boolean drawCell) {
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
        // Inside a transforming group the outline is drawn with that group's computed transform,
        // which is read by reflection from Group, so rotated or scaled parents are outlined in
        // place; otherwise plain stage coordinates are used.
        Group transformParent = transformParent(e);
        boolean restoreTransform = false;
        Gl.flush();
        if (transformParent != null) {
            oldTransform.set(Draw.trans());
            Draw.trans((Mat) Reflect.get(Group.class, transformParent, "computedTransform"));
            // A transforming group is outlined at its own origin, because its computed transform
            // already places it.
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
            // The fill is skipped when the box lies fully off stage.
            float fillAlpha = focusFill.a * (e.visible ? 0.9f : 0.6f);
            if (fillAlpha > 0 && overlapsStage(tmp1.x, tmp1.y, e.getWidth(), e.getHeight())) {
                Draw.color(focusFill, fillAlpha);
                Fill.crect(tmp1.x, tmp1.y, e.getWidth(), e.getHeight());
            }
            if (!e.visible) {
                // The "hidden" marker is clamped so it stays readable near the screen edges.
                ArcStyles.label.font.draw("hidden", Mathf.clamp(tmp1.x, 0, scene.getWidth() - 72), Mathf.clamp(tmp1.y + 18, 18, scene.getHeight()));
            }
            Draw.color(ArcStyles.accent);
            Lines.stroke(1f);
            dashRect(tmp1.x - 1, tmp1.y - 1, e.getWidth() + 1, e.getHeight() + 1);
        } finally {
            // Restored in finally so an exception while drawing cannot leave later drawing in the
            // group's transform.
            if (restoreTransform) Draw.trans(oldTransform);
        }
    }

    /**
     * Outlines the whole table cell in red and the element in royal blue. The table is validated
     * first so column widths and row heights are current, and any exception is swallowed so
     * drawing cannot fail because of a stale cell.
     */
    private void drawCellFocus(Cell<?> cell, Element e) {
        try {
            Table t = cell.getTable();
            t.validate();
            int col = CellAccess.column(cell), row = CellAccess.row(cell);
            // Row or column indices outside the table, for example a cell whose table has since
            // been cleared, draw nothing.
            if (col < 0 || row < 0 || col >= t.getColumns() || row >= t.getRows()) return;
            float width = t.getColumnWidth(col), height = t.getRowHeight(row);
            e.localToStageCoordinates(tmp1.set(0, 0));
            int align = CellAccess.align(cell);
            // Offset of the cell's left edge from the element, from the cell alignment and
            // computed padding. For example, a right-aligned element 60 wide in a 100-wide column
            // with padRight 5 gives 5 - 100 + 60 = -35, so the cell spans from x-35 to x+65.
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

    /**
     * Edges count as overlapping, so a box touching the stage border still gets its fill.
     */
    private boolean overlapsStage(float x, float y, float width, float height) {
        return x + width >= 0 && y + height >= 0 && x <= scene.getWidth() && y <= scene.getHeight();
    }

    private void dashRect(float x, float y, float width, float height) {
        dashLineBasic(x, y, x + width, y);
        dashLineBasic(x + width, y, x + width, y + height);
        dashLineBasic(x + width, y + height, x, y + height);
        dashLineBasic(x, y + height, x, y);
    }

    /**
     * Two dashes per 8 pixels of the longer axis, so a 100-pixel side gets (int)(100 / 8 * 2) = 25
     * dashes, and a zero-length side gets none.
     */
    private void dashLineBasic(float x, float y, float x2, float y2) {
        int dashes = (int) (Math.max(Math.abs(x - x2), Math.abs(y - y2)) / 8 * 2);
        Lines.dashLine(x, y, x2, y2, dashes);
    }

    // Nearest transforming group at or above the element; none when it sits in or directly under a scroll pane
    private Group transformParent(Element e) {
        // Starts at the element itself when it is a group, since a transforming group draws its
        // own bounds under its own transform.
        Group parent = e instanceof Group g ? g : e.parent;
        while (parent != null && !parent.isTransform()) {
            parent = parent.parent;
        }
        if (parent != null && (parent instanceof ScrollPane || parent.parent instanceof ScrollPane)) return null;
        return parent;
    }

    /**
     * Shows a caller-built element in a floating non-modal dialog centred on the pointer. The size
     * is at least 240 by 160 scaled pixels or the preferred size, and at most the scene minus 20
     * pixels.
     */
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
        dialog.setSize(Math.min(Math.max(Scl.scl(240), dialog.getPrefWidth()), Math.max(0, scene.getWidth() - 20)), Math.min(Math.max(Scl.scl(160), dialog.getPrefHeight()), Math.max(0, scene.getHeight() - 20)));
        dialog.setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.center);
        dialog.keepInStage();
    }

    /**
     * Shows the error summary in red, then a scrolling list of the throwable and each cause
     * numbered from 1, each followed by its stack frames. The preferred size is capped at the
     * scene size so long traces stay on screen.
     */
    private void reportError(Throwable e) {
        InspectorDialog dialog = new DisposableInspectorDialog("Exception", 120, 80, false) {
            @Override
            public float getPrefWidth() {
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
        // Drops the content cell's minimum size so the cap in getPrefWidth and getPrefHeight can
        // shrink the dialog.
        dialog.getCell(dialog.cont).minSize(0);
        Label label = new Label(InspectorReflection.error(e));
        label.setWrap(true);
        dialog.cont.add(label).width(Math.min(600, scene.getWidth() - 40)).color(Color.red).row();
        dialog.cont.pane(t -> {
            Throwable current = e;
            int depth = 1;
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
        dialog.setPosition((scene.getWidth() - dialog.getWidth()) / 2, (scene.getHeight() - dialog.getHeight()) / 2);
        dialog.keepInStage();
    }

    /**
     * Wraps menu items in a vertical-only pane. Each frame, vertical scrolling is disabled while
     * the pane is as tall as its content, so short menus do not scroll or swallow drags.
     */
    private ScrollPane menuPane(Table table) {
        ScrollPane pane = new ScrollPane(table, ArcStyles.scrollPane);
        pane.setScrollingDisabled(true, false);
        pane.setOverscroll(false, false);
        pane.update(() -> pane.setScrollingDisabled(true, Mathf.equal(pane.getHeight(), pane.getPrefHeight())));
        return pane;
    }

    /**
     * Fits a popup into the scene after its content changes; it is also called every frame by
     * menus that reposition themselves.
     */
    private void checkBound(Table table) {
        table.pack();
        if (table.getWidth() > scene.getWidth()) table.setWidth(scene.getWidth());
        if (table.getHeight() > scene.getHeight()) table.setHeight(scene.getHeight());
        // The table is packed to its content, its size is clamped, then it is kept in the stage,
        // and then it is re-laid out from its new bounds.
        table.keepInStage();
        table.invalidateHierarchy();
    }

    /**
     * Places the tooltip at the anchor's aligned point. If it crosses the top or bottom edge, both
     * alignments are flipped vertically, then the same is done horizontally. For example, hover
     * info normally sits above the target; near the top of the scene it flips to hang below.
     */
    private void positionTooltip(Element anchor, int anchorAlign, Table tooltip, int tooltipAlign) {
        applyPos(anchor, anchorAlign, tooltip, tooltipAlign);
        if (tooltip.y + tooltip.getHeight() > scene.getHeight() || tooltip.y < 0) {
            anchorAlign = flipV(anchorAlign);
            tooltipAlign = flipV(tooltipAlign);
            applyPos(anchor, anchorAlign, tooltip, tooltipAlign);
        }
        if (tooltip.x + tooltip.getWidth() > scene.getWidth() || tooltip.x < 0) {
            anchorAlign = flipH(anchorAlign);
            tooltipAlign = flipH(tooltipAlign);
            applyPos(anchor, anchorAlign, tooltip, tooltipAlign);
        }
        tooltip.keepInStage();
    }

    private void applyPos(Element anchor, int anchorAlign, Table tooltip, int tooltipAlign) {
        // getX(align) minus x gives the aligned point in the anchor's own coordinates, which is
        // then converted to stage coordinates.
        anchor.localToStageCoordinates(tmp1.set(anchor.getX(anchorAlign) - anchor.x, anchor.getY(anchorAlign) - anchor.y));
        tooltip.setPosition(tmp1.x, tmp1.y, tooltipAlign);
    }

    /**
     * Swaps top and bottom; a vertically centred alignment is returned unchanged.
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

    /**
     * Swaps left and right; a horizontally centred alignment is returned unchanged.
     */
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

    /**
     * True while any of the left, right or middle mouse buttons is held; MenuHitter uses it to
     * detect outside presses.
     */
    private boolean mouseDown() {
        return Core.input.keyDown(KeyCode.mouseLeft) || Core.input.keyDown(KeyCode.mouseRight) || Core.input.keyDown(KeyCode.mouseMiddle);
    }

    /**
     * Lays the table out immediately so the new alignment is visible without waiting for the next
     * layout pass.
     */
    private void alignTable(Table table, int align) {
        table.align(align);
        table.layout();
    }

    /**
     * Opens a reflection window; a Class argument shows its static members with no instance.
     */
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


    /**
     * Shows a live value in its own dialog. The getter runs every frame while the value's
     * autoRefresh is on, and a failing getter shows the error in the label instead of throwing.
     */
    private void watch(String name, ValueGetter getter) {
        InspectorDialog dialog = new DisposableInspectorDialog(name, 220, 120, true);
        dialog.setMovable(true);
        dialog.setResizable(true);
        dialog.setCentered(false);
        dialog.closeOnBack();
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

    /**
     * Any throwable from the action, checked or not, is shown in an error dialog and not rethrown.
     */
    private void runChecked(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            reportError(e);
        }
    }

    /**
     * Only a right press opens the menu. The Prov builds a fresh menu on every press, so its items
     * reflect the current state, and the event is stopped so other listeners do not react.
     */
    private void contextMenu(Element element, Prov<InspectorPopup> menu) {
        element.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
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
     * Builds the initial script text for a value prompt: null, escaped and quoted strings or
     * chars, and numbers and booleans as written. For example, a"b becomes "a\"b". Other objects
     * become p1, the name requestValue binds the current value to.
     */
    private String literal(Object value) {
        if (value == null) return "null";
        if (value instanceof String || value instanceof Character) {
            return "\"" + ScriptRuntime.escapeString(String.valueOf(value), '"') + "\"";
        }
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        return "p1";
    }

    /**
     * Lists a null entry and every public static Drawable field of ArcStyles found by reflection,
     * then a Set entry that evaluates an expression.
     */
    private void pickDrawable(Drawable current, Cons<Drawable> setter) {
        InspectorPopup menu = new InspectorPopup();
        menu.item("null", () -> setter.get(null));
        for (Field field : ArcStyles.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Drawable.class.isAssignableFrom(field.getType())) continue;
            // Each field read runs in runChecked, so a field that cannot be read opens an error
            // dialog and gets no menu item.
            runChecked(() -> {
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

    /**
     * Local position with at most two decimals, shown beside each tree row.
     */
    private String positionText(Element e) {
        return "(" + Strings.autoFixed(e.x, 2) + ", " + Strings.autoFixed(e.y, 2) + ")";
    }

    /**
     * Opens the cell details window, or does nothing when the element is not in a table cell.
     */
    private void openCell(Element element) {
        Cell<?> cell = CellAccess.cell(element);
        if (cell != null) new CellDetails(cell).showWindow();
    }

    private void openAllCells(Table table) {
        new AllCells(table).showWindow();
    }

    /**
     * The root and the inspector's own widgets are refused silently; anything else is removed only
     * after the modal dialog is confirmed.
     */
    private void confirmRemove(Element e) {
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

    /**
     * After removing, only the most recently used tree window is rebuilt; other windows notice the
     * change through their ElementWrap.act snapshots.
     */
    private void removeElement(Element element) {
        if (element == null || element == scene.root || isInspectorElement(element)) return;
        element.remove();
        if (frontWindow != null) frontWindow.rebuild();
    }

    /**
     * Asks before a tree window is re-rooted at the scene root; confirmed runs only after OK.
     */
    private void confirmRootParent(Runnable confirmed) {
        Dialog dialog = new Dialog("Confirm", dialogStyle());
        styleDialog(dialog);
        dialog.setModal(true);
        dialog.cont.add("Parent is ROOT. Are you sure?").pad(8f).row();
        dialog.buttons.button("Cancel", Icons.cancel, ArcStyles.textButton, dialog::hide);
        dialog.buttons.button("OK", Icons.ok, ArcStyles.textButton, () -> {
            dialog.hide();
            confirmed.run();
        });
        dialog.closeOnBack();
        dialog.show(scene, null);
    }

    /**
     * Binds a Window to the inspector's scene; full and noButtons are passed through to Window.
     */
    private class InspectorDialog extends Window {
        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(ArcInspector.this.scene, titleText, minWidth, minHeight, full);
        }

        InspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(ArcInspector.this.scene, titleText, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Adds the Window.IDisposable marker; otherwise it is the same as InspectorDialog.
     */
    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Getters for reflective reads, which may throw checked exceptions; ObjectValue.refresh turns
     * any failure into an error label.
     */
    @FunctionalInterface
    private interface ValueGetter {
        Object get() throws Throwable;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void set(Object value) throws Throwable;
    }

    /**
     * Action type for runChecked, so lambdas can throw checked exceptions and have them reported.
     */
    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Throwable;
    }

    /**
     * Root capture listener that drives pick mode and the global shortcuts.
     */
    private class Capture extends InputListener {
        @Override
        public boolean keyDown(InputEvent event, KeyCode keycode) {
            // While picking, every key is consumed: Escape cancels, F hides the current pick to
            // reach what is behind it, and P climbs to the parent but not to the root.
            if (selecting) {
                if (keycode == KeyCode.escape) {
                    cancelSelect();
                } else if (keycode == KeyCode.f && selected != null) {
                    filter(selected);
                } else if (keycode == KeyCode.p && selected != null && selected.parent != null && selected.parent != scene.root) {
                    selected = selected.parent;
                    focused = selected;
                }
                event.stop();
                return true;
            }
            boolean ctrl = Core.input.ctrl();
            boolean shift = Core.input.shift();
            boolean alt = Core.input.alt();
            // Checked before the plain Ctrl+Alt+D case, which would otherwise also match and only
            // toggle the overlay. This combination turns bounds on and starts a pick whose result
            // becomes the bounds element.
            if (keycode == KeyCode.d && ctrl && alt && shift) {
                setDebugBounds(true);
                pick(Element.class, ArcInspector.this::setDrawPadElem);
                event.stop();
                return true;
            }
            if (keycode == KeyCode.d && ctrl && alt) {
                setDebugBounds(!debugBounds);
                event.stop();
                return true;
            }
            if (keycode == KeyCode.f3) {
                // F3 steps through the search of the hovered tree window, or else the front window
                // of the scene. It returns false, leaving the key to others, when there is no
                // window or no active search.
                InspectorWindow window = focusedWindow != null && focusedWindow.getScene() == scene ? focusedWindow : Window.front(scene) instanceof InspectorWindow front ? front : null;
                if (window != null && window.nextSearch(shift)) {
                    event.stop();
                    return true;
                }
                return false;
            }
            // Ctrl+Shift+C starts an inspection pick from anywhere in the scene.
            if (keycode == KeyCode.c && ctrl && shift) {
                beginSelect();
                event.stop();
                return true;
            }
            return false;
        }

        /**
         * Hover alone updates the selection, so the highlight follows the pointer before any
         * click.
         */
        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            if (!selecting) return false;
            selectAt(x, y);
            event.stop();
            return true;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
            if (!selecting || locked) return false;
            // Only a left press gets touchUp, which lifts the lock and removes the mask, so other
            // buttons set neither. The mask sits on the root only for the duration of the press.
            locked = button == KeyCode.mouseLeft;
            if (locked) scene.root.addChild(mask);
            // cancel the event for the rest of the scene, but let the selection itself through
            cancelEvent = true;
            event.cancel();
            // cancelEvent is false only around selectAt: the mask's hit() returns itself only when
            // selecting and cancelEvent are both true, so leaving it on would make the hit test
            // find the mask instead of the element under the pointer.
            cancelEvent = false;
            selectAt(x, y);
            cancelEvent = true;
            // Returning true only for the left button means only a left press receives the
            // matching touchUp, which ends the pick.
            return button == KeyCode.mouseLeft;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (selecting) {
                // The same toggle as in touchDown, so dragging over the scene keeps updating the
                // selection instead of finding the mask.
                cancelEvent = false;
                selectAt(x, y);
                cancelEvent = true;
                event.stop();
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
            if (!selecting) return;
            locked = false;
            mask.remove();
            cancelEvent = false;
            // Selection and callback are copied before cancelSelect clears them; the callback, or
            // a new tree window, is then used only when something was picked.
            Element picked = selected;
            Cons<Element> callback = selectionCallback;
            cancelSelect();
            if (picked != null) {
                if (callback != null) callback.get(picked);
                else inspect(picked);
            }
            event.stop();
        }
    }

    /**
     * The overlay group. Its only child is the hover info table, and it draws highlights directly
     * in stage coordinates.
     */
    private class InspectorLayer extends Group {
        private final InspectorHoverInfo info = new InspectorHoverInfo();
        private Element lastFocusedElement;

        InspectorLayer() {
            // Without transform, children draw at stage coordinates, which matches the stage
            // positions drawFocus computes.
            setTransform(false);
            info.visible = false;
            addChild(info);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Runs beforeDraw every frame from act, so bounds, hover info and front ordering stay
            // current without the static call.
            beforeDraw();
        }

        @Override
        public void draw() {
            if (selecting) {
                Draw.color(maskColor);
                Fill.crect(0, 0, ArcInspector.this.scene.getWidth(), ArcInspector.this.scene.getHeight());
                Draw.color(Color.valueOf("111111dd"));
                Fill.crect(8, ArcInspector.this.scene.getHeight() - 34, 310, 26);
                ArcStyles.label.font.draw("Inspect: move mouse, click select, Esc cancel", 14, ArcInspector.this.scene.getHeight() - 16, Color.white, 0.75f, false, Align.left);
            }
            // During a pick the pointer's selection is drawn; otherwise a pin takes precedence
            // over the hover focus.
            Element target = selecting ? selected : pinned == null ? focused : pinned;
            if (target != null) {
                // A cell outline is used only while the cell still holds the target; a cell whose
                // element has changed falls back to the normal outline.
                if (focusedCell != null && focusedCell.get() == target) {
                    drawCellFocus(focusedCell, target);
                } else {
                    drawFocus(target, pinned == null ? focusLine : pinnedLine, pinned == null && focusedWindow != null && focusedWindow.drawCell);
                }
            }
            Draw.color();
            // Children, that is the hover info, are drawn after the highlight so the info box sits
            // on top of it.
            super.draw();
            // Iterates a copy so a task may register further tasks during drawing.
            for (Runnable draw : residentDrawTasks.copy()) runChecked(draw::run);
            // The bounds overlay is drawn last and only while its element is still attached, or is
            // the root itself.
            if (debugBounds && drawPadElem != null && (drawPadElem.parent != null || drawPadElem == ArcInspector.this.scene.root)) {
                Draw.color();
                Draw.alpha(0.7f);
                drawPad(drawPadElem, tmp2);
                Draw.color();
            }
        }

        /**
         * Hides the info table when hover info is off or the target is not in this scene. The text
         * and position are recomputed only when the target changes, so a moving element keeps the
         * info where it was first placed.
         */
        void updateInfo() {
            Element target = selecting ? selected : pinned == null ? focused : pinned;
            info.visible = hoverInfoWindow && target != null && target.getScene() == ArcInspector.this.scene;
            if (!info.visible) {
                lastFocusedElement = null;
                return;
            }
            if (target != lastFocusedElement) {
                info.updateFor(target, name(target));
                positionTooltip(target, Align.topLeft, info, Align.bottomLeft);
                lastFocusedElement = target;
            }
        }
    }

    /**
     * Per-window settings popup: the window's Draw Cell flag followed by the shared review
     * settings, whose rebuild refreshes only this window's title and tree.
     */
    private class InspectorSettings extends Table {
        InspectorSettings(InspectorWindow window) {
            super(ArcStyles.panel);
            top().left();
            touchable = Touchable.childrenOnly;
            margin(6f);
            CheckBox drawCell = new CheckBox("Draw Cell");
            drawCell.setChecked(window.drawCell);
            // drawCell makes the layer outline the hovered element's table cell instead of the
            // element itself.
            drawCell.changed(() -> window.drawCell = drawCell.isChecked());
            add(drawCell).left().height(32f).pad(3f).row();
            image(ArcStyles.white).color(underlineColor).height(1f).growX().pad(4f).row();
            reviewSettings(this, () -> {
                window.title.setText(name(window.rootElement));
                window.rebuild();
            });
            keyDown(key -> {
                if (key == KeyCode.escape || key == KeyCode.back) hideMenu();
            });
        }

        @Override
        public float getPrefWidth() {
            return Math.min(super.getPrefWidth(), ArcInspector.this.scene.getWidth());
        }

        @Override
        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), ArcInspector.this.scene.getHeight());
        }

        /**
         * Registers itself as the one active menu, with a full-scene hitter added first so it lies
         * beneath the popup and closes it on an outside press; the popup takes the keyboard so
         * Escape closes it.
         */
        void showAt(float x, float y) {
            hideMenu();
            activeMenu = this;
            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            ArcInspector.this.scene.root.addChild(activeMenuHitter);
            ArcInspector.this.scene.root.addChild(this);
            pack();
            setPosition(x, y, Align.topLeft);
            keepInStage();
            requestKeyboard();
        }
    }

    /**
     * Invisible full-scene element used to close a menu on a press outside it. hit() never returns
     * this element, so every press still reaches whatever lies underneath.
     */
    private class MenuHitter extends Element {
        private final Runnable hide;
        /**
         * Starts disarmed when a button is already held at creation, which is the press that
         * opened the menu.
         */
        private boolean armed = !mouseDown();

        MenuHitter(Runnable hide) {
            this.hide = hide;
            setFillParent(true);
            touchable = Touchable.enabled;
        }

        @Override
        public Element hit(float x, float y, boolean touchable) {
            if (touchable && this.touchable != Touchable.enabled) return null;
            if (!armed) {
                // 等打开菜单的那次按下松开后才开始响应
                armed = !mouseDown();
                return null;
            }
            // 点到外部时隐藏菜单
            if (mouseDown()) hide.run();
            return null;
        }
    }

    /**
     * Fold arrow whose open state is kept in its own checked field rather than Button's. When open
     * it puts its content element into the bound cell and rotates the arrow down; when closed it
     * empties the cell but keeps the element for later.
     */
    private static class InspectorFoldedImageButton extends ImageButton {
        private static final float duration = 0.1f;
        private boolean checked;
        public Element element;
        public Runnable rebuild;
        public Runnable onClear;
        public Cell<?> cell;

        /**
         * fireOnlyClick true applies the state only on clicks; false applies it every frame
         * through update.
         */
        InspectorFoldedImageButton(boolean fireOnlyClick) {
            this(fireOnlyClick, ArcStyles.toolImageButton);
        }

        InspectorFoldedImageButton(boolean fireOnlyClick, ImageButtonStyle style) {
            super(new TextDrawable(">", 18f), style);
            clicked(() -> {
                checked = !checked;
                if (fireOnlyClick) applyChanged();
            });
            setOrigin(Align.center);
            if (!fireOnlyClick) update(this::applyChanged);
            // Stops presses and hover from reaching the row listeners beneath, so clicking the
            // arrow does not also focus or select the row.
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    event.stop();
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    event.stop();
                }
            });
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Sets the state and runs the open or clear callbacks.
         */
        public void fireCheck(boolean checked) {
            fireCheck(checked, true);
        }

        public void fireCheck(boolean checked, boolean fireEvents) {
            // Returns early only when both the state and the cell already agree, so calling with
            // the current state still repairs a cell that is out of sync. Disabled buttons ignore
            // the call.
            if (this.checked == checked && cell != null && cell.hasElement() == checked) return;
            if (isDisabled()) return;
            this.checked = checked;
            if (fireEvents) applyChanged();
            else getImage().rotation = checked ? -90f : 0f;
        }

        /**
         * On open the rebuild callback runs before the element is put back in the cell, so the
         * content is filled before it is laid out.
         */
        private void applyChanged() {
            Image image = getImage();
            if (checked) {
                if (rebuild != null) rebuild.run();
                if (image.rotation != -90f) image.addAction(Actions.rotateTo(-90f, duration));
                if (cell != null) cell.setElement(element);
            } else {
                if (onClear != null) onClear.run();
                if (image.rotation != 0f) image.addAction(Actions.rotateTo(0f, duration));
                if (cell != null) cell.clearElement();
            }
        }

        /**
         * Takes the cell's current element as the content to restore on open, so the cell must
         * hold it when this is called.
         */
        public void setContainer(Cell<?> cell) {
            this.cell = cell;
            this.element = cell.get();
        }
    }

    /**
     * One command in an element's Exec menu; a null entry in a list stands for a separator.
     */
    private record MenuEntry(String text, Runnable run) {}

    /**
     * Right-click menu of a tree row, offering path and JS copies, removal, the bounds overlay,
     * another tree window, reflection details, an Exec submenu and cell windows.
     */
    private class InspectorMenu extends Table {
        private static final float itemHeight = 42f;
        private final Table items = new Table(ArcStyles.panel);
        private final Element menuElement;

        InspectorMenu(Element element) {
            this.menuElement = element;
            top().left();
            touchable = Touchable.childrenOnly;
            items.top().left();
            add(menuPane(items)).grow().pad(0f);

            menuButton("Copy Path", Icons.copy, () -> copy(path(element)));
            disabledMenuButton("Screenshot", Icons.image, () -> true, () -> {});
            separator();
            menuButton("Copy as JS", Icons.copy, () -> copy(reflection.store("Element", element)));
            menuButton("Remove...", Icons.delete, () -> {
                confirmRemove(element);
            });
            checkboxMenuButton("Toggle Bounds", Icons.bounds, () -> drawPadElem == element, () -> toggleDrawPadElem(element));
            menuButton("New Window", Icons.copy, () -> {
                InspectorWindow inspector = new InspectorWindow(element);
                inspector.showWindow();
            });
            menuButton("Details", Icons.details, () -> showJavaObject(element));

            foldedMenu("Exec", element);
            menuButton("Elem Details", Icons.crafting, () -> new ElementDetails(element).showWindow());

            // The Table and cell entries appear only when they can apply; element may be null
            // here, which the guarded parent check handles.
            if (element instanceof Table || element != null && element.parent instanceof Table) {
                separator();
                if (element instanceof Table table) {
                    menuButton("All Cells", Icons.background, () -> openAllCells(table));
                }
                if (element.parent instanceof Table) {
                    // Disabled when the element currently has no cell; the supplier is
                    // re-evaluated as the menu updates.
                    disabledMenuButton("This Cell", Icons.background, () -> CellAccess.cell(element) == null, () -> openCell(element));
                }
            }

            addListener(new InputListener() {
                @Override
                public boolean keyDown(InputEvent event, KeyCode keycode) {
                    if (keycode == KeyCode.escape || keycode == KeyCode.back) {
                        hideMenu();
                        event.stop();
                        return true;
                    }
                    return false;
                }
            });
        }

        public float getPrefWidth() {
            return Math.min(super.getPrefWidth(), scene.getWidth());
        }

        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), scene.getHeight());
        }

        private void separator() {
            separator(items);
        }

        private void separator(Table table) {
            table.image(ArcStyles.white).color(underlineColor).height(1).growX().pad(4).row();
        }

        /**
         * Hides the menu before running the action, so an action that shows its own popup becomes
         * the new active menu instead of being closed with this one.
         */
        private void menuButton(String text, Drawable icon, Runnable r) {
            TextButton b = menuButton(items, text, icon, ArcStyles.toggleTextButton).get();
            b.clicked(() -> {
                hideMenu();
                r.run();
            });
        }

        private void submenuButton(Table items, String text, Runnable r) {
            TextButton button = menuButton(items, text, Icons.box, ArcStyles.toggleTextButton).get();
            button.clicked(() -> {
                hideSubMenu();
                r.run();
            });
        }

        /**
         * The disabled supplier is checked again at click time, so a click cannot run an action
         * that is currently disabled.
         */
        private void disabledMenuButton(String text, Drawable icon, Boolp disabled, Runnable r) {
            Cell<TextButton> btn = menuButton(items, text, icon, ArcStyles.toggleTextButton);
            btn.disabled(b -> disabled.get());

            TextButton b = btn.get();
            b.clicked(() -> {
                if (disabled.get()) return;
                hideMenu();
                r.run();
            });
        }

        /**
         * Adds a full-width left-aligned row button whose own action is empty; callers attach the
         * behaviour through clicked.
         */
        private Cell<TextButton> menuButton(Table table, String text, Drawable icon, TextButton.TextButtonStyle style) {
            Cell<TextButton> cell = table.button(text, icon, style, 24f, () -> {});
            cell.minSize(Float.NEGATIVE_INFINITY, itemHeight).growX().left().padTop(-1).marginLeft(5).marginRight(5).wrapLabel(false);
            cell.get().getLabelCell().padLeft(8).labelAlign(Align.left);
            cell.row();
            return cell;
        }

        /**
         * The checked look is refreshed every frame from the supplier, so it tracks state changed
         * elsewhere.
         */
        private void checkboxMenuButton(String text, Drawable icon, Boolp toggled, Runnable r) {
            Cell<TextButton> btn = menuButton(items, text, icon, ArcStyles.toggleTextButton);
            btn.update(b -> b.setChecked(toggled.get()));

            TextButton b = btn.get();
            b.clicked(() -> {
                hideMenu();
                r.run();
            });
        }

        /**
         * The submenu opens only on a click that leaves the toggle checked; hideSubMenu unchecks
         * it again.
         */
        private void foldedMenu(String text, Element element) {
            Cell<TextButton> cell = menuButton(items, text, Icons.box, ArcStyles.toggleTextButton);

            TextButton button = cell.get();
            button.clicked(() -> {
                if (!button.isChecked()) return;
                showSubMenu(button, element);
            });
        }

        /**
         * Opens the Exec submenu beside the anchor. Its own hitter closes only the submenu, and it
         * repositions to the anchor's right every frame, closing itself once the anchor leaves the
         * scene.
         */
        private void showSubMenu(TextButton anchor, Element element) {
            hideSubMenu();
            activeSubMenuButton = anchor;

            Table items = new Table(ArcStyles.panel);
            items.top().left();

            activeSubMenu = new Table();
            activeSubMenu.top().left();
            activeSubMenu.touchable = Touchable.childrenOnly;
            activeSubMenu.add(menuPane(items)).grow().pad(0f);

            for (MenuEntry entry : execEntries(element)) {
                if (entry == null) {
                    separator(items);
                    continue;
                }
                submenuButton(items, entry.text, entry.run);
            }

            activeSubMenuHitter = new MenuHitter(ArcInspector.this::hideSubMenu);
            scene.root.addChild(activeSubMenuHitter);
            scene.root.addChild(activeSubMenu);
            activeSubMenu.pack();
            activeSubMenu.update(() -> {
                if (anchor.getScene() != scene) {
                    hideSubMenu();
                    return;
                }
                positionTooltip(anchor, Align.topRight, activeSubMenu, Align.topLeft);
                checkBound(activeSubMenu);
            });
        }

        /**
         * Generic layout and ordering commands first, then a separator and type-specific commands.
         * For example, a Table gets 8 common entries, a null separator and 6 table entries, 15 in
         * all. Dialog entries follow without a separator.
         */
        private Seq<MenuEntry> execEntries(Element element) {
            Seq<MenuEntry> entries = new Seq<>();
            entries.add(new MenuEntry("Invalidate", element::invalidate));
            entries.add(new MenuEntry("InvalidateHierarchy", element::invalidateHierarchy));
            entries.add(new MenuEntry("Layout", element::layout));
            entries.add(new MenuEntry("Pack", element::pack));
            entries.add(new MenuEntry("Validate", element::validate));
            entries.add(new MenuEntry("Keep in stage", element::keepInStage));
            entries.add(new MenuEntry("To Front", element::toFront));
            entries.add(new MenuEntry("To Back", element::toBack));

            boolean hasExtra = element instanceof Table || element instanceof Label;
            // a null entry is drawn as a separator
            if (hasExtra) entries.add((MenuEntry) null);
            if (element instanceof Table table) {
                entries.add(new MenuEntry("Set Background", () -> pickDrawable(table.getBackground(), table::setBackground)));
                entries.add(new MenuEntry("Table Center", () -> alignTable(table, Align.center)));
                entries.add(new MenuEntry("Table Left", () -> alignTable(table, Align.left)));
                entries.add(new MenuEntry("Table Right", () -> alignTable(table, Align.right)));
                entries.add(new MenuEntry("Table Top", () -> alignTable(table, Align.top)));
                entries.add(new MenuEntry("Table Bottom", () -> alignTable(table, Align.bottom)));
            }
            if (element instanceof Label label) {
                entries.add(new MenuEntry("Copy Text", () -> copy(label.getText().toString())));
                entries.add(new MenuEntry("Label Center", () -> label.setAlignment(Align.center)));
                entries.add(new MenuEntry("Label Left", () -> label.setAlignment(Align.left)));
                entries.add(new MenuEntry("Label Right", () -> label.setAlignment(Align.right)));
                entries.add(new MenuEntry("Label Top", () -> label.setAlignment(Align.top)));
                entries.add(new MenuEntry("Label Bottom", () -> label.setAlignment(Align.bottom)));
            }
            if (element instanceof Dialog dialog) {
                entries.add(new MenuEntry("Hide", dialog::hide));
                entries.add(new MenuEntry("Show", dialog::show));
            }
            return entries;
        }

        /**
         * Same commands as the submenu, shown as a plain popup at the given point; the R key on a
         * tree row uses this.
         */
        void showExecAt(float x, float y) {
            InspectorPopup menu = new InspectorPopup();
            for (MenuEntry entry : execEntries(menuElement)) {
                if (entry == null) {
                    menu.separator();
                    continue;
                }
                menu.item(entry.text, Icons.box, entry.run);
            }
            menu.showAt(x, y);
        }

        /**
         * The popup is repositioned to the same point and refitted every frame, so if its content
         * grows it still stays inside the scene.
         */
        void showAt(float x, float y) {
            hideMenu();
            activeMenu = this;

            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            scene.root.addChild(activeMenuHitter);
            scene.root.addChild(this);
            pack();
            setPosition(x, y, Align.topLeft);
            checkBound(this);
            update(() -> {
                setPosition(x, y, Align.topLeft);
                checkBound(this);
            });
            requestKeyboard();
        }
    }

    /**
     * Generic popup used for context menus, pickers and settings; every button hides the active
     * menu before running its action.
     */
    private class InspectorPopup extends Table {
        final Table items = new Table(ArcStyles.panel);

        InspectorPopup() {
            touchable = Touchable.childrenOnly;
            items.top().left().defaults().growX().left();
            add(menuPane(items)).grow();
        }

        public float getPrefWidth() {
            return Math.min(super.getPrefWidth(), scene.getWidth());
        }

        public float getPrefHeight() {
            return Math.min(super.getPrefHeight(), scene.getHeight());
        }

        void item(String text, Runnable run) {
            item(text, null, run);
        }

        void item(String text, Drawable icon, Runnable run) {
            item(text, icon, () -> false, run);
        }

        /**
         * A null icon gets icon size 0 so the text lines up with the rest; the disabled supplier
         * is evaluated by the button.
         */
        void item(String text, Drawable icon, Boolp disabled, Runnable run) {
            Cell<TextButton> cell = items.button(text, icon, ArcStyles.toggleTextButton, icon == null ? 0 : 24f, () -> {
                hideMenu();
                run.run();
            });
            TextButton button = cell.get();
            button.getLabelCell().padLeft(8).labelAlign(Align.left);
            cell.minHeight(42f).growX().padTop(-1f).marginLeft(5f).marginRight(5f).wrapLabel(false).row();
            button.setDisabled(disabled);
        }

        /**
         * Programmatic change events are off so the per-frame sync from toggled does not fire
         * changed and run the action again.
         */
        void check(String text, Boolp toggled, Runnable run) {
            CheckBox button = new CheckBox(text);
            button.setProgrammaticChangeEvents(false);
            button.setChecked(toggled.get());
            button.update(() -> button.setChecked(toggled.get()));
            button.changed(run);
            items.add(button).height(42f).pad(5).row();
        }

        /**
         * Icon variant: the action runs as the button's click action, and the checked state is
         * synced from toggled every frame without firing events.
         */
        void check(String text, Drawable icon, Boolp toggled, Runnable r) {
            Cell<TextButton> btn = items.button(text, icon, ArcStyles.toggleTextButton, 24f, r).minHeight(42f).growX().padTop(-1f).marginLeft(5f).marginRight(5f).wrapLabel(false);
            btn.row();
            TextButton b = btn.get();
            b.getLabelCell().padLeft(8).labelAlign(Align.left);
            b.setProgrammaticChangeEvents(false);
            b.setChecked(toggled.get());
            b.update(() -> b.setChecked(toggled.get()));
        }

        void separator() {
            items.image(ArcStyles.white).color(underlineColor).height(1).pad(4).row();
        }

        /**
         * Replaces any open menu and adds its own hitter. The size is capped at the scene before
         * the popup is positioned at the point and refitted.
         */
        void showAt(float x, float y) {
            hideMenu();
            activeMenu = this;
            activeMenuHitter = new MenuHitter(ArcInspector.this::hideMenu);
            scene.add(activeMenuHitter);
            scene.add(this);
            pack();
            setSize(Math.min(getWidth(), scene.getWidth()), Math.min(getHeight(), scene.getHeight()));
            setPosition(x, y, Align.topLeft);
            checkBound(this);
            requestKeyboard();
            keyDown(keyCode -> {
                if (keyCode == KeyCode.escape || keyCode == KeyCode.back) hideMenu();
            });
        }
    }

    /**
     * Tree view of an element hierarchy. Each element gets a cached ElementWrap row; explicit
     * folds are remembered in expanded and collapsed so they outlast rebuilds and override
     * automatic expansion.
     */
    private class InspectorWindow extends DisposableInspectorDialog {
        private final ObjectSet<Element> expanded = new ObjectSet<>();
        private final ObjectSet<Element> collapsed = new ObjectSet<>();
        private final ObjectMap<Element, ElementWrap> wraps = new ObjectMap<>();

        /**
         * rootElement is the tree's top; fixedFocus is the row pinned with F, which stays
         * highlighted while the pointer is elsewhere.
         */
        private Element rootElement, fixedFocus;
        private final Table tree = new Table();
        private final TextField search = new TextField("");
        private Pattern pattern;
        private boolean drawCell;
        private ScrollPane pane;
        /**
         * Set when a scroll to the current search result is still owed; act performs it after
         * layout.
         */
        private boolean pendingSearch;
        private final Seq<Element> searchResults = new Seq<>();
        private int searchIndex;

        InspectorWindow(Element rootElement) {
            super(ArcInspector.this.name(rootElement), 20, 160, true);
            this.rootElement = rootElement;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            build();
        }

        /**
         * Before closing, releases the front-window slot and, if this window held the focus, drops
         * its pin and lets clearFocus fall back to another window's pin.
         */
        @Override
        public void clearAll() {
            if (frontWindow == this) frontWindow = null;
            if (focusedWindow == this) {
                pinned = null;
                clearFocus(focused);
            }
            super.clearAll();
        }

        /**
         * Width is at least 520 scaled pixels or the preferred width, height is 420 scaled pixels,
         * and both are capped at the scene minus 20; the window opens near the top-left corner.
         */
        void showWindow() {
            show(scene);
            float maxWidth = Math.max(0, scene.getWidth() - 20);
            float maxHeight = Math.max(0, scene.getHeight() - 20);
            setSize(Math.min(Math.max(Scl.scl(520), getPrefWidth()), maxWidth), Math.min(Scl.scl(420), maxHeight));
            setPosition(10, Math.max(10, scene.getHeight() - getHeight() - 10));
            frontWindow = this;
        }

        @Override
        public void activate() {
            super.activate();
            frontWindow = this;
        }

        private void build() {
            cont.clearChildren();
            cont.top().left();
            cont.defaults().left().top().pad(3);
            search.setMessageText("search");
            // Every edit of the search text rebuilds the tree with the new pattern.
            search.changed(this::rebuild);

            cont.table(t -> {
                t.left();
                t.button("Parent", Icons.up, ArcStyles.textButton, 24, () -> {
                    // Moving to the root asks first; the button is disabled when the root element
                    // has no parent.
                    if (rootElement.parent == null) return;
                    if (rootElement.parent == scene.root) {
                        confirmRootParent(() -> setRootElement(rootElement.parent));
                    } else {
                        setRootElement(rootElement.parent);
                    }
                }).disabled(b -> rootElement.parent == null).with(b -> b.getLabel().setFontScale(0.9f)).size(130, 35).padLeft(3);
                // The copy carries over the search text and the cell-drawing flag, and takes this
                // window's size.
                t.button(Icons.copy, ArcStyles.toolImageButton, () -> {
                    InspectorWindow copy = new InspectorWindow(rootElement);
                    copy.search.setText(search.getText());
                    copy.rebuild();
                    copy.drawCell = this.drawCell;
                    copy.showWindow();
                    copy.setSize(getWidth(), getHeight());
                    copy.keepInStage();
                }).size(35).padLeft(3).tooltip("Copy");
                t.button(Icons.refresh, ArcStyles.toolImageButton, this::rebuild).size(35).padLeft(3).tooltip("Refresh");
                t.button(Icons.settings, ArcStyles.toolImageButton, () -> new InspectorSettings(this).showAt(Core.input.mouseX(), Core.input.mouseY())).size(35).padLeft(3).tooltip("Settings");
                t.table(s -> {
                    s.image(Icons.zoom).size(24).pad(5.5f);
                    s.add(search).growX();
                }).growX().height(35).padLeft(6);
            }).growX().row();

            tree.left().top().defaults().left().top().growX();
            pane = new ScrollPane(tree, ArcStyles.scrollPane);
            cont.add(pane).grow().minHeight(140);

            search.keyDown(key -> {
                // Enter steps to the next match, or the previous one with Shift, only when auto
                // scrolling to search is on.
                if (key == KeyCode.enter && autoScrollToSearch) nextSearch(Core.input.shift());
            });
            search.addListener(new InputListener() {
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    focusedWindow = InspectorWindow.this;
                }
            });
            rebuild();
        }

        /**
         * Optionally clears the search, marks this window as the F3 target and puts the cursor at
         * the end of the text.
         */
        @Override
        public boolean focusSearch(boolean clear) {
            if (clear) search.setText("");
            focusedWindow = this;
            search.requestKeyboard();
            search.setCursorPosition(Integer.MAX_VALUE);
            return true;
        }

        /**
         * Returns false when there is no search so F3 passes on. The first step goes to the first
         * result, or the last with previous; later steps wrap, so with 3 results index 2 goes to 0
         * and index 0 goes back to 2. The scroll itself happens in act.
         */
        private boolean nextSearch(boolean previous) {
            if (pattern == null) return false;
            boolean alreadySelected = !searchResults.isEmpty();
            collectSearchResults();
            if (searchResults.isEmpty()) return true;
            searchIndex = alreadySelected
                    ? Mathf.mod(searchIndex + (previous ? -1 : 1), searchResults.size)
                    : previous ? searchResults.size - 1 : 0;
            pendingSearch = true;
            return true;
        }

        /**
         * Collects the row tables whose userObject is an Element matching the pattern; rows of
         * folded groups are not in the tree and so are not found.
         */
        private void collectSearchResults() {
            searchResults.clear();
            tree.forEach(row -> {
                if (row.userObject instanceof Element e && matches(e)) searchResults.add(row);
            });
        }

        /**
         * The wrap cache is dropped because the depth of every element changes with the new root;
         * the pin is cleared too.
         */
        private void setRootElement(Element rootElement) {
            if (rootElement == null) return;
            this.rootElement = rootElement;
            wraps.clear();
            fixedFocus = null;
            title.setText(ArcInspector.this.name(rootElement));
            rebuild();
        }

        /**
         * An empty search gives no pattern. Results and index are reset, and a scroll is queued
         * only when auto scrolling is on and a pattern exists.
         */
        private void rebuild() {
            String text = search.getText();
            pattern = text == null || text.isEmpty() ? null : compile(text);
            searchResults.clear();
            searchIndex = 0;
            pendingSearch = autoScrollToSearch && pattern != null;
            tree.clearChildren();
            tree.left().top().defaults().left().top().growX();
            buildWrap(tree, rootElement, 1);
        }

        /**
         * A search that is not a valid regex is matched literally, so typing "Table(" still finds
         * "Table(" instead of failing.
         */
        private Pattern compile(String text) {
            try {
                return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ignored) {
                return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
            }
        }

        /**
         * Case-insensitive partial match against the display name or the path, so "label" finds
         * "Label: OK" and "#menu" finds an element named menu.
         */
        private boolean matches(Element element) {
            return pattern == null || pattern.matcher(ArcInspector.this.name(element)).find() || pattern.matcher(path(element)).find();
        }

        private void buildWrap(Table parent, Element element, int depth) {
            // Inspector parts are left out of the tree unless the part is the tree's own root, so
            // an inspector window can still be inspected directly.
            if (element == null || element != rootElement && isInspectorElement(element)) return;
            ElementWrap wrap = wraps.get(element);
            // A cached wrap is reused only at the same depth, because depth decides auto-expansion
            // when the wrap is built.
            if (wrap == null || wrap.depth != depth) {
                wrap = new ElementWrap(element, depth);
                wraps.put(element, wrap);
            }
            parent.add(wrap).growX().left().row();
        }

        /**
         * Forgets the wraps of an element and its whole subtree, so removed elements are not kept
         * alive by the cache.
         */
        private void forgetWrap(Element element) {
            wraps.remove(element);
            if (element instanceof Group group) {
                for (Element c : group.getChildren()) forgetWrap(c);
            }
        }

        /**
         * Explicit collapse wins, then explicit expansion, then the automatic rule; elements with
         * no tree children never open.
         */
        private boolean isOpen(Element element, int depth) {
            return element instanceof Group group && hasTreeChildren(group)
                    && !collapsed.contains(element)
                    && (expanded.contains(element) || autoOpen(group, depth));
        }

        /**
         * Groups deeper than the limit stay closed. Otherwise a group opens when it has fewer than
         * 20 tree children, is its parent's only tree child, or is the root. For example, with
         * limit 5 a group at depth 3 with 30 children stays closed unless it is an only child.
         */
        private boolean autoOpen(Group group, int depth) {
            if (depth > maxDepthForAutoExpand) return false;
            int childCount = treeChildCount(group);
            boolean onlyChild = group.parent != null && treeChildCount(group.parent) == 1;
            return childCount < 20 || onlyChild || group == rootElement;
        }

        private boolean hasTreeChildren(Group group) {
            return treeChildCount(group) > 0;
        }

        /**
         * Counts only children that are not inspector parts, matching what the tree would show.
         */
        private int treeChildCount(Group group) {
            int count = 0;
            for (Element c : group.getChildren()) if (!isInspectorElement(c)) count++;
            return count;
        }

        private void underline(Table table, int colspan) {
            table.row();
            table.image(ArcStyles.white).color(underlineColor).height(1.2f).growX().colspan(colspan);
            table.row();
        }

        /**
         * One tree row: name, local position and, for images, a preview button. The row's
         * userObject is its element so collectSearchResults can find it, and the background and
         * name colour are refreshed every frame from focus and search state.
         */
        private Table elementLine(Element element) {
            Table row = new Table();
            row.left().defaults().left().padRight(4);
            row.touchable = Touchable.enabled;
            row.userObject = element;
            row.background(rowBackground(false));
            row.update(() -> row.background(rowBackground(focused == element || fixedFocus == element)));

            Label nameLabel = new Label(ArcInspector.this.name(element));
            nameLabel.setEllipsis(true);
            nameLabel.update(() -> nameLabel.setColor(pattern != null && matches(element) ? ArcStyles.accent : Color.white));
            row.add(nameLabel).growX().left().minWidth(0);
            row.add(ArcInspector.this.positionText(element)).color(Color.lightGray).fontScale(0.7f).padLeft(4).padRight(4);
            if (element instanceof Image image) {
                // The preview shows the current drawable and its class; clicking it opens the
                // drawable picker, which sets the image's drawable.
                PreviewUtils.addPreviewButton(row, preview -> {
                    Drawable drawable = image.getDrawable();
                    if (drawable != null) {
                        preview.image(drawable).size(100).row();
                        preview.add(drawable.getClass().getSimpleName()).pad(4);
                    }
                }).get().clicked(() -> ArcInspector.this.pickDrawable(image.getDrawable(), image::setDrawable));
            }
            row.addListener(new InputListener() {
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    // The row takes keyboard focus on hover only when no text field has focus, so
                    // hovering does not steal typing from the search field.
                    if (!scene.hasField()) row.requestKeyboard();
                    setFocus(element, InspectorWindow.this);
                }

                public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
                    if (toActor != null && toActor.isDescendantOf(row)) return;
                    clearFocus(element);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    if (button == KeyCode.mouseRight) {
                        new InspectorMenu(element).showAt(Core.input.mouseX(), Core.input.mouseY());
                        event.stop();
                        return true;
                    }
                    setFocus(element, InspectorWindow.this);
                    return false;
                }

                public boolean keyDown(InputEvent event, KeyCode keycode) {
                    if (keycode == KeyCode.f) {
                        fixedFocus = fixedFocus == element ? null : element;
                        setFocus(element, InspectorWindow.this);
                        return true;
                    }
                    if (keycode == KeyCode.i) {
                        showJavaObject(element);
                        return true;
                    }
                    if (keycode == KeyCode.c) {
                        openCell(element);
                        return true;
                    }
                    if (keycode == KeyCode.r) {
                        new InspectorMenu(element).showExecAt(Core.input.mouseX(), Core.input.mouseY());
                        return true;
                    }
                    if (keycode == KeyCode.p && element instanceof Image image) {
                        pickDrawable(image.getDrawable(), image::setDrawable);
                        return true;
                    }
                    if (keycode == KeyCode.del) {
                        if (Core.input.shift()) removeElement(element);
                        else confirmRemove(element);
                        return true;
                    }
                    if (keycode == KeyCode.left && element instanceof Group) {
                        // Left and right fold the row's wrap as its fold button does, which
                        // records an explicit state that outlasts rebuilds and beats
                        // auto-expansion.
                        wraps.get(element).fold.fireCheck(false);
                        return true;
                    }
                    if (keycode == KeyCode.right && element instanceof Group) {
                        wraps.get(element).fold.fireCheck(true);
                        return true;
                    }
                    return false;
                }
            });
            // A 0.35-second tap interval; a double click copies a script reference to the element.
            row.clicked(b -> b.setTapCountInterval(0.35f), b -> {
                row.requestKeyboard();
                if (b.getTapCount() == 2) ArcInspector.this.copy(reflection.store("Element", element));
            });
            return row;
        }

        /**
         * Performs a queued search scroll. The window, pane, tree and every tree widget are
         * validated first so row positions are current; the index is clamped to the results; a
         * result not yet in the scene keeps the scroll queued for the next frame.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            if (!pendingSearch) return;
            collectSearchResults();
            if (searchResults.isEmpty()) {
                pendingSearch = false;
                return;
            }
            validate();
            pane.validate();
            tree.validate();
            tree.forEach(Element::validate);
            Element target = searchResults.get(Math.min(searchIndex, searchResults.size - 1));
            if (target.getScene() != scene) return;
            // Converts the row's centre into tree coordinates, which are what the scroll pane
            // scrolls in.
            target.localToAscendantCoordinates(tree, tmp1.set(target.getWidth() / 2, target.getHeight() / 2));
            pane.scrollTo(0, tmp1.y, target.getWidth(), target.getHeight(), false, true);
            pane.updateVisualScroll();
            pendingSearch = false;
        }

        /**
         * Any hit inside this window makes it the front window, which is the window removeElement
         * rebuilds.
         */
        @Override
        public Element hit(float x, float y, boolean touchable) {
            Element hit = super.hit(x, y, touchable);
            if (hit != null && hit.isDescendantOf(this)) frontWindow = this;
            return hit;
        }

        /**
         * Tree node for one element. For a group it holds a fold arrow beside the row, a guide bar
         * beside the child list, and the child list itself; other elements get only the row and an
         * underline.
         */
        private class ElementWrap extends Table {
            private final Element element;
            private final int depth;
            private final Table children = new Table();
            private InspectorFoldedImageButton fold;
            private Group group;
            /**
             * Tree children shown at the last rebuild, in order; act compares against it to spot
             * changes.
             */
            private final Seq<Element> snapshot = new Seq<>();

            ElementWrap(Element e, int depth) {
                element = e;
                this.depth = depth;
                left().defaults().left();
                touchable = Touchable.enabled;
                if (e instanceof Group g) buildGroup(g);
                else {
                    add(elementLine(e)).growX().left();
                    underline(this, 2);
                }
            }

            /**
             * The initial fireCheck runs before setContainer and before the callbacks are set, so
             * an automatically opened group is not recorded as explicitly expanded. Later clicks
             * record the state and rebuild or empty the child list.
             */
            private void buildGroup(Group group) {
                this.group = group;
                fold = new InspectorFoldedImageButton(true);
                // The arrow is disabled while the group has no tree children, re-evaluated as it
                // updates.
                fold.setDisabled(() -> !hasTreeChildren(group));
                add(fold).size(32);

                add(elementLine(element)).growX().left();
                underline(this, 2);

                Image guide = new Image(ArcStyles.white);
                // The guide bar is highlighted while this element is focused or pinned.
                guide.update(() -> guide.setColor(focused == element || fixedFocus == element ? ArcStyles.accent : Color.darkGray));
                add(guide).width(2).growY().left();

                children.left().defaults().left().growX();
                boolean open = isOpen(element, depth);
                fold.fireCheck(open);
                if (open) rebuildChildren();
                Cell<?> childCell = add(children).growX().left();
                row();

                fold.setContainer(childCell);
                fold.rebuild = () -> {
                    setOpenState(true);
                    rebuildChildren();
                };
                fold.onClear = () -> setOpenState(false);
            }

            /**
             * Records an explicit user choice; the two sets are kept disjoint for each element.
             */
            private void setOpenState(boolean open) {
                if (open) {
                    collapsed.remove(element);
                    expanded.add(element);
                } else {
                    collapsed.add(element);
                    expanded.remove(element);
                }
            }

            /**
             * Before re-listing, wraps of earlier children that have lost their parent are
             * forgotten, so removed elements do not stay in the cache.
             */
            private void rebuildChildren() {
                children.clearChildren();
                children.left().defaults().left().growX();
                if (group != null) {
                    for (Element previous : snapshot) {
                        if (previous.parent == null) forgetWrap(previous);
                    }
                    snapshot.clear();
                    for (Element child : group.getChildren()) {
                        if (isInspectorElement(child)) continue;
                        snapshot.add(child);
                        buildWrap(children, child, depth + 1);
                    }
                }
                children.invalidateHierarchy();
            }

            // Rebuilds the children when the group's tree children differ from the last snapshot.
            @Override
            public void act(float delta) {
                super.act(delta);
                if (group == null || !fold.isChecked()) return;
                Seq<Element> current = group.getChildren();
                int treeIndex = 0;
                boolean changed = false;
                for (Element child : current) {
                    if (isInspectorElement(child)) continue;
                    if (treeIndex >= snapshot.size || child != snapshot.get(treeIndex++)) {
                        changed = true;
                        break;
                    }
                }
                // Catches children removed from the end. For example, with snapshot [A, B] and
                // children [A, C, B] the loop stops at C; with children [A] the loop ends with
                // treeIndex 1 against size 2.
                if (!changed) changed = treeIndex != snapshot.size;
                if (changed) rebuildChildren();
            }
        }
    }

    /**
     * Displays one value from a getter, or one set directly, with an optional setter. write
     * converts input to type and then re-reads it; assigned separates "never set" from a null
     * value, and error marks a failed read.
     */
    private class ObjectValue extends Table {
        final Class<?> type;
        final ValueGetter getter;
        final ValueSetter setter;
        final Object self;
        final Label label = new NoMarkupLabel("");
        Object value;
        Throwable error;
        boolean assigned;
        boolean autoRefresh = true;
        /**
         * Hook run after a successful write; here it is fixed to a no-op.
         */
        final Runnable afterSet = () -> {};
        Runnable onClear = () -> {};
        String unassignedText = "<unset>";

        ObjectValue(Class<?> type, Object self, ValueGetter getter, ValueSetter setter) {
            this.type = type;
            this.self = self;
            this.getter = getter;
            this.setter = setter;
            left().defaults().left();
            label.setWrap(true, true);
            label.setAlignment(Align.topLeft);
            add(label).minWidth(64f).growX().top();

            // preview button for drawable/texture
            if (Drawable.class.isAssignableFrom(type) || Texture.class.isAssignableFrom(type) || TextureRegion.class.isAssignableFrom(type)) {
                PreviewUtils.addPreviewButton(this, t -> {
                    var drawable = previewDrawable();
                    if (drawable != null) {
                        t.image(drawable).size(100f);
                    } else {
                        t.add("null");
                    }
                }).get().clicked(() -> {
                    var drawable = previewDrawable();
                    if (drawable == null) return;
                    if (setter != null && Drawable.class.isAssignableFrom(type)) {
                        pickDrawable(drawable, d -> runChecked(() -> write(d)));
                    } else {
                        preview(drawable);
                    }
                });
            }

            // With a getter the value is read at once; without one the label starts empty until
            // set or fail is called.
            if (getter != null) {
                refresh();
            } else label.setText("");
            contextMenu(label, this::menu);
        }

        /**
         * Textures and regions are wrapped in new drawables each call; other values have no
         * preview.
         */
        private Drawable previewDrawable() {
            if (value instanceof Drawable d) return d;
            if (value instanceof Texture t) return new TextureRegionDrawable(Draw.wrap(t));
            if (value instanceof TextureRegion r) return new TextureRegionDrawable(r);
            return null;
        }

        void set(Object value) {
            this.value = value;
            this.error = null;
            assigned = true;
            label.setColor(Color.white);
            label.setText(InspectorReflection.describe(value));
        }

        void resetValue() {
            value = null;
            assigned = false;
            error = null;
            label.setText(unassignedText);
            label.setColor(Color.white);
        }

        /**
         * A failure counts as assigned, so buttons that need a result become enabled and the menu
         * offers the exception.
         */
        void fail(Throwable e) {
            error = e;
            assigned = true;
            label.setColor(Color.red);
            label.setText("<" + InspectorReflection.error(e) + ">");
        }

        /**
         * Any throwable from the getter, including an unchecked one, is shown as a failure rather
         * than thrown.
         */
        void refresh() {
            try {
                set(getter.get());
            } catch (Throwable e) {
                fail(e);
            }
        }

        /**
         * Refuses when read-only. The input is converted to the declared type before being stored,
         * and the shown value is read back from the getter when there is one, so the label shows
         * what was actually stored.
         */
        void write(Object newValue) throws Throwable {
            if (setter == null) throw new IllegalStateException("Read-only value");
            setter.set(InspectorReflection.convert(newValue, type));
            if (getter != null) refresh();
            else {
                set(newValue);
            }
            afterSet.run();
        }

        /**
         * Built on every right-click, so the entries follow the current value and type: element
         * and cell windows, image previews, picking and replacing, details, set, refresh or clear,
         * and copy entries.
         */
        InspectorPopup menu() {
            InspectorPopup menu = new InspectorPopup();
            // element
            if (value instanceof Element el) {
                menu.item("Inspector", Icons.zoom, () -> inspect(el));
                menu.item("Elem Details", Icons.crafting, () -> new ElementDetails(el).showWindow());
            }
            if (value instanceof Cell<?> c) {
                menu.item("Cell details", Icons.details, () -> new CellDetails(c).showWindow());
            }

            // image
            if (value instanceof Drawable d) menu.item("img", Icons.image, () -> preview(d));
            if (value instanceof TextureRegion r) menu.item("img", Icons.image, () -> preview(new TextureRegionDrawable(r)));
            if (value instanceof Texture t) menu.item("img", Icons.image, () -> preview(new TextureRegionDrawable(new TextureRegion(t))));

            // pick and edit
            if (setter != null && Drawable.class.isAssignableFrom(type)) {
                menu.item("Pick Drawable", Icons.edit, () -> pickDrawable(value instanceof Drawable d ? d : null, d -> runChecked(() -> write(d))));
            }
            if (setter != null && Element.class.isAssignableFrom(type)) {
                // Disabled while a pick is already running; the pick accepts only elements of the
                // declared type and writes the result.
                menu.item("Select and Replace", Icons.edit, () -> selecting, () -> pick(type.asSubclass(Element.class), e -> runChecked(() -> write(e))));
            }

            menu.separator();
            // Details is disabled for a primitive slot with no value; a Class value opens its
            // static members.
            menu.item("Details", Icons.details, () -> type.isPrimitive() && value == null, () -> {
                if (value instanceof Class<?> c) showJavaObject(null, c);
                else showJavaObject(value, value != null ? value.getClass() : type);
            });
            if (setter != null) {
                // The prompt is filled with the value as a literal, and the current value is bound
                // as p1 for expressions that edit it.
                menu.item("Set", Icons.edit, () -> requestValue(type.getTypeName(), literal(value), self, "p1", value, this::write));
            }

            if (getter != null) {
                menu.item("Refresh", Icons.refresh, this::refresh);
                menu.check("Auto Refresh", Icons.refresh, () -> autoRefresh, () -> autoRefresh = !autoRefresh);
                menu.item("Watch", Icons.watch, () -> watch(type.getTypeName(), getter));
            } else {
                menu.item("Clear", Icons.eraser, () -> {
                    resetValue();
                    onClear.run();
                });
            }

            // copy and exception
            menu.item("Copy as JS", Icons.copy, () -> copy(reflection.store("value", value)));
            menu.item("Copy", Icons.copy, () -> copy(value instanceof String s ? s : InspectorReflection.describe(value)));
            if (error != null) menu.item("Exception", Icons.details, () -> reportError(error));
            return menu;
        }
    }

    /**
     * Script editor window: an editor, a run bar, logs with the last result, and a foldable tool
     * bar. revision and logCount cache what refresh last showed, and suppressTyped swallows the
     * characters of keys used as shortcuts.
     */
    private class TesterWindow extends InspectorDialog {
        final InspectorTester tester = new InspectorTester(reflection.scripts, testerFiles);
        final TesterEditor editor = new TesterEditor(reflection.scripts);
        final Table logs = new Table();
        final ObjectValue value = new ObjectValue(Object.class, null, null, null);
        final Cell<Table> infoCell;
        InspectorDialog historyWindow;
        InspectorDialog bookmarkWindow;
        long revision = -1;
        int logCount = -1;
        boolean shown;
        boolean suppressTyped;

        TesterWindow() {
            super("Tester", 420, 280, true);
            name = "arc-tester";
            setMovable(true);
            setResizable(true);
            setCentered(false);
            // Script failures open the same error dialog as other inspector errors.
            tester.onError = ArcInspector.this::reportError;
            tester.deferMainExecution = true;
            value.name = "tester-result";
            value.label.name = "tester-result-text";
            value.unassignedText = "";
            logs.name = "tester-logs";
            value.onClear = tester::clearResult;
            contextMenu(editor.area, this::testerMenu);

            cont.margin(0f);
            var keys = new Table();
            keys.add(editor).grow().minHeight(80f).row();
            var center = new Table();
            center.name = "tester-actions";
            var buttons = new Table();
            buttons.name = "tester-action-buttons";
            buttons.defaults().size(42f).padRight(4f);
            iconButton(buttons, Icons.move, "Move cursor", this::moveMenu);
            // The run button is disabled while the previous run has not finished; running passes
            // the whole editor text.
            buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> tester.run(editor.area.getText()))).width(64f).name("tester-run").tooltip("Run (Ctrl+Shift+Enter)").disabled(b -> !tester.finished);
            iconButton(buttons, Icons.copy, "Copy", editor.area::copy);
            iconButton(buttons, Icons.paste, "Paste", () -> editor.area.paste(Core.app.getClipboardText(), true));
            iconButton(buttons, Icons.watch, "Watch", () -> runChecked(() -> {
                // noinspection Convert2MethodRef
                var getter = tester.watch(editor.area.getText());
                watch(editor.area.getText(), () -> getter.get());
            }));
            center.add(buttons);
            keys.add(center).growX().row();

            var info = new Table(ArcStyles.panel);
            var out = new Table();
            out.top().left();
            out.add(logs).growX().colspan(2).row();
            out.image(Icons.left).color(Color.gray).size(24f).top();
            out.add(value).growX().top();
            info.add(new ScrollPane(out)).grow().with(s -> s.setScrollingDisabled(true, false));
            infoCell = keys.add(info).growX().height(64f).padLeft(8f);
            keys.row();
            // Dragging the action bar resizes the output panel. The height is clamped to 32 at
            // least and to the body height minus 120, but not below 32; for example, in a
            // 400-pixel body, starting at 64 and dragging up 100 gives 164, and the limit is 280.
            center.addListener(new InputListener() {
                float startY;
                float startHeight;
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    if (button != KeyCode.mouseLeft || event.targetActor != center) return false;
                    startY = event.stageY;
                    startHeight = info.getHeight();
                    return true;
                }
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    infoCell.height(Mathf.clamp(startHeight + event.stageY - startY, 32f, Math.max(32f, keys.getHeight() - 120f)));
                    keys.invalidate();
                }
            });
            var keysPane = new ScrollPane(keys);
            keysPane.name = "tester-body";
            keysPane.setScrollingDisabled(true, true);
            cont.add(keysPane).grow().row();
            buildBottom();
            // Shortcuts for the whole window: Ctrl+Shift+Enter runs, Ctrl+Alt+Shift+Up or Down
            // walks history, Ctrl+Shift+D shows details, Alt+V views the result. A matched key
            // sets suppressTyped so the following keyTyped and keyUp are cancelled too and the
            // editor never receives the character.
            addGlobalShortcutListener(new InputListener() {
                public boolean keyDown(InputEvent e, KeyCode key) {
                    suppressTyped = false;
                    if (Core.input.ctrl() && Core.input.shift() && key == KeyCode.enter) {
                        runChecked(() -> TesterWindow.this.tester.run(TesterWindow.this.editor.area.getText()));
                    } else if (Core.input.ctrl() && Core.input.shift() && Core.input.alt() && (key == KeyCode.up || key == KeyCode.down)) {
                        runChecked(() -> TesterWindow.this.rollHistory(key == KeyCode.up));
                    } else if (Core.input.ctrl() && Core.input.shift() && key == KeyCode.d) {
                        showResult();
                    } else if (Core.input.alt() && key == KeyCode.v) {
                        viewResult();
                    } else return false;
                    suppressTyped = true;
                    e.cancel();
                    return true;
                }

                public boolean keyTyped(InputEvent e, char character) {
                    if (!suppressTyped) return false;
                    e.cancel();
                    return true;
                }

                public boolean keyUp(InputEvent e, KeyCode key) {
                    boolean consumed = suppressTyped;
                    suppressTyped = false;
                    if (consumed) e.cancel();
                    return consumed;
                }
            });

            // refresh runs every frame; it does little unless the tester's revision or message
            // count has changed.
            update(this::refresh);
        }
        
        /**
         * Builds the foldable tool bar: a fixed 56-pixel, horizontally scrolling row of tester
         * toggles, rebuilt each time it opens. The fold arrow sits in a full-size overlay table
         * whose y follows the bar height, and the bar starts open.
         */
        void buildBottom() {
            var fold = new InspectorFoldedImageButton(true, ArcStyles.toolImageButton);
            fold.name = "tester-tools-fold";
            var bottom = new Table();
            var bottomScroll = new ScrollPane(bottom) {
                @Override
                public float getPrefWidth() {
                    return 420f * Scl.scl();
                }

                @Override
                public float getPrefHeight() {
                    return 56f;
                }

                @Override
                public float getMinHeight() {
                    return 56f;
                }
            };
            bottomScroll.name = "tester-tools";
            bottomScroll.setScrollingDisabled(false, true);
            fold.rebuild = () -> {
                bottom.clearChildren();
                bottom.defaults().size(45f).padLeft(2f);
                iconButton(bottom, Icons.star, "Add bookmark", () -> askText("Bookmark", "", text -> testerFiles.bookmark(text, editor.area.getText())), 26f);
                toggle(bottom, Icons.loop, "Loop", "Not looping", () -> tester.loop, () -> tester.loop = !tester.loop);
                toggle(bottom, Icons.strict, "Strict", "Not strict", () -> tester.strict, () -> tester.strict = !tester.strict);
                toggle(bottom, Icons.highlight, "Highlighting", "Normal", () -> tester.highlight, () -> tester.highlight = !tester.highlight);
                iconButton(bottom, Icons.details, "Result details (Ctrl+Shift+D)", this::showResult, 26f).disabled(b -> !tester.assigned);
                var history = iconButton(bottom, Icons.history, "History (Ctrl+Alt+Shift+Up / Down; swipe up for newer, down for older)", () -> files(false), 26f).get();
                // While the history button is pressed the bar's pane keeps its touch focus, so a
                // vertical fling reaches this listener. A fling above 10 calls rollHistory(false)
                // and one below -10 calls rollHistory(true).
                history.addCaptureListener(new ElementGestureListener() {
                    public void touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                        bottomScroll.setCancelTouchFocus(false);
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                        bottomScroll.setCancelTouchFocus(true);
                    }

                    public void fling(InputEvent event, float velocityX, float velocityY, KeyCode button) {
                        if (velocityY > 10f) runChecked(() -> rollHistory(false));
                        if (velocityY < -10f) runChecked(() -> rollHistory(true));
                    }
                });
                iconButton(bottom, Icons.bookmarks, "Bookmarks", () -> files(true), 26f);
                toggle(bottom, Icons.timeout, "Stop on timeout", "Never stop", () -> tester.stopIfOvertime, () -> tester.stopIfOvertime = !tester.stopIfOvertime);
                // The thread mode only changes between runs; the toggle is also disabled while a
                // run is active.
                toggle(bottom, Icons.background, "Multi Thread", "Main Thread", () -> tester.multiThread, () -> {
                    if (tester.finished) tester.multiThread = !tester.multiThread;
                }).disabled(b -> !tester.finished);
            };
            fold.setContainer(cont.add(bottomScroll).growX().padLeft(6f));
            var foldTable = new Table();
            foldTable.left().bottom().add(fold).size(36f);
            foldTable.setFillParent(true);
            foldTable.update(() -> foldTable.y = fold.cell.hasElement() ? bottomScroll.getHeight() : 0);
            cont.addChild(foldTable);
            cont.row();

            fold.fireCheck(true);
        }

        Cell<ImageButton> iconButton(Table parent, Drawable icon, String tooltip, Runnable run) {
            return iconButton(parent, icon, tooltip, run, 24f);
        }

        /**
         * The button name is "tester-" followed by the icon's string form.
         */
        Cell<ImageButton> iconButton(Table parent, Drawable icon, String tooltip, Runnable run, float iconSize) {
            return parent.<ImageButton>button(icon, ArcStyles.toolImageButton, iconSize, run).name("tester-" + icon).tooltip(tooltip);
        }

        /**
         * Each toggle gets its own copy of the style so greying out its icon when off does not
         * recolour other buttons. Programmatic change events are off so the per-frame sync does
         * not run the action.
         */
        Cell<ImageButton> toggle(Table parent, Drawable icon, String on, String off, Boolp checked, Runnable run) {
            Cell<ImageButton> cell = parent.<ImageButton>button(icon, new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton), 26f, run).name("tester-" + icon).tooltip(t -> t.label(() -> checked.get() ? on : off));
            var b = cell.get();
            b.setProgrammaticChangeEvents(false);
            b.update(() -> {
                b.setChecked(checked.get());
                b.getStyle().imageUpColor = checked.get() ? Color.white : Color.gray;
            });
            return cell;
        }

        /**
         * Copies the editor options from the tester and settings. Logs are rebuilt only when the
         * message count or revision changed, and the result only when the revision changed.
         */
        void refresh() {
            editor.highlight = tester.highlight;
            editor.properties = testerFiles.enabled("js_prop");
            editor.autoComplete = editor.properties && testerFiles.enabled("auto_complement");
            if (logCount != tester.messageCount() || revision != tester.revision) {
                logs.clearChildren();
                logs.top().left().defaults().left().top();
                for (InspectorScripts.Message m : tester.messages()) {
                    Color c = switch (m.level()) {
                        case debug -> Color.green;
                        case info -> Color.royal;
                        case warn -> Color.yellow;
                        case err -> Color.scarlet;
                        default -> Color.white;
                    };
                    logs.add("[" + switch (m.level()) {
                        case debug -> "D";
                        case info -> "I";
                        case warn -> "W";
                        case err -> "E";
                        default -> " ";
                    } + "]").color(c);
                    var label = new NoMarkupLabel(m.text());
                    label.setWrap(true, true);
                    label.setAlignment(Align.left);
                    logs.add(label).growX().row();
                }
                logCount = tester.messageCount();
            }
            if (revision == tester.revision) return;
            revision = tester.revision;
            if (tester.error != null) {
                value.fail(tester.error);
                // On error the value first goes into the failed state, then its text is replaced
                // by the run log, which therefore shows in the error colour.
                value.label.setText(tester.log);
            } else if (tester.assigned) {
                value.set(tester.result);
            } else {
                value.resetValue();
                value.label.setText(tester.log);
            }
        }

        /**
         * Does nothing until a result exists; a Class result opens its static members.
         */
        void showResult() {
            if (!tester.assigned) return;
            if (tester.result instanceof Class<?> c) showJavaObject(null, c);
            else showJavaObject(tester.result);
        }

        /**
         * Opens the view that fits the result type; results of other types do nothing.
         */
        void viewResult() {
            if (tester.result instanceof Element el) inspect(el);
            else if (tester.result instanceof Drawable d) preview(d);
            else if (tester.result instanceof TextureRegion r) preview(new TextureRegionDrawable(r));
            else if (tester.result instanceof Texture t) preview(new TextureRegionDrawable(new TextureRegion(t)));
            else if (tester.result instanceof String s) {
                var window = new DisposableInspectorDialog("Text", 220f, 180f, true);
                var label = new NoMarkupLabel(s);
                label.setWrap(true, true);
                window.cont.pane(t -> t.add(label).growX()).grow();
                showAux(window, 500f, 300f);
            } else if (tester.result instanceof Color c) {
                preview(tintWhite(c));
            }
        }

        /**
         * 3x3 grid of cursor arrows with empty corners.
         */
        void moveMenu() {
            var menu = new InspectorPopup();
            menu.name = "tester-cursor-pad";
            menu.items.defaults().size(42);
            menu.items.add();
            iconButton(menu.items, Icons.up, "Up", () -> editor.area.move(KeyCode.up));
            menu.items.add().row();
            iconButton(menu.items, Icons.left, "Left", () -> editor.area.move(KeyCode.left));
            menu.items.add();
            iconButton(menu.items, Icons.right, "Right", () -> editor.area.move(KeyCode.right)).row();
            menu.items.add();
            iconButton(menu.items, Icons.down, "Down", () -> editor.area.move(KeyCode.down));
            menu.items.add();
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        /**
         * Replaces the editor text with the next or previous history entry and, when the index
         * changed, shows "index/size" above the window for 1.5 seconds. It adds "Rolled back" when
         * rollback is on and the step leaves an end, for example next from index 4 of 5.
         */
        void rollHistory(boolean next) {
            int old = tester.historyIndex;
            editor.area.setText(tester.rollHistory(editor.area.getText(), next));
            if (old == tester.historyIndex) return;
            int size = testerFiles.histories().size();
            boolean wrapped = testerFiles.enabled("rollback_history")
                    && (next ? old == size - 1 : old == -1);
            Table status = new Table(ArcStyles.overlay);
            status.name = "tester-history-status";
            status.touchable = Touchable.disabled;
            status.margin(6).add((tester.historyIndex + 1) + "/" + size + (wrapped ? "  Rolled back" : ""));
            scene.add(status);
            status.pack();
            // x and y are this window's position, so the notice appears just above its lower-left
            // corner.
            status.setPosition(x, y + 20);
            status.actions(Actions.sequence(Actions.delay(1.5f), Actions.fadeOut(.3f), Actions.remove()));
        }

        /**
         * Import and Export read or write a file at a path the user types; failures reach the
         * error dialog through askText's runChecked.
         */
        InspectorPopup testerMenu() {
            var menu = new InspectorPopup();
            menu.item("Stop", Icons.stop, tester::stop);
            menu.item("Tasks", Icons.crafting, this::tasks);
            menu.item("Import", Icons.download, () -> askText("Import script path", "", path -> editor.area.setText(new Fi(path).readString())));
            menu.item("Export", Icons.upload, () -> askText("Export script path", "", path -> new Fi(path).writeString(editor.area.getText())));
            return menu;
        }

        /**
         * A second open only refreshes and redisplays the cached window: its userObject holds the
         * rebuild Runnable, so the cast relies on the first open having stored it.
         */
        void files(boolean bookmark) {
            InspectorDialog old = bookmark ? bookmarkWindow : historyWindow;
            // The cached window holds its rebuild Runnable in userObject, so reopening only
            // refreshes it.
            if (old != null) {
                ((Runnable) old.userObject).run();
                old.display();
                return;
            }
            var window = new InspectorDialog(bookmark ? "bookmark" : "history", 420, 260, true);
            var search = new TextField("");
            search.setMessageText("search");
            var body = new Table();
            Runnable rebuild = () -> {
                body.clearChildren();
                body.top().left().defaults().growX().left();
                var list = bookmark ? testerFiles.bookmarks() : testerFiles.histories();
                for (var file : list) {
                    // A bookmark is a single file; a history entry is a directory whose script is
                    // message.txt.
                    var text = (bookmark ? file : file.child("message.txt")).readString();
                    // An entry stays when the search appears, case-insensitively, in either its
                    // file name or its text.
                    if (!file.name().toLowerCase().contains(search.getText().toLowerCase())
                            && !text.toLowerCase().contains(search.getText().toLowerCase())) continue;
                    var row = new Table();
                    var button = new TextButton(file.name(), ArcStyles.toolTextButton);
                    button.getLabel().setEllipsis(true);
                    button.clicked(() -> {
                        editor.area.setText(text);
                        if (!bookmark) tester.loadHistory(file);
                        window.hide();
                        editor.area.requestKeyboard();
                    });
                    row.add(button).growX().minWidth(0);
                    iconButton(row, Icons.details, "Details", () -> fileDetails(file, bookmark)).size(36);
                    // Deleting a bookmark also removes its task configuration; a history entry
                    // deletes its whole directory. The list is then rebuilt.
                    iconButton(row, Icons.delete, "Delete", () -> {
                        if (bookmark) {
                            testerTasks.configure(file, null);
                            testerFiles.deleteBookmark(file);
                        } else {
                            file.deleteDirectory();
                        }
                        ((Runnable) window.userObject).run();
                    }).size(36);
                    body.add(row).growX().row();
                    var label = new NoMarkupLabel(text);
                    label.setWrap(true, true);
                    label.setAlignment(Align.left);
                    body.add(label).growX().padBottom(6).row();
                }
            };
            search.changed(rebuild);
            window.cont.add(search).growX().row();
            window.cont.add(new ScrollPane(body)).grow().with(pane -> pane.setScrollingDisabled(true, false));
            window.userObject = rebuild;
            rebuild.run();
            if (bookmark) bookmarkWindow = window; else historyWindow = window;
            showAux(window, 600, 420);
        }

        /**
         * Bookmarks can be edited, saved, renamed and scheduled; history entries show log.txt when
         * it exists. Load uses the possibly edited text, and for history also restores that run's
         * state.
         */
        void fileDetails(Fi file, boolean bookmark) {
            var details = new DisposableInspectorDialog(file.name(), 420, 240, true, false);
            var area = new TextArea((bookmark ? file : file.child("message.txt")).readString());
            area.setPrefRows(8);
            details.cont.add(area).grow().row();
            if (bookmark) {
                details.cont.button("Execution Settings", ArcStyles.toolTextButton, () -> executionSettings(file)).growX().row();
                details.cont.button("Rename", ArcStyles.toolTextButton, () -> askText("Rename", file.name(), name -> {
                    testerTasks.rename(file, name);
                    details.hide();
                })).growX().row();
                details.buttons.button("Save", ArcStyles.textButton, () -> {
                    file.writeString(area.getText());
                    details.hide();
                });
            } else {
                var log = new NoMarkupLabel(file.child("log.txt").exists() ? file.child("log.txt").readString() : "");
                log.setWrap(true, true);
                details.cont.pane(panel -> panel.add(log).growX()).height(100).growX().row();
            }
            details.buttons.button("Load", ArcStyles.textButton, () -> {
                editor.area.setText(area.getText());
                if (!bookmark) tester.loadHistory(file);
                details.hide();
            });
            showAux(details, 600, 420);
        }

        /**
         * Edits how a bookmark is run by the task runner, starting from its stored configuration.
         * The interval and repeat fields apply to timed runs, the class field to event-triggered
         * runs, and the update step disables whichever does not apply.
         */
        void executionSettings(Fi file) {
            var d = new DisposableInspectorDialog("Execution Settings", 420, 240, true, false);
            var current = testerFiles.execution.get(file.name());
            var enabled = new CheckBox("Add to executor");
            enabled.setChecked(current != null);
            var event = new CheckBox("Event trigger");
            event.setChecked(current != null && current.getBool("disposable", false));
            var interval = new TextField(current == null ? "0.1" : Float.toString(current.getFloat("intervalSeconds", .1f)));
            var repeat = new TextField(current == null ? "0" : Integer.toString(current.getInt("repeatCount", 0)));
            var type = new TextField(current == null ? "" : current.getString("type"));
            d.cont.add(enabled).colspan(2).left().row();
            d.cont.add("Interval Seconds").left(); d.cont.add(interval).growX().row();
            d.cont.add("Repeat Count").left(); d.cont.add(repeat).growX().row();
            d.cont.add(event).colspan(2).left().row();
            d.cont.add("Event Class").left(); d.cont.add(type).growX().row();
            d.cont.update(() -> {
                interval.setDisabled(!enabled.isChecked() || event.isChecked());
                repeat.setDisabled(!enabled.isChecked() || event.isChecked());
                type.setDisabled(!enabled.isChecked() || !event.isChecked());
            });
            d.buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> {
                // Unchecking the executor box removes the configuration entirely.
                if (!enabled.isChecked()) {
                    testerTasks.configure(file, null);
                    d.hide();
                    return;
                }
                // Unparsable text throws here and runChecked reports it, leaving the dialog open.
                float intervalSeconds = Float.parseFloat(interval.getText());
                int repeatCount = Integer.parseInt(repeat.getText());
                // For example, an interval of 0.005 or a repeat count of -2 is rejected, while -1
                // is accepted.
                if (!Float.isFinite(intervalSeconds) || intervalSeconds < .01f || repeatCount < -1) {
                    throw new IllegalArgumentException("Invalid interval or repeat count");
                }
                testerTasks.configure(file, Jval.newObject()
                        .put("intervalSeconds", intervalSeconds)
                        .put("repeatCount", repeatCount)
                        .put("disposable", event.isChecked())
                        .put("type", type.getText()));
                d.hide();
            }));
            showAux(d, 560, 330);
        }

        /**
         * Starts the task runner first so its job list is populated, then lists each job with a
         * live status and run count; Run resumes a job and Pause closes it.
         */
        void tasks() {
            testerTasks.start();
            var d = new DisposableInspectorDialog("JS startup", 420, 240, true);
            var body = new Table();
            for (var job : testerTasks.jobs) {
                var status = new Label("");
                status.setWrap(true, true);
                status.update(() -> status.setText(job.status + " (" + job.runs + ')'));
                body.add(job.file.name()).left(); body.add(status).growX();
                iconButton(body, Icons.run, "Run", job::resume).size(36);
                iconButton(body, Icons.pause, "Pause", job::close).size(36).row();
            }
            d.cont.add(new ScrollPane(body)).grow().with(pane -> pane.setScrollingDisabled(true, false));
            showAux(d, 620, 360);
        }

        /**
         * Shared setup for the tester's helper dialogs: the scaled size is capped at the scene,
         * and the dialog opens 20 pixels up and right of this window, then is kept on stage.
         */
        void showAux(InspectorDialog dialog, float width, float height) {
            dialog.setMovable(true);
            dialog.setResizable(true);
            dialog.setCentered(false);
            dialog.show(scene);
            dialog.setSize(Math.min(Scl.scl(width), scene.getWidth()), Math.min(Scl.scl(height), scene.getHeight()));
            dialog.setPosition(x + 20, y + 20);
            dialog.keepInStage();
        }

        /**
         * The dialog hides only after the callback succeeds; a failing callback opens an error
         * dialog and leaves the text for correction.
         */
        void askText(String title, String value, Cons<String> callback) {
            var d = new DisposableInspectorDialog(title, 320, 150, false, false);
            var field = new TextField(value);
            d.cont.add(field).growX();
            d.buttons.button("Cancel", ArcStyles.textButton, d::hide);
            d.buttons.button("OK", ArcStyles.textButton, () -> runChecked(() -> {
                callback.get(field.getText());
                d.hide();
            }));
            showAux(d, 480, 180);
            field.requestKeyboard();
        }

        /**
         * The editor's completion popup is closed with the window so it is not left floating.
         */
        @Override
        public void hide() {
            editor.completion.hide();
            super.hide();
        }

        /**
         * The size is set and the window centred only on the first show, so later opens keep the
         * user's size and position.
         */
        void showWindow() {
            display();
            if (!shown) {
                shown = true;
                setSize(Math.min(Scl.scl(600), scene.getWidth() - 20), Math.min(Scl.scl(480), scene.getHeight() - 20));
                setPosition((scene.getWidth() - getWidth()) / 2, (scene.getHeight() - getHeight()) / 2);
            }
            keepInStage();
            editor.area.requestKeyboard();
        }
    }

    /**
     * Prompt that evaluates script text with self and the bound value available under binding.
     * Test only shows the result; OK passes it to the callback and closes unless told to stay
     * open.
     */
    private class JavaRequest extends DisposableInspectorDialog {
        final TextArea area;
        final Label log = new Label("");
        final Object self, bound;
        final String binding;
        final ValueSetter callback;
        boolean keepOpen;

        JavaRequest(String title, String value, Object self, String binding, Object bound, ValueSetter callback) {
            super(title, 220, 220, true, false);
            this.self = self;
            this.binding = binding;
            this.bound = bound;
            this.callback = callback;
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            area = new TextArea(value);
            area.setPrefRows(4);
            cont.add(area).grow().row();
            cont.pane(pane -> pane.add(log).left()).growX().height(42).row();
            var check = new CheckBox("Do not hide automatically");
            check.changed(() -> keepOpen = check.isChecked());
            buttons.add(check).colspan(3).padRight(100).left().row();
            buttons.margin(6, 8, 6, 8);
            buttons.defaults().growX().height(42);
            buttons.button("Cancel", ArcStyles.textButton, this::hide);
            buttons.button("Test", ArcStyles.textButton, () -> execute(false));
            buttons.button("OK", ArcStyles.textButton, () -> execute(true));
        }

        /**
         * Evaluation and callback errors alike are shown in red in the log, and the dialog stays
         * open.
         */
        void execute(boolean submit) {
            try {
                Object result = reflection.evaluate(area.getText(), self, binding, bound);
                log.setText(InspectorReflection.describe(result));
                log.setColor(Color.lightGray);
                if (submit) {
                    callback.set(result);
                    if (!keepOpen) hide();
                }
            } catch (Throwable error) {
                log.setText(InspectorReflection.error(error));
                log.setColor(Color.red);
            }
        }

        void showWindow() {
            show(scene);
            setSize(Math.min(Scl.scl(600), scene.getWidth() - 20), Math.min(Scl.scl(400), scene.getHeight() - 20));
            setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.center);
            keepInStage();
            area.requestKeyboard();
        }
    }

    /**
     * Reflection view of an object, or of a class's static side when the object is null. Members
     * are built per class from the type up through its superclasses, and every row is registered
     * as a FilteredRow so search and folding can show or hide it without a rebuild.
     */
    private class JavaObjectInfo extends DisposableInspectorDialog {
        private final Object object;
        private final Class<?> type;
        private final Table build = new Table();
        private final TextField search = new TextField("");

        // Open state of the fields, methods, constructors and classes sections.
        private final boolean[] open = {true, true, true, true};

        /**
         * Display options persisted under "arcui.inspect.java."; the settings menu writes them
         * back when toggled.
         */
        private boolean autoRefresh = javaSetting("autoRefresh", true);
        private boolean displaySynthetic = javaSetting("displaySynthetic", false);
        private boolean displayGeneric = javaSetting("displayGeneric", true);
        private boolean exactSearch = javaSetting("exactSearch", false);

        private boolean displayModifiers = javaSetting("displayModifiers", true);
        private boolean displayTypes = javaSetting("displayTypes", true);
        private boolean displayButtons = javaSetting("displayButtons", true);
        private boolean displayValues = javaSetting("displayValues", true);

        private boolean editNumbers = javaSetting("editNumbers", false);
        private boolean editStrings = javaSetting("editStrings", false);
        private boolean foldedNames = javaSetting("foldedNames", false);

        /**
         * searchMode selects what the search matches: 0 name, 1 field or return type, 2 parameter
         * types, 3 exception types.
         */
        private int searchMode;
        /**
         * Section index being built, 0 to 3; it prefixes fold keys so fields and methods that
         * share a name are folded separately.
         */
        private int activeSection;
        /**
         * Bit set of the modifiers that pass the filter; -1 sets every bit.
         */
        private int selectedModifiers = -1;
        /**
         * When set, the filter result is inverted, so matching members are hidden instead.
         */
        private boolean blacklist;
        /**
         * Every value view that refreshes from a getter: field values and contents entries.
         */
        private final Seq<ObjectValue> fields = new Seq<>();
        /**
         * Result views of constructors and methods, keyed by the member; cleared on every rebuild.
         */
        private final ObjectMap<Executable, ObjectValue> results = new ObjectMap<>();
        private final Seq<FilteredRow> filteredRows = new Seq<>();
        private final Seq<MemberGroup> memberGroups = new Seq<>();
        /**
         * Rows grouped by section and name, in build order; the first row of each group stays
         * visible when folded.
         */
        private final ObjectMap<String, Seq<FilteredRow>> sameNames = new ObjectMap<>();
        private final ObjectMap<String, Cell<ImageButton>> foldButtons = new ObjectMap<>();
        private final ObjectMap<String, ImageButton> foldImages = new ObjectMap<>();
        private final ObjectSet<String> unfoldedNames = new ObjectSet<>();
        private Pattern filter;

        /**
         * Range [first, end) of filteredRows built for one class's table; the whole table is
         * removed when none of its rows is shown.
         */
        private record MemberGroup(Cell<Table> cell, Table table, int first, int end) {}

        private class FilteredRow {
            final Boolp visible;
            final Seq<BindCell> cells;
            final String groupKey;

            FilteredRow(Boolp visible, Seq<BindCell> cells, String groupKey) {
                this.visible = visible;
                this.cells = cells;
                this.groupKey = groupKey;
            }

            /**
             * A row first has to pass the search and modifier filter. Folding applies only while
             * fold-same-name is on and no search is typed; then only the first row of the name
             * group shows until the group is unfolded. For example, three "add" overloads under
             * Methods share key "1:add" and show as one row.
             */
            boolean shown() {
                if (!visible.get()) {
                    return false;
                }
                // a folded group only shows its first row
                if (!foldedNames || filter != null || groupKey == null || unfoldedNames.contains(groupKey)) {
                    return true;
                }
                Seq<FilteredRow> group = sameNames.get(groupKey);
                return group == null || group.first() == this;
            }

            /**
             * Shows or hides every cell of the row together.
             */
            void apply() {
                boolean show = shown();
                for (BindCell cell : cells) {
                    cell.toggle(show);
                }
            }
        }

        /**
         * A Class argument gives a static view of that class with no instance; null gives an empty
         * view of Object.
         */
        JavaObjectInfo(Object object) {
            this(object instanceof Class<?> ? null : object, object instanceof Class<?> c ? c : object == null ? Object.class : object.getClass());
        }

        JavaObjectInfo(Object object, Class<?> type) {
            super(type.getSimpleName(), 200, 200, true);
            this.object = object;
            this.type = type;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            build();
        }

        void showWindow() {
            show(scene);
            setSize(Math.min(Math.max(Scl.scl(560), getPrefWidth()), Math.max(0, scene.getWidth() - 20)),
                    Math.min(Scl.scl(620), Math.max(0, scene.getHeight() - 20)));
            setPosition(Core.input.mouseX(), Core.input.mouseY(), Align.topLeft);
            keepInStage();
        }

        @Override
        public boolean focusSearch(boolean clear) {
            if (clear) search.clear();
            search.requestKeyboard();
            search.setCursorPosition(Integer.MAX_VALUE);
            return true;
        }

        /**
         * Builds the fixed parts once: toolbar, search bar, type row and the scrolling member
         * area, then fills it with rebuild.
         */
        private void build() {
            cont.clearChildren();
            cont.top().left().defaults().left().growX();

            Table topTable = new Table();
            topTable.left().defaults().left().growX();
            topTable.pane(toolbar -> buildToolbar(toolbar))
                .with(pane -> disableSearchScroll(pane)).height(42f).growX().row();
            search.setMessageText("search");
            search.changed(this::filterMembers);
            topTable.table(row -> buildSearchBar(row)).growX().height(42f).row();
            topTable.table(toolbar -> buildInfoRow(toolbar)).pad(6f, 10f, 6f, 10f).growX().row();

            cont.add(topTable).growX().row();
            build.left().top().defaults().left().growX();
            cont.add(new ScrollPane(build, ArcStyles.scrollPane)).grow().minHeight(160f).row();

            rebuild();
        }

        /**
         * Every registry is cleared before the member tables are rebuilt, because row indices and
         * fold buttons refer to the old widgets. Arrays, lists, maps and primitives also get a
         * contents table first.
         */
        private void rebuild() {
            String text = search.getText();
            filter = text == null || text.isEmpty() ? null : compileFilter(text);
            build.clearChildren();
            fields.clear();
            results.clear();
            filteredRows.clear();
            memberGroups.clear();
            sameNames.clear();
            foldButtons.clear();
            foldImages.clear();
            if (type.isArray() || object instanceof List<?> || object instanceof Map<?, ?> || type.isPrimitive()) {
                contents();
            }
            section("Fields", 0, table -> hierarchy(table, this::fields));
            section("Methods", 1, table -> hierarchy(table, this::methods));
            section("Constructors", 2, table -> memberTable(table, type, this::constructors));
            section("Classes", 3, table -> hierarchy(table, this::classes));
            applyFilter();
        }

        /**
         * Field and entry values are read again; method results go back to unset rather than being
         * invoked again.
         */
        private void refreshValues() {
            for (ObjectValue value : fields) {
                value.refresh();
            }
            ObjectMap.Entries<Executable, ObjectValue> entries = results.iterator();
            while (entries.hasNext()) {
                ObjectMap.Entry<Executable, ObjectValue> entry = entries.next();
                if (entry.key instanceof Method) {
                    entry.value.resetValue();
                }
            }
        }

        /**
         * Changing the search only re-applies visibility to the rows already built.
         */
        private void filterMembers() {
            String text = search.getText();
            filter = text == null || text.isEmpty() ? null : compileFilter(text);
            applyFilter();
        }

        /**
         * Applies visibility in three passes: rows, then fold arrows, then whole class tables. The
         * fold arrows show only while folding is active and the name group has more than one row.
         */
        private void applyFilter() {
            for (FilteredRow row : filteredRows) {
                row.apply();
            }
            ObjectMap.Entries<String, Cell<ImageButton>> entries = foldButtons.iterator();
            while (entries.hasNext()) {
                ObjectMap.Entry<String, Cell<ImageButton>> entry = entries.next();
                Seq<FilteredRow> group = sameNames.get(entry.key);
                boolean show = foldedNames && filter == null && group != null && group.size > 1;
                entry.value.setElement(show ? foldImages.get(entry.key) : null);
                entry.value.size(show ? 24f : 0f);
            }
            for (MemberGroup group : memberGroups) {
                boolean visible = false;
                for (int i = group.first; i < group.end; i++) {
                    if (filteredRows.get(i).shown()) {
                        visible = true;
                        break;
                    }
                }
                group.cell.setElement(visible ? group.table : null);
            }
            build.invalidateHierarchy();
        }

        private void remember(Table table, int first, Boolp visible) {
            remember(table, first, visible, null);
        }

        /**
         * Treats every cell added to the table since first as one row, so callers must read the
         * cell count before adding the row's cells.
         */
        private void remember(Table table, int first, Boolp visible, String groupKey) {
            Seq<BindCell> cells = new Seq<>();
            for (int i = first; i < table.getCells().size; i++) {
                cells.add(BindCell.ofConst(table.getCells().get(i)));
            }
            FilteredRow row = new FilteredRow(visible, cells, groupKey);
            filteredRows.add(row);
            if (groupKey != null) {
                Seq<FilteredRow> group = sameNames.get(groupKey);
                if (group == null) {
                    group = new Seq<>();
                    sameNames.put(groupKey, group);
                }
                group.add(row);
            }
        }

        /**
         * Only the first row with a given key gets a fold arrow; later rows with the same key get
         * the bare label.
         */
        private Element nameWithFold(Label name, String key) {
            if (foldButtons.containsKey(key)) {
                return name;
            }
            Table wrapper = new Table();
            wrapper.left();
            wrapper.add(name).growX().left();
            // The arrow adds the key to the unfolded set, or removes it if it was already there,
            // then re-applies the filter.
            Cell<ImageButton> cell = wrapper.button(Icons.down, ArcStyles.toolImageButton, () -> {
                if (!unfoldedNames.add(key)) {
                    unfoldedNames.remove(key);
                }
                applyFilter();
            }).size(24f);
            foldButtons.put(key, cell);
            foldImages.put(key, cell.get());
            return wrapper;
        }

        /**
         * The class's table is added only when the builder produced any rows, and its range of
         * rows is recorded for group hiding.
         */
        private void memberTable(Table parent, Class<?> owner, BiConsumer<Table, Class<?>> builder) {
            Table table = new Table();
            table.left().top().defaults().left().top();
            int first = filteredRows.size;
            builder.accept(table, owner);
            if (table.hasChildren()) {
                Cell<Table> cell = parent.add(table).growX();
                cell.row();
                memberGroups.add(new MemberGroup(cell, table, first, filteredRows.size));
            }
        }

        private void hierarchy(Table table, BiConsumer<Table, Class<?>> builder) {
            // One member table per class, from the inspected type up through its superclasses.
            for (Class<?> owner = type; owner != null; owner = owner.getSuperclass()) memberTable(table, owner, builder);
        }

        /**
         * Filter-only options re-apply visibility; options that change row layout rebuild the
         * whole view.
         */
        private void settings() {
            InspectorPopup menu = new InspectorPopup();
            setting(menu, "Auto Refresh", "autoRefresh", () -> autoRefresh, () -> autoRefresh = !autoRefresh);
            setting(menu, "Fold Same Name", "foldedNames", () -> foldedNames, () -> {
                foldedNames = !foldedNames;
                applyFilter();
            });
            setting(menu, "Search Exact", "exactSearch", () -> exactSearch, () -> {
                exactSearch = !exactSearch;
                applyFilter();
            });
            setting(menu, "Display Generic", "displayGeneric", () -> displayGeneric, () -> {
                displayGeneric = !displayGeneric;
                rebuild();
            });
            setting(menu, "Display Synthetic", "displaySynthetic", () -> displaySynthetic, () -> {
                displaySynthetic = !displaySynthetic;
                rebuild();
            });
            menu.separator();
            setting(menu, "Display Modifiers", "displayModifiers", () -> displayModifiers, () -> {
                displayModifiers = !displayModifiers;
                rebuild();
            });
            setting(menu, "Display Type", "displayTypes", () -> displayTypes, () -> {
                displayTypes = !displayTypes;
                rebuild();
            });
            setting(menu, "Display Value", "displayValues", () -> displayValues, () -> {
                displayValues = !displayValues;
                rebuild();
            });
            setting(menu, "Display Buttons", "displayButtons", () -> displayButtons, () -> {
                displayButtons = !displayButtons;
                rebuild();
            });
            menu.separator();
            setting(menu, "Edit Number", "editNumbers", () -> editNumbers, () -> {
                editNumbers = !editNumbers;
                rebuild();
            });
            setting(menu, "Edit String", "editStrings", () -> editStrings, () -> {
                editStrings = !editStrings;
                rebuild();
            });
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        /**
         * The change runs first, so the value persisted is the new one.
         */
        private void setting(InspectorPopup menu, String text, String key, Boolp getter, Runnable changed) {
            menu.check(text, getter, () -> {
                changed.run();
                Core.settings.put("arcui.inspect.java." + key, getter.get());
            });
        }

        /**
         * The modes are exclusive; choosing one re-applies the filter at once.
         */
        private void filters() {
            InspectorPopup menu = new InspectorPopup();
            String[] modes = {"Name", "Field Type / Return Type", "Parameters", "Exceptions"};
            for (int i = 0; i < modes.length; i++) {
                int index = i;
                menu.check(modes[i], () -> searchMode == index, () -> {
                    searchMode = index;
                    applyFilter();
                });
            }
            menu.separator();
            menu.check("Blacklist", () -> blacklist, () -> {
                blacklist = !blacklist;
                applyFilter();
            });
            menu.item("Modifiers", Icons.filter, this::modifierFilter);
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        /**
         * Each box flips its mask bit with XOR; for example, unchecking static clears bit 0x8 from
         * the full set.
         */
        private void modifierFilter() {
            InspectorPopup menu = new InspectorPopup();
            int[] masks = {Modifier.PUBLIC, Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL, Modifier.SYNCHRONIZED, Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.NATIVE, Modifier.INTERFACE, Modifier.ABSTRACT, Modifier.STRICT};
            menu.items.table(table -> {
                // Each box toggles its bit in selectedModifiers, which starts with every bit set.
                for (int mask : masks) {
                    table.check(Modifier.toString(mask), (selectedModifiers & mask) != 0, checked -> {
                        selectedModifiers ^= mask;
                        applyFilter();
                    }).left().row();
                }
            }).growX();
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        /**
         * Combines the modifier filter with the text match, then inverts for blacklist. For
         * example, with blacklist on and search "get", members whose names contain "get" are
         * hidden.
         */
        private boolean valid(Member member) {
            return (validModifiers(member.getModifiers()) && matchesMember(member)) != blacklist;
        }

        /**
         * A member with no modifiers always passes. Otherwise one selected bit is enough, so
         * unchecking static alone still shows public static members through their public bit.
         */
        private boolean validModifiers(int modifiers) {
            return modifiers == 0 || (modifiers & selectedModifiers) != 0;
        }

        /**
         * Matches the search against the part chosen by searchMode; with no search every member
         * matches. In type mode constructors do not match, and types are compared as getTypeName
         * strings such as "java.lang.String[]".
         */
        private boolean matchesMember(Member member) {
            if (filter == null) {
                return true;
            }
            boolean matches;
            switch (searchMode) {
                case 1:
                    matches = member instanceof Field field
                        ? valid(field.getType().getTypeName())
                        : member instanceof Method method && valid(method.getReturnType().getTypeName());
                    break;
                case 2:
                    matches = member instanceof Executable executable && anyType(executable.getParameterTypes());
                    break;
                case 3:
                    matches = member instanceof Executable executable && anyType(executable.getExceptionTypes());
                    break;
                default:
                    matches = valid(member.getName());
                    break;
            }
            return matches;
        }

        /**
         * Nested classes are matched by full or simple name in mode 0 and by type name in mode 1;
         * modes 2 and 3 give false before the blacklist inversion.
         */
        private boolean validClass(Class<?> type) {
            boolean matches;
            switch (searchMode) {
                case 0:
                    matches = valid(type.getName()) || valid(type.getSimpleName());
                    break;
                case 1:
                    matches = valid(type.getTypeName());
                    break;
                default:
                    matches = false;
                    break;
            }
            return (validModifiers(type.getModifiers()) && matches) != blacklist;
        }

        private boolean anyType(Class<?>[] types) {
            for (Class<?> clazz : types) {
                if (valid(clazz.getTypeName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Clicking a type opens a static view of that class.
         */
        private void addType(Table table, Class<?> type, String text) {
            Label label = new Label(text);
            label.setColor(ArcStyles.accent);
            label.setFontScale(0.9f);
            label.clicked(() -> ArcInspector.this.showJavaObject(null, type));
            table.add(label).padRight(16f);
        }

        private String classExpression(Class<?> owner) {
            return "java.lang.Class.forName(\"" + owner.getName() + "\")";
        }

        /**
         * Class literal for generated code; classes with no canonical name, such as anonymous or
         * local classes, use Class.forName with the binary name instead.
         */
        private String javaClass(Class<?> owner) {
            String name = owner.getCanonicalName();
            return name == null ? classExpression(owner) : name + ".class";
        }

        /**
         * For example, field size of com.x.Bag gives: Field field =
         * com.x.Bag.class.getDeclaredField("size");
         */
        private String fieldGetter(Field field) {
            return "Field field = " + javaClass(field.getDeclaringClass()) + ".getDeclaredField(\"" + field.getName() + "\");";
        }

        /**
         * Method names are followed by ", " before the first parameter and constructors are not.
         * For example, foo(int) gives: Method m = com.x.Bag.class.getDeclaredMethod("foo",
         * int.class); and a no-argument constructor ends in getDeclaredConstructor();
         */
        private String executableGetter(Executable executable) {
            boolean method = executable instanceof Method;
            StringBuilder code = new StringBuilder(method ? "Method m = " : "Constructor<?> c = ");
            code.append(javaClass(executable.getDeclaringClass()));
            code.append(method ? ".getDeclaredMethod(\"" + executable.getName() + "\"" : ".getDeclaredConstructor(");
            Class<?>[] types = executable.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (method || i > 0) {
                    code.append(", ");
                }
                code.append(javaClass(types[i]));
            }
            return code.append(");").toString();
        }

        /**
         * For example, an instance method foo(int, String) gives: T val =
         * Reflect.invoke(com.x.Bag.class, object, "foo", new Object[]{p0, p1}, int.class,
         * java.lang.String.class); a no-argument method passes null instead of the array.
         */
        private String methodValueGetter(Method method) {
            StringBuilder code = new StringBuilder("T val = Reflect.invoke(");
            code.append(javaClass(method.getDeclaringClass())).append(", ")
                .append(Modifier.isStatic(method.getModifiers()) ? "null" : "object").append(", \"").append(method.getName()).append("\", ");
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 0) {
                code.append("null");
            } else {
                code.append("new Object[]{");
                for (int i = 0; i < parameters.length; i++) {
                    if (i > 0) {
                        code.append(", ");
                    }
                    code.append("p").append(i);
                }
                code.append("}");
                for (Class<?> parameter : parameters) {
                    code.append(", ").append(javaClass(parameter));
                }
            }
            return code.append(");").toString();
        }

        /**
         * InvokeSpecial is also disabled for abstract members; Details opens the reflective member
         * object itself.
         */
        private InspectorPopup executableMenu(Executable executable, ObjectValue result) {
            InspectorPopup menu = new InspectorPopup();
            menu.item("Copy as JS", Icons.copy, () -> ArcInspector.this.copy(ArcInspector.this.reflection.store(executable instanceof Method ? "method" : "constructor", executable)));
            menu.item(executable instanceof Method ? "Cpy method getter" : "Cpy reflect getter", Icons.copy, () -> ArcInspector.this.copy(executableGetter(executable)));
            if (executable instanceof Method method) {
                menu.item("Cpy value getter", Icons.copy, () -> ArcInspector.this.copy(methodValueGetter(method)));
            }
            menu.item("Invoke", Icons.box, () -> !canInvoke(executable), () -> invoke(executable, result, false));
            menu.item("InvokeSpecial", Icons.box, () -> !canInvoke(executable) || Modifier.isAbstract(executable.getModifiers()), () -> invoke(executable, result, true));
            menu.item("Details", Icons.details, () -> ArcInspector.this.showJavaObject(executable, executable instanceof Method ? Method.class : Constructor.class));
            return menu;
        }

        /**
         * Constructors of abstract classes and enums cannot be called; instance methods need an
         * inspected object, static ones do not.
         */
        private boolean canInvoke(Executable executable) {
            if (executable instanceof Constructor<?> constructor) {
                return !Modifier.isAbstract(constructor.getDeclaringClass().getModifiers()) && !constructor.getDeclaringClass().isEnum();
            }
            return object != null || Modifier.isStatic(executable.getModifiers());
        }

        private void invoke(Executable executable, ObjectValue result, boolean special) {
            // Stores the result. A void method shows "<void>" instead of null, and a constructed
            // instance is also copied as a script reference. A failure is recorded on the result
            // view and then rethrown so runChecked or the prompt reports it.
            ValueSetter apply = values -> {
                try {
                    Object value = InspectorReflection.invoke(executable, object, values, special);
                    result.set(value);
                    if (executable instanceof Method method && method.getReturnType() == void.class) {
                        result.label.setText("<void>");
                    }
                    if (executable instanceof Constructor) {
                        ArcInspector.this.copy(ArcInspector.this.reflection.store("Instance", value));
                    }
                } catch (Throwable throwable) {
                    result.fail(throwable);
                    throw throwable;
                }
            };
            // No-argument members run at once; others ask for an argument array, starting from
            // "[]", with the member bound as m0.
            if (executable.getParameterCount() == 0) {
                ArcInspector.this.runChecked(() -> apply.set(new Object[0]));
            } else {
                ArcInspector.this.requestValue(executable.toGenericString(), "[]", object, "m0", executable, apply);
            }
        }

        /**
         * Primitive views show only the type and value. Arrays, lists and maps get one editable
         * row per element or key, and array writes are converted to the component type first.
         */
        private void contents() {
            if (type.isPrimitive()) {
                build.add("<PRIMITIVE>").color(Color.gray).row();
                build.add(type.getTypeName()).color(ArcStyles.accent).row();
                build.add(InspectorReflection.describe(object)).row();
                return;
            }
            Table entries = new Table();
            entries.left().top().defaults().left().top();
            if (object != null && type.isArray()) {
                Class<?> component = type.getComponentType();
                int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    int index = i;
                    addEntry(entries, "[" + i + "]", component, () -> Array.get(object, index),
                        value -> Array.set(object, index, InspectorReflection.convert(value, component)));
                }
            } else if (object instanceof List<?> list) {
                for (int i = 0; i < list.size(); i++) {
                    int index = i;
                    addEntry(entries, "[" + i + "]", Object.class, () -> list.get(index), value -> setListValue(list, index, value));
                }
            } else if (object instanceof Map<?, ?> map) {
                // Keys are copied to an array first, so the key loop is not a live view of the
                // map; each row is labelled with the key's description.
                for (Object key : map.keySet().toArray()) {
                    addEntry(entries, InspectorReflection.describe(key), Object.class, () -> map.get(key), value -> setMapValue(map, key, value));
                }
            }
            build.add(entries).growX().row();
        }

        @SuppressWarnings("unchecked")
        private void setListValue(List<?> list, int index, Object value) {
            ((List<Object>) list).set(index, value);
        }

        @SuppressWarnings("unchecked")
        private void setMapValue(Map<?, ?> map, Object key, Object value) {
            ((Map<Object, Object>) map).put(key, value);
        }

        /**
         * Contents rows are filtered by their key text only.
         */
        private void addEntry(Table table, String key, Class<?> type, ValueGetter getter, ValueSetter setter) {
            int first = table.getCells().size;
            table.add(key).pad(4f);
            ObjectValue value = new ObjectValue(type, object, getter, setter);
            fields.add(value);
            table.add(displayValue(value)).growX().pad(4f).row();
            underline(table, 2);
            remember(table, first, () -> valid(key));
        }

        /**
         * With value display off, the view's own cells are removed but it stays registered, so it
         * keeps refreshing and can still be written.
         */
        private ObjectValue displayValue(ObjectValue value) {
            if (!displayValues) {
                for (Cell<?> cell : value.getCells()) {
                    BindCell.ofConst(cell).remove();
                }
            }
            return value;
        }

        /**
         * Each frame, auto-refresh re-reads every value that is attached, visible and error-free,
         * except one whose text field has keyboard focus, so typing is not overwritten. A value
         * that failed stops refreshing until it is refreshed by hand.
         */
        @Override
        public void act(float delta) {
            if (autoRefresh) {
                for (ObjectValue value : fields) {
                    Element focus = ArcInspector.this.scene.getKeyboardFocus();
                    if (value.autoRefresh && value.error == null && value.getScene() != null && value.visible && (!(focus instanceof TextField) || !focus.isDescendantOf(value))) {
                        value.refresh();
                    }
                }
            }
            super.act(delta);
        }

        private boolean javaSetting(String key, boolean fallback) {
            return Core.settings.getBool("arcui.inspect.java." + key, fallback);
        }

        private Pattern compileFilter(String text) {
            try {
                return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ignored) {
                return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
            }
        }

        /**
         * Adds a toggle header, a rule and a collapsible body built by builder. activeSection is
         * set before building so fold keys carry this section's index.
         */
        private void section(String text, int index, Cons<Table> builder) {
            build.button(text, ArcStyles.toggleTextButton, () -> open[index] = !open[index])
                    .growX()
                    .height(42)
                    .checked(button -> open[index])
                    .with(button -> button.getLabelCell().padLeft(10).growX().labelAlign(Align.left))
                    .row();
            build.image(ArcStyles.white).color(ArcStyles.accent).height(2).fill(0.75F, 0).growX().row();
            Table table = new Table();
            table.left().defaults().left().top();
            activeSection = index;
            builder.get(table);
            build.collapser(table, true, () -> !open[index]).pad(4F, 6F, 4F, 6F).growX().padTop(8F).get().setDuration(0.1F);
            build.row();
            build.add().grow().top().row();
        }

        /**
         * Interfaces are shown in grey and classes in the accent colour.
         */
        private void classHeader(Table table, Class<?> owner, int colspan) {
            table.add(owner.getTypeName()).wrap(true).color(owner.isInterface() ? Color.lightGray : ArcStyles.accent).growX().colspan(colspan).row();
            table.image(ArcStyles.white).color(Color.lightGray).height(1).growX().colspan(colspan).padTop(6).row();
        }

        /**
         * Five columns per field: modifiers and type, name, " = ", value and buttons. The class
         * header is written before the first non-synthetic field, so a class with only hidden
         * fields adds nothing and memberTable drops it.
         */
        private void fields(Table table, Class<?> owner) {
            Field[] fields = owner.getDeclaredFields();
            if (fields.length == 0) return;
            boolean wroteHeader = false;

            for (Field field : fields) {
                if (!displaySynthetic && field.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 5);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.table(attr -> {
                    attr.left().defaults().left();
                    if (displayModifiers) attr.add(modifiers(field.getModifiers())).fontScale(0.7F).color(Color.lightGray).padRight(8).row();
                    if (displayTypes) addType(attr, field.getType(), displayGeneric ? field.getGenericType().getTypeName() : simpleName(field.getType()));
                }).top();
                Label name = copyLabel(field.getName());
                ArcInspector.this.contextMenu(name, () -> {
                    InspectorPopup menu = new InspectorPopup();
                    menu.item("Copy as JS", Icons.copy, () -> ArcInspector.this.copy(ArcInspector.this.reflection.store("Field", field)));
                    menu.item("Cpy field getter", Icons.copy, () -> ArcInspector.this.copy(fieldGetter(field)));
                    menu.item("Cpy value getter", Icons.copy, () -> ArcInspector.this.copy("T val = Reflect.get(" + javaClass(field.getDeclaringClass()) + ", " + (Modifier.isStatic(field.getModifiers()) ? "null" : "obj") + ", \"" + field.getName() + "\");"));
                    menu.item("Details", Icons.details, () -> ArcInspector.this.showJavaObject(field, Field.class));
                    return menu;
                });
                // For example, a field named size under Fields gets key "0:size".
                String groupKey = activeSection + ":" + field.getName();
                table.add(nameWithFold(name, groupKey)).padTop(4).top().minWidth(Math.max(64, name.getPrefWidth()));
                table.add(" = ").color(Color.lightGray).top().padTop(6).touchable(Touchable.disabled);
                ObjectValue value = fieldValue(field);
                table.add(displayValue(value)).pad(4).growX().top();
                Table buttons = new Table();
                if (displayButtons) {
                    buttons.defaults().size(42);
                    if (!field.getType().isPrimitive()) {
                        buttons.button(Icons.details, ArcStyles.toolImageButton, 28, () -> ArcInspector.this.showJavaObject(value.value, value.value != null ? value.value.getClass() : field.getType())).tooltip("Info");
                    }
                    // Watch is disabled for instance fields when there is no object to read from.
                    buttons.button(Icons.watch, ArcStyles.toolImageButton, () -> ArcInspector.this.watch(field.getName(), () -> InspectorReflection.read(field, object))).tooltip("Watch")
                            .disabled(button -> !Modifier.isStatic(field.getModifiers()) && object == null);
                }
                table.add(buttons).right().top();
                table.row();
                underline(table, 5);
                remember(table, first, () -> valid(field), groupKey);
            }
        }

        /**
         * Four columns per method: modifiers and return type, name, a body with parameters, result
         * and buttons, and an empty cell. Run and Watch appear only for no-argument methods that
         * can be called; Info becomes enabled once a result exists.
         */
        private void methods(Table table, Class<?> owner) {
            Method[] methods = owner.getDeclaredMethods();
            if (methods.length == 0) return;
            boolean wroteHeader = false;

            for (Method method : methods) {
                if (!displaySynthetic && method.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 4);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.table(attr -> {
                    attr.left().defaults().left();
                    if (displayModifiers) attr.add(modifiers(method.getModifiers())).fontScale(0.7F).color(Color.lightGray).padRight(8).row();
                    if (displayTypes) addType(attr, method.getReturnType(), displayGeneric ? method.getGenericReturnType().getTypeName() : simpleName(method.getReturnType()));
                }).top();
                Label name = copyLabel(method.getName());
                ObjectValue result = results.get(method);
                if (result == null) {
                    result = new ObjectValue(method.getReturnType(), object, null, null);
                    results.put(method, result);
                }
                ObjectValue value = result;
                ArcInspector.this.contextMenu(name, () -> executableMenu(method, value));
                String groupKey = activeSection + ":" + method.getName();
                table.add(nameWithFold(name, groupKey)).padTop(4).top().minWidth(Math.max(72, name.getPrefWidth()));
                table.table(body -> {
                    body.left().defaults().left();
                    body.add(argsAndExceptions(method)).growY().pad(4).left();
                    body.add(displayValue(value)).growX().top();
                    Table buttons = new Table();
                    if (displayButtons) {
                        buttons.defaults().size(42);
                        if (method.getParameterCount() == 0 && (object != null || Modifier.isStatic(method.getModifiers()))) {
                            buttons.button(Icons.execute, ArcStyles.toolImageButton, () -> invoke(method, value, false)).tooltip("Run");
                            buttons.button(Icons.watch, ArcStyles.toolImageButton, () -> ArcInspector.this.watch(method.getName(), () -> InspectorReflection.invoke(method, object, new Object[0], false))).tooltip("Watch");
                        }
                        if (!method.getReturnType().isPrimitive()) {
                            buttons.button(Icons.details, ArcStyles.toolImageButton, 28, () -> ArcInspector.this.showJavaObject(value.value, value.value != null ? value.value.getClass() : method.getReturnType())).tooltip("Info").disabled(button -> !value.assigned);
                        }
                    }
                    body.add(buttons).right().top();
                }).growX().left().top();
                table.add().top();
                table.row();
                underline(table, 4);
                remember(table, first, () -> valid(method), groupKey);
            }
        }

        /**
         * Constructors are listed by their class's simple name with no fold key, so overloaded
         * constructors are never folded together.
         */
        private void constructors(Table table, Class<?> owner) {
            if (owner.getDeclaredConstructors().length == 0) return;
            boolean wroteHeader = false;

            for (Constructor<?> constructor : owner.getDeclaredConstructors()) {
                if (!displaySynthetic && constructor.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 4);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.add(displayModifiers ? modifiers(constructor.getModifiers()) : "").fontScale(0.7F).color(Color.lightGray).padRight(8);
                Label name = copyLabel(simpleName(constructor.getDeclaringClass()));
                ObjectValue result = results.get(constructor);
                if (result == null) {
                    result = new ObjectValue(constructor.getDeclaringClass(), object, null, null);
                    results.put(constructor, result);
                }
                ObjectValue value = result;
                ArcInspector.this.contextMenu(name, () -> executableMenu(constructor, value));
                table.add(name).labelAlign(Align.top).padTop(4).top().minWidth(Math.max(96, name.getPrefWidth()));
                table.add(argsAndExceptions(constructor)).growY().pad(4).left();
                table.add(displayValue(value)).growX().top();
                table.row();
                underline(table, 4);
                remember(table, first, () -> valid(constructor));
            }
        }

        /**
         * Nested classes are listed with modifiers, a button that opens the class, its superclass
         * and its interfaces; rows are filtered with validClass.
         */
        private void classes(Table table, Class<?> owner) {
            Class<?>[] classes = owner.getDeclaredClasses();
            if (classes.length == 0) return;
            boolean wroteHeader = false;

            for (Class<?> clazz : classes) {
                String label = classLabel(clazz);
                if (!displaySynthetic && clazz.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 1);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.table(t -> {
                    t.left().top().defaults().left().padTop(4F);
                    if (displayModifiers) t.add(classModifiers(clazz)).fontScale(1F).color(Color.lightGray).padRight(8F);
                    TextButton name = new TextButton(clazz.getSimpleName(), ArcStyles.toolTextButton);
                    name.getLabel().setWrap(false);
                    name.clicked(() -> ArcInspector.this.showJavaObject(clazz));
                    name.getLabel().setColor(ArcStyles.accent);
                    t.add(name).padRight(8);
                    Class<?> superClass = clazz.getSuperclass();
                    if (superClass != null) {
                        t.add(" extends ").color(Color.lightGray).padRight(8);
                        addType(t, superClass, superClass.getSimpleName());
                    }
                    Class<?>[] interfaces = clazz.getInterfaces();
                    if (interfaces.length > 0) {
                        t.add(" implements ").color(Color.lightGray).padRight(8);
                        for (Class<?> type : interfaces) addType(t, type, type.getSimpleName());
                    }
                    if (displayButtons) t.add(buttonsFor(clazz, label)).right();
                }).growX().left().top().row();
                underline(table, 1);
                remember(table, first, () -> validClass(clazz));
            }
        }

        /**
         * Exact search needs the whole text to match; otherwise any part may match. For example,
         * "get" finds "getWidth" only when exact search is off.
         */
        private boolean valid(String text) {
            return filter == null || (exactSearch ? filter.matcher(text).matches() : filter.matcher(text).find());
        }

        /**
         * A field can be written when it is not final and is static or has an object. Writable
         * booleans get a toggle, numbers other than char and strings get a text editor when those
         * edit options are on, and enums get a clickable constant list. A field whose first read
         * failed gets no editor.
         */
        private ObjectValue fieldValue(Field field) {
            boolean writable = !Modifier.isFinal(field.getModifiers()) && (object != null || Modifier.isStatic(field.getModifiers()));
            ObjectValue value = new ObjectValue(field.getType(), object, () -> InspectorReflection.read(field, object), writable ? v -> InspectorReflection.write(field, object, v) : null);
            fields.add(value);
            if (writable && value.error == null) {
                Class<?> fieldType = field.getType();
                if (fieldType != boolean.class && fieldType != Boolean.class) {
                    if (editNumbers && ((fieldType.isPrimitive() && fieldType != char.class) || Number.class.isAssignableFrom(fieldType)) || (editStrings && fieldType == String.class)) {
                        TextField editor = createEditor(value, fieldType);
                        value.clearChildren();
                        value.add(editor).height(42).growX();
                        if (fieldType == String.class) value.row();
                        value.add(value.label).minWidth(64).growX().top();
                    } else if (fieldType.isEnum()) {
                        value.label.clicked(() -> {
                            InspectorPopup menu = new InspectorPopup();
                            for (Object constant : fieldType.getEnumConstants()) menu.item(String.valueOf(constant), () -> ArcInspector.this.runChecked(() -> value.write(constant)));
                            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
                        });
                    }
                } else {
                    TextButton toggle = createToggle(value);
                    value.clearChildren();
                    value.add(toggle).size(96, 42);
                    value.add(value.label).minWidth(64).growX().top();
                }
            }
            return value;
        }

        /**
         * A null value, from a failed read or a null Boolean, disables the toggle and shows
         * "ERROR"; a click writes the opposite of the current value.
         */
        private TextButton createToggle(ObjectValue value) {
            TextButton toggle = new TextButton("", ArcStyles.toggleTextButton);
            toggle.setDisabled(() -> value.value == null);
            toggle.update(() -> {
                toggle.setText(value.value == null ? "ERROR" : Boolean.TRUE.equals(value.value) ? "TRUE" : "FALSE");
                toggle.setChecked(Boolean.TRUE.equals(value.value));
            });
            toggle.clicked(() -> ArcInspector.this.runChecked(() -> value.write(!Boolean.TRUE.equals(value.value))));
            return toggle;
        }

        /**
         * Every change writes at once and the text turns red when evaluation or writing fails.
         * While the editor has no focus, its text and the saved old value follow the field every
         * frame.
         */
        private TextField createEditor(ObjectValue value, Class<?> fieldType) {
            TextField editor = new TextField(value.value == null ? "null" : String.valueOf(value.value));
            // The value from before this edit, kept while the editor has keyboard focus.
            Object[] before = {value.value};
            editor.changed(() -> {
                try {
                    // String text is written as typed. Any other text goes to reflection.evaluate
                    // along with the object and the value from before the edit under the name
                    // "p1".
                    Object replacement = fieldType == String.class ? editor.getText() : ArcInspector.this.reflection.evaluate(editor.getText(), object, "p1", before[0]);
                    value.write(replacement);
                    editor.setColor(Color.white);
                } catch (Throwable ignored) {
                    editor.setColor(Color.red);
                }
            });
            editor.update(() -> {
                if (editor.hasKeyboard()) return;
                before[0] = value.value;
                editor.setText(value.value == null ? "null" : String.valueOf(value.value));
            });
            return editor;
        }

        private String classLabel(Class<?> clazz) {
            return classModifiers(clazz) + " " + clazz.getTypeName();
        }

        /**
         * STATIC is masked out and appended separately so it comes just before the keyword; for
         * example, a public static final nested class reads "public final static class".
         */
        private String classModifiers(Class<?> clazz) {
            StringBuilder out = new StringBuilder();
            int modifiers = clazz.getModifiers() & Modifier.classModifiers() & ~Modifier.STATIC;
            if (modifiers != 0) out.append(Modifier.toString(modifiers)).append(' ');
            if (Modifier.isStatic(clazz.getModifiers())) out.append("static ");
            if (!clazz.isInterface()) out.append("class");
            else out.append("interface");
            return out.toString();
        }

        /**
         * Adds a trailing space only when there are modifiers, so package-private members show no
         * leading gap.
         */
        private String modifiers(int modifiers) {
            String text = Modifier.toString(modifiers);
            return text.isEmpty() ? "" : text + " ";
        }

        /**
         * Decimal identity hash of the inspected object, to tell apart instances that print the
         * same.
         */
        private String identity() {
            return object == null ? "NULL" : String.valueOf(System.identityHashCode(object));
        }

        /**
         * Clicking the name copies it.
         */
        private Label copyLabel(String text) {
            Label label = new Label(text);
            label.setAlignment(Align.left | Align.top);
            label.setWrap(false);
            label.clicked(() -> ArcInspector.this.copy(text));
            return label;
        }

        /**
         * Info is disabled for null and for simple values such as primitives, wrappers, enums and
         * strings, which have nothing worth opening.
         */
        private Table buttonsFor(Object value, String copyText) {
            Table table = new Table();
            table.right().defaults().size(60, 42);
            table.button("Copy", ArcStyles.toolTextButton, () -> ArcInspector.this.copy(copyText));
            table.button(Icons.details, ArcStyles.toolImageButton, 28, () -> {
                if (value instanceof Class<?>) ArcInspector.this.showJavaObject((Class<?>) value);
                else if (value != null) ArcInspector.this.showJavaObject(value);
            }).size(42).tooltip("Info").disabled(button -> value == null || simpleValue(value instanceof Class<?> clazz ? clazz : value.getClass()));
            return table;
        }

        /**
         * Parameter types on one line inside parentheses, and any declared exceptions on a second
         * line.
         */
        private Table argsAndExceptions(Executable executable) {
            Table table = new Table();
            table.left().defaults().left();
            table.table(args -> {
                args.left().defaults().left();
                args.add("(").color(Color.lightGray);
                Class<?>[] parameters = executable.getParameterTypes();
                // One per parameter, implicit ones included, so the same i serves both arrays.
                Parameter[] generic = executable.getParameters();
                for (int i = 0; i < parameters.length; i++) {
                    if (i > 0) args.add(", ").color(Color.lightGray);
                    addType(args, parameters[i], displayGeneric ? generic[i].getParameterizedType().getTypeName() : simpleName(parameters[i]));
                }
                args.add(")").color(Color.lightGray);
            }).row();
            Class<?>[] exceptions = executable.getExceptionTypes();
            if (exceptions.length > 0) table.table(thrown -> {
                thrown.left().defaults().left();
                thrown.add("throws ").color(Color.valueOf("ff8877ff"));
                for (int i = 0; i < exceptions.length; i++) {
                    if (i > 0) thrown.add(", ").color(Color.lightGray);
                    addType(thrown, exceptions[i], simpleName(exceptions[i]));
                }
            }).row();
            return table;
        }

        private void underline(Table table, int colspan) {
            table.image(ArcStyles.white).color(underlineColor).height(1).growX().colspan(colspan).row();
        }

        /**
         * Types whose value is fully shown by the label, so opening a details window for them is
         * not offered.
         */
        private boolean simpleValue(Class<?> valueType) {
            return valueType.isPrimitive() || valueType.isEnum() || Reflect.isWrapper(valueType) || valueType == String.class || CharSequence.class.isAssignableFrom(valueType);
        }

        /**
         * Arrays recurse on the component type, so int[][] reads "int[][]"; classes with an empty
         * simple name, such as anonymous ones, fall back to the binary name.
         */
        private String simpleName(Class<?> valueType) {
            if (valueType.isArray()) return simpleName(valueType.getComponentType()) + "[]";
            String name = valueType.getSimpleName();
            return name.isEmpty() ? valueType.getName() : name;
        }

        /**
         * Shows the full type name in a horizontal pane with a copy button, and a red NULL marker
         * when there is no instance.
         */
        private void buildInfoRow(Table t) {
            t.left().defaults().left();
            t.pane(content -> buildTypeLabel(content)).
                    with(pane -> disableVerticalScroll(pane)).grow();
            t.button(Icons.copy, ArcStyles.toolImageButton, () -> copy(type.getTypeName())).size(32).tooltip("Copy");
            if (object == null) {
                t.add("NULL").color(Color.red).padLeft(8);
            }
        }

        private static void disableVerticalScroll(ScrollPane pane) {
            pane.setScrollingDisabledY(true);
        }

        private void buildTypeLabel(Table info) {
            info.left().add(type.getTypeName()).left().color(ArcStyles.accent);
        }

        private void buildSearchBar(Table t) {
            t.left().defaults().left();
            t.add(search).growX();
            t.button(Icons.filter, ArcStyles.toolImageButton, this::filters).size(42).tooltip("Filter");
        }

        private static void disableSearchScroll(ScrollPane pane) {
            pane.setScrollingDisabledY(true);
        }

        /**
         * Refresh re-reads the values in place, while the red refresh rebuilds every row; no label
         * in the bar wraps.
         */
        private void buildToolbar(Table toolbar) {
            toolbar.left().defaults().left().height(42).padRight(6);
            toolbar.button(Icons.settings, ArcStyles.toolImageButton, this::settings).size(42).tooltip("Settings");
            toolbar.button("Copy class", ArcStyles.toolTextButton, () -> copy(type.getName()));
            toolbar.button(Icons.refresh, ArcStyles.toolImageButton, this::refreshValues).size(42).tooltip("Refresh");
            toolbar.button(Icons.refresh, ArcStyles.toolImageButton, this::rebuild).size(42).color(Color.red).tooltip("Force rebuild");
            if (object != null) {
                toolbar.button("Copy as JS", ArcStyles.toolTextButton, () -> copy(reflection.store("Object", object)));
                toolbar.add(identity()).padLeft(8).color(Color.lightGray);
            }
            for (Element child : toolbar.getChildren()) {
                if (child instanceof TextButton button) button.getLabel().setWrap(false);
            }
        }
    }

    /**
     * Lists a table's cells laid out like the table itself: each entry keeps its cell's colspan
     * and a row break follows each cell that ends a row.
     */
    private class AllCells extends DisposableInspectorDialog {
        private final Table inspected;
        private final Table rows = new Table();
        private boolean ignoreEmptyCell = true;

        AllCells(Table inspected) {
            super("All Cells", 240, 160, true);
            this.inspected = inspected;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            setSize(Math.min(Math.max(Scl.scl(500), getPrefWidth()), Math.max(0, ArcInspector.this.scene.getWidth() - 20)),
                    Math.min(Scl.scl(420), Math.max(0, ArcInspector.this.scene.getHeight() - 20)));
            setPosition(20, Math.max(10, ArcInspector.this.scene.getHeight() - getHeight() - 20));
        }

        private void build() {
            cont.clearChildren();
            cont.top().left();
            CheckBox filter = new CheckBox("Filter out empty cell");
            filter.setChecked(ignoreEmptyCell);
            filter.changed(() -> {
                ignoreEmptyCell = filter.isChecked();
                rebuildRows();
            });
            cont.add(filter).left().pad(4).row();
            cont.add(new ScrollPane(rows, ArcStyles.scrollPane)).grow().minHeight(120);
            rebuildRows();
        }

        private void rebuildRows() {
            rows.clearChildren();
            rows.top().left().defaults().left().height(42).pad(2);
            int index = 0;
            for (Cell<?> cell : inspected.getCells()) {
                Element element = cell.get();
                // The index counts every cell, including filtered empty ones, so the number is the
                // cell's position in the table.
                String label = "#" + index++ + " " + name(element);
                if (!ignoreEmptyCell || cell.hasElement()) {
                    Table item = new Table(ArcStyles.overlay);
                    item.left().margin(4);
                    item.add(label).growX().left();
                    item.clicked(() -> new CellDetails(cell).showWindow());
                    // Hovering an entry outlines that cell and its current element in the scene.
                    addFocusSource(item, cell::get, cell);
                    rows.add(item).growX().colspan(Math.max(1, CellAccess.colspan(cell)));
                }
                if (CellAccess.endRow(cell)) rows.row();
            }
            rows.invalidateHierarchy();
        }
    }

    /**
     * Live editor for an element's geometry, flags and table cell padding; hovering the window
     * outlines the element.
     */
    private class ElementDetails extends DisposableInspectorDialog {
        private final Element element;

        ElementDetails(Element element) {
            super(name(element), 20, 160, true);
            this.element = element;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            addFocusSource(this, () -> element, null);
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            setSize(Scl.scl(360), Math.min(Scl.scl(620), ArcInspector.this.scene.getHeight() - 20));
            setPosition(Math.max(10, ArcInspector.this.scene.getWidth() - getWidth() - 10), 10);
        }

        private void build() {
            cont.clearChildren();
            cont.left().defaults().growX().left().height(30).pad(2);
            floatField("x", () -> element.x, v -> element.x = v);
            floatField("y", () -> element.y, v -> element.y = v);
            floatField("originX", () -> element.originX, v -> element.originX = v);
            floatField("originY", () -> element.originY, v -> element.originY = v);
            floatField("width", element::getWidth, element::setWidth);
            floatField("height", element::getHeight, element::setHeight);
            readOnly("prefWidth", element::getPrefWidth);
            readOnly("prefHeight", element::getPrefHeight);
            floatField("rotation", element::getRotation, element::setRotation);
            boolField("fillParent", () -> element.fillParent, v -> element.fillParent = v);
            boolField("visible", () -> element.visible, v -> element.visible = v);
            // Transform appears only for groups, and wrap only for labels, where it is read from
            // Label's field by reflection.
            if (element instanceof Group group)
                boolField("transform", group::isTransform, group::setTransform);
            if (element instanceof Label label) {
                boolField("wrap", () -> (Boolean) Reflect.get(Label.class, label, "wrap"), label::setWrap);
            }
            // Cell padding is laid out as a 3x3 grid with the four pads around the element's label
            // and empty corners.
            Cell<?> cell = CellAccess.cell(element);
            if (cell != null) {
                cont.table(padding -> {
                    padding.defaults().growX().height(32);
                    padding.add(); // corner spacer
                    cellPadField(padding, cell, "padTop", () -> CellAccess.padTop(cell), v -> CellAccess.padTop(cell, v));
                    padding.add().row(); // corner spacer

                    cellPadField(padding, cell, "padLeft", () -> CellAccess.padLeft(cell), v -> CellAccess.padLeft(cell, v));
                    padding.add(element instanceof Label ? "Label" : name(element)).labelAlign(Align.center); // the element itself
                    cellPadField(padding, cell, "padRight", () -> CellAccess.padRight(cell), v -> CellAccess.padRight(cell, v));
                    padding.row();

                    padding.add(); // corner spacer
                    cellPadField(padding, cell, "padBottom", () -> CellAccess.padBottom(cell), v -> CellAccess.padBottom(cell, v));
                    padding.add(); // corner spacer
                }).growX().row();
                cont.table(grow -> {
                    grow.button("GrowX", ArcStyles.textButton, () -> {
                        cell.growX();
                        CellAccess.flush(cell);
                    }).growX();
                    grow.button("GrowY", ArcStyles.textButton, () -> {
                        cell.growY();
                        CellAccess.flush(cell);
                    }).growX();
                }).growX().row();
            }
            cont.button("Invalidate", ArcStyles.textButton, element::invalidate).row();
            cont.button("Invalidate Hierarchy", ArcStyles.textButton, element::invalidateHierarchy).row();
            cont.button("Layout", ArcStyles.textButton, element::layout).row();
            cont.button("Pack", ArcStyles.textButton, element::pack).row();
        }

        /**
         * Applied on every valid keystroke; text that does not parse falls back to the current
         * value. The text follows the element every frame while the field is not focused.
         */
        private void floatField(String name, Floatp getter, Floatc setter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) setter.get(Strings.parseFloat(field.getText(), getter.get()));
                });
                field.update(() -> {
                    if (!field.hasKeyboard()) field.setText(Strings.fixed(getter.get(), 2));
                });
                t.add(field).growX();
            }).growX().row();
        }

        private void readOnly(String name, Floatp getter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                t.label(() -> Strings.fixed(getter.get(), 2)).growX().right();
            }).growX().row();
        }

        /**
         * Shows a flag that is synced from the getter every frame and written on change.
         */
        private void boolField(String name, Boolp getter, Boolc setter) {
            CheckBox box = new CheckBox(name);
            box.update(() -> box.setChecked(getter.get()));
            box.changed(() -> setter.get(box.isChecked()));
            cont.add(box).growX().row();
        }

        /**
         * Same as floatField, but each change is followed by CellAccess.flush on the cell.
         */
        private void cellPadField(Table table, Cell<?> cell, String name, Floatp getter, Floatc setter) {
            table.table(item -> {
                item.add(name).fontScale(0.75f).row();
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        setter.get(Strings.parseFloat(field.getText(), getter.get()));
                        CellAccess.flush(cell);
                    }
                });
                field.update(() -> {
                    if (!field.hasKeyboard()) field.setText(Strings.fixed(getter.get(), 2));
                });
                item.add(field).growX();
            }).growX();
        }
    }

    /**
     * Live editor for one table cell. The title follows the cell's element, and a button swaps in
     * a live view of that element and back.
     */
    private class CellDetails extends DisposableInspectorDialog {
        private final Cell<?> cell;

        CellDetails(Cell<?> cell) {
            super("Cell", 220, 0, false);
            this.cell = cell;
            setModal(false);
            setMovable(true);
            setResizable(true);
            setCentered(false);
            closeOnBack();
            addFocusSource(this, cell::get, cell);
            build();
        }

        void showWindow() {
            show(ArcInspector.this.scene);
            setSize(Scl.scl(360), Math.min(Scl.scl(560), ArcInspector.this.scene.getHeight() - 20));
            setPosition(Math.max(10, ArcInspector.this.scene.getWidth() - getWidth() - 10), 10);
        }

        private void build() {
            cont.clearChildren();
            cont.left().defaults().growX().left().height(30).pad(2);
            title.update(() -> title.setText("Cell" + (cell.hasElement() ? ": " + name(cell.get()) : "")));
            TextButton placeholder = new TextButton("<VALUE>", ArcStyles.toolTextButton);
            ObjectValue detailValue = new ObjectValue(Element.class, cell, cell::get, null);
            Cell<?> valueCell = cont.add(placeholder).growX();
            placeholder.clicked(() -> valueCell.setElement(detailValue));
            detailValue.clicked(() -> valueCell.setElement(placeholder));
            cont.row();
            cellFloat("padTop", () -> CellAccess.padTop(cell), v -> CellAccess.padTop(cell, v));
            cellFloat("padLeft", () -> CellAccess.padLeft(cell), v -> CellAccess.padLeft(cell, v));
            cellFloat("padBottom", () -> CellAccess.padBottom(cell), v -> CellAccess.padBottom(cell, v));
            cellFloat("padRight", () -> CellAccess.padRight(cell), v -> CellAccess.padRight(cell, v));
            cellFloat("minWidth", () -> CellAccess.minWidth(cell), v -> CellAccess.minWidth(cell, v));
            cellFloat("minHeight", () -> CellAccess.minHeight(cell), v -> CellAccess.minHeight(cell, v));
            cellFloat("maxWidth", () -> CellAccess.maxWidth(cell), v -> CellAccess.maxWidth(cell, v));
            cellFloat("maxHeight", () -> CellAccess.maxHeight(cell), v -> CellAccess.maxHeight(cell, v));
            // colspan is rounded and kept at 1 or more; for example, 2.6 becomes 3 and 0 becomes
            // 1.
            cellFloat("colspan", () -> CellAccess.colspan(cell), v -> CellAccess.colspan(cell, Math.max(1, Math.round(v))));
            // The box shows whether the value is non-zero and writes 1 or 0; a right-click edits
            // the exact value. Expand values are rounded as integers, so expandX 3 shows checked
            // and unchecking sets 0.
            cellBool("fillX", () -> CellAccess.fillX(cell) != 0, v -> CellAccess.fillX(cell, v ? 1f : 0f), () -> CellAccess.fillX(cell), v -> CellAccess.fillX(cell, v), false);
            cellBool("fillY", () -> CellAccess.fillY(cell) != 0, v -> CellAccess.fillY(cell, v ? 1f : 0f), () -> CellAccess.fillY(cell), v -> CellAccess.fillY(cell, v), false);
            cellBool("expandX", () -> CellAccess.expandX(cell) != 0, v -> CellAccess.expandX(cell, v ? 1 : 0), () -> CellAccess.expandX(cell), v -> CellAccess.expandX(cell, Math.round(v)), true);
            cellBool("expandY", () -> CellAccess.expandY(cell) != 0, v -> CellAccess.expandY(cell, v ? 1 : 0), () -> CellAccess.expandY(cell), v -> CellAccess.expandY(cell, Math.round(v)), true);
            cellBool("uniformX", () -> CellAccess.uniformX(cell), v -> CellAccess.uniformX(cell, v));
            cellBool("uniformY", () -> CellAccess.uniformY(cell), v -> CellAccess.uniformY(cell, v));
            cellBool("endRow", () -> CellAccess.endRow(cell), v -> CellAccess.endRow(cell, v));
            cont.table(t -> {
                t.defaults().height(30).padRight(2);
                t.button("Center", ArcStyles.textButton, () -> setAlign(Align.center));
                // Each side button sets its side and clears the opposite one, keeping the other
                // axis; for example, top|right becomes top|left after Left.
                t.button("Left", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.left) &~ Align.right));
                t.button("Right", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.right) &~ Align.left));
                t.button("Top", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.top) &~ Align.bottom));
                t.button("Bottom", ArcStyles.textButton, () -> setAlign((CellAccess.align(cell) | Align.bottom) &~ Align.top));
            }).growX().row();
            // The live element view is re-read every frame while shown, unless it has keyboard
            // focus.
            update(() -> {
                if (detailValue.getScene() == ArcInspector.this.scene && !detailValue.hasKeyboard()) detailValue.refresh();
            });
            cont.table(t -> {
                t.defaults().height(30).padRight(2);
                t.button("Layout", ArcStyles.textButton, () -> cell.getTable().layout());
                t.button("Invalidate", ArcStyles.textButton, () -> cell.getTable().invalidateHierarchy());
                t.button("GrowX", ArcStyles.textButton, () -> { cell.growX(); CellAccess.flush(cell); });
                t.button("GrowY", ArcStyles.textButton, () -> { cell.growY(); CellAccess.flush(cell); });
            }).growX().row();
        }

        private void setAlign(int align) {
            CellAccess.align(cell, align);
            CellAccess.flush(cell);
        }

        /**
         * Unlike ElementDetails fields, these texts are set only once and do not follow later
         * changes to the cell.
         */
        private void cellFloat(String name, Floatp getter, Floatc setter) {
            cont.table(t -> {
                t.add(name).width(100).left();
                TextField field = new TextField(Strings.fixed(getter.get(), 2));
                field.setValidator(Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        setter.get(Strings.parseFloat(field.getText(), getter.get()));
                        CellAccess.flush(cell);
                    }
                });
                t.add(field).growX();
            }).growX().row();
        }

        /**
         * Each change is followed by CellAccess.flush on the cell.
         */
        private void cellBool(String name, Boolp getter, Boolc setter) {
            CheckBox box = new CheckBox(name);
            // The per-frame setChecked below then does not fire changed and overwrite an exact
            // value with 1 or 0.
            box.setProgrammaticChangeEvents(false);
            box.update(() -> box.setChecked(getter.get()));
            box.changed(() -> {
                setter.get(box.isChecked());
                CellAccess.flush(cell);
            });
            cont.add(box).growX().row();
        }

        private void cellBool(String name, Boolp getter, Boolc setter, Floatp exact, Floatc setExact, boolean integer) {
            cellBool(name, getter, setter);
            // cellBool adds its box as the last child of cont, so peek retrieves that box.
            CheckBox box = (CheckBox) cont.getChildren().peek();
            contextMenu(box, () -> {
                InspectorPopup menu = new InspectorPopup();
                // Integer values are shown rounded and validated as integers; they are still
                // parsed with parseFloat, and the setter rounds them.
                TextField field = new TextField(integer ? String.valueOf(Math.round(exact.get())) : Strings.fixed(exact.get(), 2));
                field.setValidator(integer ? Strings::canParseInt : Strings::canParseFloat);
                field.changed(() -> {
                    if (field.isValid()) {
                        setExact.get(Strings.parseFloat(field.getText(), exact.get()));
                        CellAccess.flush(cell);
                    }
                });
                menu.items.add(field).width(140).height(36).pad(6);
                return menu;
            });
        }
    }
}
