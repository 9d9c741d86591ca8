package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Boolp;
import arc.func.Cons;
import arc.func.Prov;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.Mat;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.BaseDrawable;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.Dialog;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.Seq;
import arc.util.Log;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.SettingsUI;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;

/**
 * Inspector for one Scene. install keeps a single instance per scene, adds the overlay layer to
 * the scene root and puts its capture listener ahead of every other listener on that root.
 */
public class ArcInspector {
    /**
     * One inspector per Scene, filled only by install.
     */
    private static final ObjectMap<Scene, ArcInspector> inspectors = new ObjectMap<>();
    private static final Color maskColor = Color.valueOf("00000055");
    private static final Color focusFill = Color.valueOf("ffd37f33");
    private static final Color focusLine = Color.valueOf("ffd37fff");
    private static final Color pinnedLine = Color.valueOf("7fd8ffff");
    private static final Color cellLine = Color.valueOf("e55454ff");
    /**
     * Packed RGBA8888 ints in the same format Color.rgba() returns, so they can be passed to new
     * Color(int).
     */
    public static final int padColor = 0x8ce99a75;
    public static final int padTextColor = Color.green.rgba();
    public static final int marginColor = Color.orange.cpy().a(0.5f).rgba();
    public static final int marginTextColor = ArcStyles.accent.rgba();
    private static final Color underlineColor = Color.lightGray.cpy().a(0.5f);
    private static final float dashTileSize = 8f;
    /**
     * Static scratch objects shared by every inspector; a value held in them must be used before
     * anything else writes to them.
     */
    private static final Mat oldTransform = new Mat();
    private static final Vec2 tmp1 = new Vec2();
    private static final Vec2 tmp2 = new Vec2();
    private static final Drawable rowNone = new BaseDrawable();
    /**
     * Draws ArcStyles.selection when it is set; if it is null the focused-row highlight draws
     * nothing.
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

    private final Scene scene;
    private final InspectorLayer layer;
    private final Element mask;
    /**
     * Maps each element hidden by filter to its visibility before it was hidden, so
     * restoreFiltered can put it back.
     */
    private final ObjectMap<Element, Boolean> filtered = new ObjectMap<>();
    private Element previousKeyboardFocus;
    private Cons<Element> selectionCallback;
    private Class<?> selectionType = Element.class;
    private final InspectorReflection reflection = new InspectorReflection();
    private final Seq<TesterWindow> testers = new Seq<>();
    private final Seq<Runnable> residentDrawTasks = new Seq<>();
    private TesterFiles testerFiles;
    private TesterTasks testerTasks;
    private SettingsUI settingsUI;
    /**
     * These are read from Core.settings once, at construction. Each setter writes back under
     * "arcui.inspect." + the same suffix, so the keys must match the ones passed to
     * inspectorSetting.
     */
    private boolean hoverInfoWindow = Core.settings.getBool("arcui.inspect.hoverInfoWindow", true);
    private boolean anonymousInsteadSuper = Core.settings.getBool("arcui.inspect.anonymousInsteadSuper", true);
    private boolean checkCullingArea = Core.settings.getBool("arcui.inspect.checkCullingArea", false);
    private boolean autoScrollToSearch = Core.settings.getBool("arcui.inspect.autoScrollToSearch", false);
    private boolean debugBounds = Core.settings.getBool("arcui.inspect.debugBounds", false);
    private boolean drawHiddenPad = Core.settings.getBool("arcui.inspect.drawHiddenPad", false);
    private int maxDepthForAutoExpand = Core.settings.getInt("arcui.inspect.maxDepthForAutoExpand", 5);
    private Element selected;
    private Element focused;
    private Element pinned;
    private Element drawPadElem;
    private boolean selecting;
    private boolean locked;
    private boolean cancelEvent;
    private InspectorWindow frontWindow;
    private InspectorWindow focusedWindow;
    private Cell<?> focusedCell;
    private Table activeMenu;
    private Table activeSubMenu;
    private TextButton activeSubMenuButton;
    private Element activeMenuHitter;
    private Element activeSubMenuHitter;

    private ArcInspector(Scene scene) {
        this.scene = scene;
        mask = new Element() {
            @Override
            public Element hit(float x, float y, boolean touchable) {
                // Takes hits only while selecting with cancelEvent set; otherwise it returns null
                // and input reaches the elements underneath.
                return selecting && cancelEvent ? this : null;
            }
        };
        mask.setFillParent(true);
        mask.touchable = Touchable.enabled;
        layer = new InspectorLayer();
        layer.setFillParent(true);
        // The layer never takes hits itself, so it can cover the whole scene without blocking
        // input.
        layer.touchable = Touchable.disabled;
        scene.root.addChild(layer);
        // Inserted at index 0 so it sees events before any capture listener already on the root.
        scene.root.getCaptureListeners().insert(0, new Capture());
    }

    /**
     * Idempotent: a second call for the same scene returns the existing inspector, and a null
     * scene gives null.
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

    public static void beforeDraw(Scene scene) {
        ArcInspector inspector = inspectors.get(scene);
        if (inspector != null) inspector.beforeDraw();
    }

    private void beforeDraw() {
        // The layer is resized to the scene every frame and brought to the front, so it stays
        // above elements added since the last frame.
        layer.setBounds(0f, 0f, scene.getWidth(), scene.getHeight());
        layer.updateInfo();
        layer.toFront();
    }

    public void inspect(Element element) {
        if (element == null) return;
        new InspectorWindow(element).showWindow();
    }

    public void pick() {
        beginSelect();
    }

    public void showTester() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        // With multi_windows, an active tester is reused and a new window is made when none is
        // active. Otherwise there is only ever one tester window, the first.
        TesterWindow window = testerFiles.enabled("multi_windows") ?
                testers.find(t -> t.tester.active()) :
                testers.isEmpty() ? null : testers.first();
        if (window == null) {
            window = new TesterWindow();
            testers.add(window);
        }
        window.showWindow();
    }

    public void showSettings() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        if (settingsUI == null) {
            settingsUI = new SettingsUI(scene);
            // Sections are registered only on the first call; later calls only rebuild.
            settingsUI.addSection("Tester", Icons.run, this::testerSettings);
            settingsUI.addSection("Review Element", Icons.watch, t -> reviewSettings(t, settingsUI::build));
            settingsUI.addSection("UI", Icons.settings, this::uiSettings);
        }
        settingsUI.build();
    }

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
            SettingsUI.SettingsBuilder.check(setting[0], v -> {
                testerFiles.setting(setting[1], v);
                // wrap_ref is read again after every toggle, so the scripts follow that setting
                // without a restart.
                reflection.scripts.wrapReferences = testerFiles.enabled("wrap_ref");
            }, () -> testerFiles.enabled(setting[1]), () -> !setting[1].equals("auto_complement") || testerFiles.enabled("js_prop"));
        }
        SettingsUI.SettingsBuilder.numberi("Max History Size", testerFiles::maxHistory, testerFiles::maxHistory, 0, 100);
        SettingsUI.SettingsBuilder.clearBuild();
    }

    private void reviewSettings(Table table, Runnable rebuild) {
        SettingsUI.SettingsBuilder.build(table);
        inspectorSetting("Hover Info Window", "hoverInfoWindow", () -> hoverInfoWindow, v -> hoverInfoWindow = v);
        inspectorSetting("Anonymous Instead Super", "anonymousInsteadSuper", () -> anonymousInsteadSuper, v -> {
            anonymousInsteadSuper = v;
            rebuild.run();
            // Window titles depend on anonymousInsteadSuper through name(), so open inspector
            // windows are retitled and rebuilt as well.
            rebuildInspectors();
        });
        inspectorSetting("Check Culling Area", "checkCullingArea", () -> checkCullingArea, v -> checkCullingArea = v);
        // Numeric, so it is saved here directly rather than through inspectorSetting. The range is
        // 0 to 50.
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

    private void inspectorSetting(String text, String key, Boolp getter, Cons<Boolean> setter) {
        SettingsUI.SettingsBuilder.check(text, v -> {
            setter.get(v);
            Core.settings.put("arcui.inspect." + key, v);
        }, getter);
    }

    private void rebuildInspectors() {
        // A copy is iterated, so changes to the root's children during rebuild do not affect the
        // loop.
        for (Element child : scene.root.getChildren().copy()) {
            if (!(child instanceof InspectorWindow w)) continue;
            w.title.setText(name(w.rootElement));
            w.rebuild();
        }
    }

    private void uiSettings(Table table) {
        SettingsUI.SettingsBuilder.build(table);
        SettingsUI.SettingsBuilder.check("Debug Bounds", this::setDebugBounds, () -> debugBounds);
        SettingsUI.SettingsBuilder.check("Draw Hidden Pad", v -> {
            drawHiddenPad = v;
            Core.settings.put("arcui.inspect.drawHiddenPad", drawHiddenPad);
        }, () -> drawHiddenPad, () -> debugBounds);
        SettingsUI.SettingsBuilder.clearBuild();
        // The colour legend is added after clearBuild, below the generated checkboxes.
        table.table(t -> {
            t.defaults().left();
            t.add("Padding").color(new Color(padTextColor)).row();
            t.add("Margin").color(new Color(marginTextColor)).row();
        }).growX().row();
    }

    void initializeTester(TesterFiles files) {
        testerFiles = files;
        reflection.scripts.helpers(new TesterFunctions(this, reflection.scripts, files.directory));
        reflection.scripts.wrapReferences = files.enabled("wrap_ref");
        reflection.scripts.catchCallbackErrors = () -> files.enabled("catch_outsize_error");
        // Errors are posted to the application thread. They go to the newest tester window (peek
        // is the last added), or to the startup handler when no tester window exists.
        reflection.scripts.onCallbackError = error -> Core.app.post(() -> {
            if (testers.isEmpty()) {
                testerTasks.onError.accept(error);
            } else {
                testers.peek().tester.callbackFailure(error);
            }
        });
        // testerTasks is read by the callback above only when it runs, so it must be assigned
        // before any callback error can be posted.
        testerTasks = new TesterTasks(reflection.scripts, files);
        testerTasks.onError = error -> {
            if (files.enabled("output_to_log")) Log.err("[TESTER startup]", error);
            if (!files.enabled("ignore_popup_error")) reportError(error);
        };
    }

    public void startScripts() {
        if (testerFiles == null) initializeTester(new TesterFiles(Core.settings.getDataDirectory().child("tester")));
        testerTasks.start();
    }

    public void tick() {
        for (TesterWindow window : testers) window.tester.tick();
        if (testerTasks != null) testerTasks.tick(System.nanoTime());
    }

    public void dispose() {
        residentDrawTasks.clear();
        for (TesterWindow window : testers) window.tester.close();
        if (testerTasks != null) {
            // One final tick runs before close.
            testerTasks.tick(System.nanoTime());
            testerTasks.close();
        }
    }

    void watchScript(String name, Prov<Object> getter) {
        watch(name, getter::get);
    }

    void applyDraw(Runnable run) {
        residentDrawTasks.add(run);
    }

    public void pick(Class<? extends Element> type, Cons<Element> result) {
        // beginSelect resets the type and callback, so both are set after it.
        beginSelect();
        selectionType = type;
        selectionCallback = result;
    }

    private void beginSelect() {
        selectionCallback = null;
        selectionType = Element.class;
        restoreFiltered();
        selecting = true;
        locked = false;
        cancelEvent = false;
        previousKeyboardFocus = scene.getKeyboardFocus();
        // The layer takes keyboard focus during selection. cancelSelect gives focus back only if
        // the old element is still in this scene.
        scene.setKeyboardFocus(layer);
        selected = null;
        focused = null;
        pinned = null;
    }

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

    private void selectAt(float rootX, float rootY) {
        selected = hit(rootX, rootY);
        // A hit of the wrong type clears the selection; the search does not go on to a matching
        // ancestor.
        if (selected != null && !selectionType.isInstance(selected)) selected = null;
        focused = selected;
        focusedWindow = null;
    }

    private Element hit(float rootX, float rootY) {
        Element hit = scene.root.hit(rootX, rootY, true);
        // With a callback, the raw hit is returned, including inspector windows and the root.
        // Otherwise the search climbs out of inspector elements, and the root counts as no hit.
        if (selectionCallback != null) return hit;
        while (hit != null && isInspectorElement(hit)) hit = hit.parent;
        return hit == null || hit == scene.root ? null : hit;
    }

    private void filter(Element element) {
        // Visibility is recorded only the first time. Filtering an element again would otherwise
        // store false and it would stay hidden after restore.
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

    private void restoreKeyboardFocus() {
        Element target = previousKeyboardFocus;
        previousKeyboardFocus = null;
        scene.setKeyboardFocus(target != null && target.getScene() == scene ? target : null);
    }

    private boolean isInspectorElement(Element element) {
        for (Element current = element; current != null; current = current.parent) {
            // Any Window counts, not only inspector windows, along with open menus and their hit
            // areas.
            if (current == layer || current instanceof Window || current == activeMenu || current == activeSubMenu ||
                    current == activeMenuHitter || current == activeSubMenuHitter) return true;
        }
        return false;
    }

    private void hideMenu() {
        // The submenu goes first so its button is unchecked even when the main menu is already
        // gone.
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

    private void setFocus(Element element, InspectorWindow window) {
        // A window's fixedFocus overrides the element passed in.
        pinned = window == null ? null : window.fixedFocus;
        focused = pinned == null ? element : pinned;
        focusedWindow = window;
        focusedCell = null;
    }

    private void clearFocus(Element element) {
        // Ignored while something is pinned, or when focus has already moved to another element.
        if (pinned != null || focused != element) return;
        focused = null;
        focusedWindow = null;
        focusedCell = null;
        // Falls back to a shown inspector window of this scene that has a fixed focus. When there
        // are several, the last one in Window.all wins.
        for (Window window : Window.all) {
            if (window instanceof InspectorWindow inspectorWindow && window.getScene() == scene && window.isShown() && inspectorWindow.fixedFocus != null) {
                pinned = inspectorWindow.fixedFocus;
                focused = pinned;
                focusedWindow = inspectorWindow;
            }
        }
    }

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
                // Moving into a child of the source is not leaving it, so focus stays.
                if (toActor == null || !toActor.isDescendantOf(source)) clearFocus(target.get());
            }
        });
    }

    void setDrawPadElem(Element pad) {
        // Debug bounds follow the pad element: they turn on when one is set, turn off for null,
        // and are saved in both cases.
        setDebugBounds(pad != null);
        this.drawPadElem = pad;
    }

    void toggleDrawPadElem(Element element) {
        setDrawPadElem(drawPadElem == element ? null : element);
    }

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

    private String path(Element element) {
        if (element == null) return "";
        Seq<String> parts = new Seq<>();
        for (Element current = element; current != null; current = current.parent) {
            // Builds for example "root/Table#menu[2]/Label[0]". Negative z-indexes are left out.
            String part = current == scene.root ? "root" : current.getClass().getSimpleName();
            if (current.name != null) part += "#" + current.name;
            int zIndex = current.getZIndex();
            if (zIndex >= 0) part += "[" + zIndex + "]";
            parts.add(part);
        }
        parts.reverse();
        return parts.toString("/");
    }

    private void copy(String text) {
        // A null text sets the clipboard to an empty string.
        Core.app.setClipboardText(text == null ? "" : text);
    }

    private Dialog.DialogStyle dialogStyle() {
        Dialog.DialogStyle style = new Dialog.DialogStyle();
        style.background = ArcStyles.panel;
        style.titleFont = ArcStyles.dialog.titleFont;
        style.titleFontColor = Color.white;
        return style;
    }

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
        // ArcStyles.white must be a TextureRegionDrawable, or this cast throws.
        return ((TextureRegionDrawable) ArcStyles.white).tint(color);
    }

    private Drawable rowBackground(boolean focused) {
        return focused ? rowFlatDown : rowNone;
    }

    private ImageButton.ImageButtonStyle closeButtonStyle() {
        // Copies toolImageButton and replaces only the over and down drawables.
        return new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton) {{
            over = tintWhite(ArcStyles.error);
            down = tintWhite(ArcStyles.error.cpy().lerp(Color.gray, 0.3f));
        }};
    }

    private void installTitleDrag(Dialog dialog) {
        dialog.titleTable.touchable = Touchable.enabled;
        dialog.titleTable.addListener(new InputListener() {
            float lastX, lastY;
            boolean dragging;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (button != KeyCode.mouseLeft) return false;
                // Only a press on the title table itself starts a drag. Presses on its buttons are
                // left to them.
                if (event.targetActor != dialog.titleTable) return false;
                dragging = true;
                // Stage coordinates are used because local ones shift as the dialog moves under
                // the pointer.
                lastX = event.stageX;
                lastY = event.stageY;
                dialog.toFront();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!dragging) return;
                dialog.moveBy(event.stageX - lastX, event.stageY - lastY);
                // Position is clamped after every step. The next delta is taken from the pointer,
                // so the dialog does not jump back when the pointer returns.
                dialog.keepInStage();
                lastX = event.stageX;
                lastY = event.stageY;
                event.stop();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                dragging = false;
            }
        });
    }

    private void setDebugBounds(boolean debugBounds) {
        this.debugBounds = debugBounds;
        Core.settings.put("arcui.inspect.debugBounds", debugBounds);
    }
}
