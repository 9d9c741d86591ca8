/*
 * A floating, titled panel for an arc Scene, built as a Table with a title bar, a content table
 * and an optional button table. It can be moved, resized from its edges, minimized to the title
 * bar, maximized to the owner scene, and shown or hidden with fades. Each scene gets one static
 * WindowState the first time it is installed. That state captures window shortcuts at the root,
 * tracks which window is in front, and passes key events that reach the root to that window. The
 * `all` list and `frontWindow` are shared by every window. The constructor installs the scene's
 * state, `show` adds the window to the stage, and `hide` fades it out and then removes it.
 */
package com.github.renvevik.arctools.ui;

import arc.Core;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.Interp;
import arc.math.Mathf;
import arc.scene.Action;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.actions.Actions;
import arc.scene.event.ClickListener;
import arc.scene.event.EventListener;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.Seq;
import arc.util.Align;
import arc.util.pooling.Pool;

import com.github.renvevik.arc.ui.ArcStyles;

public class Window extends Table {
    /**
     * Registry of windows, filled by the constructor and by show. Entries leave through clear, or
     * through hide for IDisposable windows. refreshAll walks it.
     */
    public static final Seq<Window> all = new Seq<>();
    /**
     * Set by front(), activate() and hide() from any scene, so it holds whichever window was made
     * front most recently.
     */
    public static Window frontWindow;
    public static final float titleHeight = 45f, titleButtonSize = 38f;
    /**
     * Bit marking a title-bar move in `edge`. It sits above the four Align side bits, so a move
     * and the resize sides share one int.
     */
    private static final int moveEdge = 32;
    /**
     * One WindowState per scene, created on demand by install().
     */
    private static final ObjectMap<Scene, WindowState> states = new ObjectMap<>();

    /**
     * Listeners that forwardKeyboard still feeds while the scene's keyboard is inactive.
     */
    private final Seq<InputListener> globalShortcuts = new Seq<>();
    private final Seq<Runnable> shownListeners = new Seq<>();
    private final Seq<Runnable> hiddenListeners = new Seq<>();

    public final Table titleTable;
    public final Table cont = new Table(ArcStyles.panel);
    public final Table buttons = new Table(ArcStyles.panel);
    public final Label title;

    /**
     * Cells removed and rebuilt on minimize and restore. buttonsCell is null when noButtons is
     * set.
     */
    private final BindCell contentCell, buttonsCell;
    protected final Scene owner;
    public final boolean full, noButtons;
    private final float minWidth, minHeight;
    /**
     * `hiding` stays true from hide() until the next show(). While it is true, input is swallowed
     * and the window is left out of front and switch lookups.
     */
    private boolean modal, movable, resizable, centered = true, keepWithinStage = true, dragging, hiding;
    public boolean sticky;
    private boolean minimized, maximized;
    /**
     * Bitmask of Align sides being resized, or moveEdge. Zero means the press started no drag.
     */
    private int edge;
    /**
     * Press point in local coordinates. lastX and lastY are the press point minus the size at
     * press time, so right and top resizing can derive the new size from the current pointer.
     */
    private float startX, startY, lastX, lastY;
    /**
     * Bounds to return to from maximize or minimize, plus the UI scale at the last layout, which
     * refreshLayout needs to compute a ratio.
     */
    private float restoreX, restoreY, restoreWidth, restoreHeight, uiScale;
    /**
     * pack() runs only on the first show, so a size set by the user survives being hidden and
     * shown again.
     */
    private boolean hasPacked;
    private ImageButton maximizeButton;

    public Window(Scene owner, String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
        if (owner == null) {
            throw new IllegalArgumentException("owner scene cannot be null");
        }
        this.owner = owner;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        // Captured so that a later refreshLayout can scale bounds by new scale divided by this
        // one.
        uiScale = Scl.scl();
        this.full = full;
        this.noButtons = noButtons;
        install(owner);
        all.add(this);

        // Title bar background is the accent colour blended 60% toward gray at 90% opacity.
        titleTable = new Table(tintWhite(ArcStyles.accent.cpy().lerp(Color.gray, .6f).a(.9f)));
        touchable = Touchable.enabled;
        titleTable.touchable = Touchable.enabled;

        // Double-clicking the title bar toggles maximize, only for full windows on non-mobile
        // platforms.
        if (!Core.app.isMobile() && full) {
            titleTable.addListener(new ClickListener() {
                float firstX, firstY, downX, downY;

                {
                    setTapCountInterval(.3f);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    // Only presses whose target is the bar itself count. The label is untouchable,
                    // so presses on it reach the bar, while presses on title buttons do not.
                    if (event.targetActor != titleTable) return false;
                    downX = event.stageX;
                    downY = event.stageY;
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A press that moved more than 35 units before release is treated as a drag:
                    // the tap count resets and no toggle happens.
                    if (Mathf.dst(downX, downY, event.stageX, event.stageY) > 35f) {
                        setTapCount(0);
                        return;
                    }
                    // A second quick tap within 35 units of the first gives an even count and
                    // toggles. Taps 1 and 2 maximize; tap 3 has an odd count, so it resets to 1
                    // and waits for another tap.
                    if (getTapCount() % 2 == 0 && Mathf.dst(firstX, firstY, event.stageX, event.stageY) < 35f) {
                        toggleMaximize();
                    } else {
                        setTapCount(1);
                    }
                    firstX = event.stageX;
                    firstY = event.stageY;
                }
            });
        }
        setClip(false);
        left().defaults().left();
        title = new Label(titleText, new Label.LabelStyle(ArcStyles.dialog.titleFont, Color.white));
        title.setEllipsis(true);
        // Evaluated every frame: white while this is the scene's top window, light gray otherwise.
        title.update(() -> title.setColor(front(owner) == this ? Color.white : Color.lightGray));
        titleTable.margin(0);
        add(titleTable).growX().height(titleHeight).name("titleTable");
        row();
        // The label is untouchable so that move detection and the double-click listener see
        // titleTable as the target.
        titleTable.add(title).grow().touchable(Touchable.disabled).padLeft(6f).padRight(6f).minWidth(0);
        titleTable.defaults().size(titleButtonSize);

        if (full) {
            // The checked state follows `sticky`, so the pin stays highlighted while the window
            // keeps itself on top.
            titleTable.button(Icons.pin, toggleImageButtonStyle(), 22f, () -> sticky = !sticky)
                    .padLeft(4f).name("sticky").checked(b -> sticky);
            titleTable.button(Icons.minimize, ArcStyles.toolImageButton, 22f, this::toggleMinimize)
                    .padLeft(4f).name("minimize");
            maximizeButton = titleTable.button(Icons.maximize, ArcStyles.toolImageButton, 22f, this::toggleMaximize)
                    .disabled(b -> !isShown()).padLeft(4f).name("maximize").get();
            maximizeButton.update(() -> maximizeButton.getStyle().imageUp = maximized ? Icons.restore : Icons.maximize);
        }
        titleTable.button(Icons.close, closeButtonStyle(), 22f, this::hide)
                .padLeft(4f).padRight(4f).name("close");
        cont.margin(6f);
        buttons.margin(0f);
        contentCell = BindCell.ofConst(add(cont).name("cont").grow().top());
        row();
        // The button row exists only when noButtons is false. The row is ended only in that case.
        buttonsCell = noButtons ? null : BindCell.ofConst(add(buttons).name("buttons").growX());
        if (!noButtons) {
            row();
        }

        // Swallow input while the hide animation is running
        addCaptureListener(ev -> {
            // Exit events still pass, so hover state inside the window can clear while it fades.
            if (hiding && ev instanceof InputEvent event && event.type != InputEvent.InputEventType.exit) {
                ev.cancel();
                return true;
            }
            return false;
        });
        // Any press anywhere in the window brings it to front first. Returning false lets children
        // handle the press as usual.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                activate();
                return false;
            }
        });
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                if (button == KeyCode.mouseLeft) {
                    // The edge is recomputed at the press point, so hover and press agree even if
                    // the pointer did not move.
                    Window.this.updateEdge(event, x, y);
                    dragging = edge != 0;
                    startX = x;
                    startY = y;
                    // Example: 300 wide, pressed at x=298 gives lastX=-2. Dragging to x=320 makes
                    // the right-edge amount 320-(-2)-300=22, a width of 322.
                    lastX = x - getWidth();
                    lastY = y - getHeight();
                    // A pure resize press is stopped so children don't react. A move press is not
                    // stopped, so the title bar's click listener still sees it.
                    if (dragging && (edge & moveEdge) == 0) event.stop();
                }
                // Returning true keeps the drag and up events coming for a drag. A modal window
                // claims every press inside it.
                return edge != 0 || modal;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!dragging) return;
                dragTo(x, y);
                event.stop();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, KeyCode button) {
                dragging = false;
            }

            @Override
            public boolean mouseMoved(InputEvent event, float x, float y) {
                // Updates `edge` while hovering. Modal windows also swallow the move.
                Window.this.updateEdge(event, x, y);
                return modal;
            }

            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                return modal;
            }

            @Override
            public boolean keyDown(InputEvent event, KeyCode keycode) {
                return modal;
            }

            @Override
            public boolean keyUp(InputEvent event, KeyCode keycode) {
                return modal;
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                return modal;
            }
        });
    }

    public Window(Scene owner, String titleText, float minWidth, float minHeight, boolean full) {
        // Defaults to a window with no button row.
        this(owner, titleText, minWidth, minHeight, full, true);
    }

    public Window(Scene owner, String titleText, float minWidth, float minHeight) {
        this(owner, titleText, minWidth, minHeight, false);
    }

    public Window(Scene owner, String titleText) {
        // Defaults to a 120 by 80 minimum and a window that is not full.
        this(owner, titleText, 120f, 80f, false);
    }

    /**
     * Does nothing if the state already exists. Shortcuts go first among the root's capture
     * listeners, and keyboardFallback is added as a normal listener on the root.
     */
    public static void install(Scene scene) {
        if (scene == null || states.containsKey(scene)) return;
        WindowState state = new WindowState(scene);
        states.put(scene, state);
        scene.root.getCaptureListeners().insert(0, state.shortcuts);
        scene.root.addListener(state.keyboardFallback);
    }

    public static void refreshAll(Scene scene) {
        // Used after a UI scale change. It relayouts only the windows owned by the given scene.
        for (Window window : all) {
            if (window.owner == scene) window.refreshLayout();
        }
    }

    private void refreshLayout() {
        float nextScale = Scl.scl();
        // Example: scale changes from 1 to 1.5, so ratio is 1.5. A restore rect 200 wide at x=100
        // keeps its centre at 200, becomes 300 wide and moves to x=50.
        float ratio = nextScale / uiScale;
        uiScale = nextScale;
        // A minimized window holds its content and button tables detached, so they are rescaled by
        // hand.
        if (minimized) {
            refreshDetached(cont, ratio);
            if (buttonsCell != null) refreshDetached(buttons, ratio);
        }
        // A window not in a scene is only rescaled; its bounds are left for show() to settle.
        if (!isShown()) {
            refreshDetached(this, ratio);
            return;
        }
        if (ratio != 1f && restoreWidth > 0f) {
            float centerX = restoreX + restoreWidth / 2f;
            float centerY = restoreY + restoreHeight / 2f;
            restoreWidth *= ratio;
            restoreHeight *= ratio;
            restoreX = centerX - restoreWidth / 2f;
            restoreY = centerY - restoreHeight / 2f;
        }
        invalidateHierarchy();
        if (maximized && !minimized) {
            setBounds(0, 0, owner.getWidth(), owner.getHeight());
        } else if (minimized) {
            float height = Scl.scl(titleHeight);
            // Keeps the top edge where it was, also after the title bar was dragged, with only the
            // title bar height left.
            setBounds(x, y + this.height - height, getMinWidth(), height);
        } else {
            // The centre is read from the fields before the locals of the same names are declared.
            // The size scales by ratio, is at least the preferred size and is at most the owner's
            // size.
            float centerX = x + width / 2f;
            float centerY = y + height / 2f;
            float width = Math.min(owner.getWidth(), Math.max(this.width * ratio, getPrefWidth()));
            float height = Math.min(owner.getHeight(), Math.max(this.height * ratio, getPrefHeight()));
            setBounds(centerX - width / 2f, centerY - height / 2f, width, height);
        }
        if (keepWithinStage) keepInStage();
    }

    /**
     * Walks the tree: tables rescale, text fields recompute font metrics, and everything is
     * invalidated.
     */
    private static void refreshDetached(Element element, float ratio) {
        if (element instanceof Table table) table.rescale(ratio);
        element.invalidate();
        if (element instanceof TextField field) field.refreshFontMetrics();
        if (element instanceof Group group) {
            for (Element child : group.getChildren()) refreshDetached(child, ratio);
        }
    }

    /**
     * The front window is recomputed from the root's children on every call instead of trusting
     * the stored value. A null scene gives null.
     */
    public static Window front(Scene scene) {
        if (scene == null) return null;
        install(scene);
        WindowState state = states.get(scene);
        state.front = topWindow(scene);
        frontWindow = state.front;
        return state.front;
    }

    public static boolean switchWindow(Scene scene, boolean previous) {
        Seq<Window> windows = shownWindows(scene);
        if (windows.isEmpty()) return false;
        Window current = front(scene);
        int index = windows.indexOf(current, true);
        // If the front window is not in the list, the start index makes the step land on the last
        // window for previous (0-1 wraps to size-1) or the first for next (size-1+1 wraps to 0).
        if (index < 0) index = previous ? 0 : windows.size - 1;
        // Example: three windows with the current one at index 1 gives index 2 for next and index
        // 0 for previous.
        Window target = windows.get(Mathf.mod(index + (previous ? -1 : 1), windows.size));
        target.activate();
        target.requestKeyboard();
        return true;
    }

    public static boolean closeFront(Scene scene) {
        Window current = front(scene);
        if (current == null) return false;
        current.hide();
        return true;
    }

    /**
     * Windows in root order, bottom to top, leaving out those that are fading out.
     */
    private static Seq<Window> shownWindows(Scene scene) {
        Seq<Window> windows = new Seq<>();
        if (scene == null) return windows;
        for (Element child : scene.root.getChildren()) {
            if (child instanceof Window window && window.isShown() && !window.hiding) windows.add(window);
        }
        return windows;
    }

    private static Window topWindow(Scene scene) {
        Seq<Element> children = scene.root.getChildren();
        // Scans from the end, since later children of the root draw above earlier ones.
        for (int i = children.size - 1; i >= 0; i--) {
            if (children.get(i) instanceof Window window && window.isShown() && !window.hiding) return window;
        }
        return null;
    }

    private static ImageButton.ImageButtonStyle toggleImageButtonStyle() {
        // A copy of the tool style that shows a selection background and an accent-tinted pin when
        // checked.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton);
        style.checked = ArcStyles.selection;
        style.imageChecked = Icons.pin;
        style.imageCheckedColor = ArcStyles.accent;
        return style;
    }

    private static ImageButton.ImageButtonStyle closeButtonStyle() {
        // A copy of the tool style with error-coloured hover and pressed backgrounds.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle(ArcStyles.toolImageButton);
        style.over = tintWhite(ArcStyles.error);
        style.down = tintWhite(ArcStyles.error.cpy().lerp(Color.gray, .3f));
        return style;
    }

    private static Drawable tintWhite(Color color) {
        // Casts ArcStyles.white, so a drawable of another type there throws ClassCastException.
        return ((TextureRegionDrawable) ArcStyles.white).tint(color);
    }

    private void updateEdge(InputEvent event, float x, float y) {
        edge = 0;
        // When minimized, only title-bar moves are possible; resizing is off.
        if (minimized) {
            if (movable && event.targetActor == titleTable) edge = moveEdge;
            return;
        }
        int resizeBorder = 8;
        float border = Scl.scl(resizeBorder);
        float width = getWidth(), height = getHeight();
        // Bits: the Align sides for the resize edges, moveEdge for dragging by the title bar
        if (resizable && x >= 0 && x <= width && y >= 0 && y <= height) {
            // The sides are checked within an 8-unit scaled border. A corner sets two bits, for
            // example left and top.
            if (Math.abs(x) < border) edge |= Align.left;
            if (Math.abs(x - width) < border) edge |= Align.right;
            if (Math.abs(y) < border) edge |= Align.bottom;
            if (Math.abs(y - height) < border) edge |= Align.top;
        }
        // A move starts only if no resize edge was hit and the press is in the top title-height
        // band on the title bar itself.
        if (movable && edge == 0 && y <= height && y >= height - Scl.scl(titleHeight) && event.targetActor == titleTable) edge = moveEdge;
    }

    private void dragTo(float x, float y) {
        // Dragging the title of a maximized window restores it first. The press point then keeps
        // its fraction of the size: pressed at 500 of 1000 and restored to 400 wide, startX
        // becomes 200 and the window is placed so the pointer stays 200 from its left.
        if ((edge & moveEdge) != 0 && maximized && !minimized) {
            float fractionX = startX / width, fractionY = startY / height;
            float mouseX = this.x + x, mouseY = this.y + y;
            toggleMaximize();
            x = startX = width * fractionX;
            y = startY = height * fractionY;
            setPosition(mouseX - startX, mouseY - startY);
        }
        float width = getWidth(), height = getHeight(), windowX = this.x, windowY = this.y;
        Scene stage = getScene();
        // Position clamping applies only when the window sits directly on the scene root.
        boolean clampPosition = keepWithinStage && stage != null && parent == stage.root;

        if ((edge & moveEdge) != 0) {
            windowX += x - startX;
            windowY += y - startY;
        }
        if ((edge & Align.left) != 0) {
            float amountX = x - startX;
            // Example: width 300, minimum 120, dragged in by 250. Then 300-250=50 is below 120, so
            // the amount drops to 180, leaving width 120 and x moved by 180.
            if (width - amountX < getMinWidth()) amountX = -(getMinWidth() - width);
            if (clampPosition && windowX + amountX < 0) amountX = -windowX;
            width -= amountX;
            windowX += amountX;
        }
        if ((edge & Align.bottom) != 0) {
            float amountY = y - startY;
            if (height - amountY < getMinHeight()) amountY = -(getMinHeight() - height);
            if (clampPosition && windowY + amountY < 0) amountY = -windowY;
            height -= amountY;
            windowY += amountY;
        }
        if ((edge & Align.right) != 0) {
            // Right and top sizes come from the pointer relative to lastX and lastY, not from the
            // change since the last event.
            float amountX = x - lastX - width;
            if (width + amountX < getMinWidth()) amountX = getMinWidth() - width;
            if (clampPosition && windowX + width + amountX > stage.getWidth()) amountX = stage.getWidth() - windowX - width;
            width += amountX;
        }
        if ((edge & Align.top) != 0) {
            float amountY = y - lastY - height;
            if (height + amountY < getMinHeight()) amountY = getMinHeight() - height;
            if (clampPosition && windowY + height + amountY > stage.getHeight()) amountY = stage.getHeight() - windowY - height;
            height += amountY;
        }
        // Bounds are rounded to whole units.
        setBounds(Math.round(windowX), Math.round(windowY), Math.round(width), Math.round(height));
    }

    public void toggleMinimize() {
        float scaledTitleHeight = Scl.scl(titleHeight);
        minimized = !minimized;
        if (minimized) {
            // A maximized window already stored its restore bounds, which must not be overwritten
            // with the full-screen rect.
            if (!maximized) storeRestoreBounds();
            contentCell.remove();
            if (buttonsCell != null) buttonsCell.remove();
            // Keeps the top edge fixed.
            setBounds(x, y + height - scaledTitleHeight, getMinWidth(), scaledTitleHeight);
        } else {
            contentCell.build();
            if (buttonsCell != null) buttonsCell.build();
            if (maximized) setBounds(0, 0, owner.getWidth(), owner.getHeight());
            else setBounds(restoreX = x, restoreY = y - restoreHeight + scaledTitleHeight, restoreWidth, restoreHeight);
        }
        invalidateHierarchy();
    }

    public void toggleMaximize() {
        boolean wasMinimized = minimized;
        // Restores from minimized first. That restore already placed the window at its stored
        // bounds, so they are not stored again.
        if (minimized) toggleMinimize();
        maximized = !maximized;
        if (maximized) {
            if (!wasMinimized) storeRestoreBounds();
            setBounds(0, 0, owner.getWidth(), owner.getHeight());
        } else {
            setBounds(restoreX, restoreY, restoreWidth, restoreHeight);
        }
        invalidateHierarchy();
    }

    private void storeRestoreBounds() {
        restoreX = x;
        restoreY = y;
        restoreWidth = width;
        restoreHeight = height;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A sticky window is raised every frame, so other windows cannot stay above it.
        if (sticky) toFront();
        if (getScene() != null) {
            if (maximized && !minimized) {
                // A maximized window follows the owner's size every frame.
                setBounds(0, 0, owner.getWidth(), owner.getHeight());
            } else {
                if (keepWithinStage) keepInStage();
                // Centered, fixed windows are recentred each frame, except while actions run, so
                // fades and moves are not overridden.
                if (centered && !movable && getActions().size == 0)
                    setPosition(Math.round((owner.getWidth() - getWidth()) / 2), Math.round((owner.getHeight() - getHeight()) / 2));
            }
        }
    }

    @Override
    public Element hit(float x, float y, boolean touchable) {
        Element hit = super.hit(x, y, touchable);
        // When the pointer leaves the window, a child's scroll focus is dropped so scrolling goes
        // to whatever is underneath.
        if (hit == null && getScene() != null) {
            Element scroll = owner.getScrollFocus();
            if (scroll != null && scroll.isDescendantOf(this)) {
                owner.setScrollFocus(null);
            }
        }
        return hit;
    }

    @Override
    public float getMinWidth() {
        // minWidth is given unscaled and scaled here, so it follows UI scale changes.
        return Math.max(Scl.scl(minWidth), super.getMinWidth());
    }

    @Override
    public float getMinHeight() {
        return Math.max(Scl.scl(minHeight), super.getMinHeight());
    }

    @Override
    public float getPrefWidth() {
        // Preferred sizes are capped at the owner's size, so pack() never makes the window larger
        // than the scene.
        return Math.min(owner.getWidth(), Math.max(super.getPrefWidth(), getMinWidth()));
    }

    @Override
    public float getPrefHeight() {
        return Math.min(owner.getHeight(), Math.max(super.getPrefHeight(), getMinHeight()));
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setKeepWithinStage(boolean keepWithinStage) {
        this.keepWithinStage = keepWithinStage;
    }

    public boolean isShown() {
        // Still true while the hide fade runs; check isHiding for that.
        return getScene() != null;
    }

    public boolean isHiding() {
        return hiding;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void display() {
        // Shows without a fade: it cancels pending actions, restores full alpha and unminimizes.
        visible = true;
        touchable = Touchable.enabled;
        invalidateHierarchy();
        show(owner, null);
        if (minimized) toggleMinimize();
        clearActions();
        color.a = 1f;
        if (keepWithinStage) keepInStage();
        // Gives this window keyboard focus.
        owner.setKeyboardFocus(this);
    }

    @Override
    public void clear() {
        // Also drops the window from the `all` registry.
        super.clear();
        all.remove(this, true);
    }

    public Window show(Scene stage, Action action) {
        if (!all.contains(this, true)) all.add(this);
        // An already visible window is only raised and unminimized. A window still fading out goes
        // on, and its fade action is cleared, so its pending removal never runs.
        if (isShown() && !hiding) {
            activate();
            if (minimized) toggleMinimize();
            return this;
        }
        setOrigin(Align.center);
        setClip(false);
        clearActions();
        hiding = false;
        color.a = 1f;
        if (minimized) toggleMinimize();
        if (!hasPacked) {
            pack();
            hasPacked = true;
        }
        // With keepWithinStage set, the size is clipped to the stage before the window is added.
        if (keepWithinStage) setSize(Math.min(getWidth(), stage.getWidth()), Math.min(getHeight(), stage.getHeight()));
        stage.add(this);
        if (centered && !movable) setPosition(Math.round((owner.getWidth() - getWidth()) / 2), Math.round((owner.getHeight() - getHeight()) / 2));
        activate();
        if (action != null) addAction(action);
        // Iterates a copy, so a listener may add or remove listeners while running.
        shownListeners.copy().each(Runnable::run);
        if (keepWithinStage) keepInStage();
        return this;
    }

    public Window show(Scene stage) {
        // Default entrance: set alpha to 0, then fade in over 0.2 s.
        return show(stage, Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.2f, Interp.fade)));
    }

    public Window show() {
        return show(owner);
    }

    public void shown(Runnable run) {
        shownListeners.add(run);
    }

    /**
     * Hidden listeners run when hide() starts, before the fade ends and the window is removed.
     */
    public void hidden(Runnable run) {
        hiddenListeners.add(run);
    }

    public void activate() {
        // Ignored while hiding, so a fading window cannot become front again. Activating also
        // turns forwarded keyboard input back on for the scene.
        if (hiding) return;
        if (isShown()) toFront();
        WindowState state = states.get(owner);
        if (state != null) {
            state.front = this;
            state.keyboardActive = true;
        }
        frontWindow = this;
    }

    public void hide() {
        if (!isShown() || hiding) return;
        // From here the capture listener swallows input. Removal happens after the 0.2 s fade.
        hiding = true;
        dragging = false;
        owner.unfocus(this);
        clearActions();
        addAction(Actions.sequence(Actions.fadeOut(0.2f, Interp.fade), Actions.run(() -> {
            remove();
            // IDisposable windows are also unregistered and torn down through clearAll once
            // removed.
            if (this instanceof IDisposable disposable) {
                all.remove(this, true);
                disposable.clearAll();
            }
        })));
        hiddenListeners.copy().each(Runnable::run);
        WindowState state = states.get(owner);
        // The front window is recomputed at once; topWindow skips this window because `hiding` is
        // set.
        if (state != null && state.front == this) {
            state.front = topWindow(owner);
            frontWindow = state.front;
        }
    }

    public boolean focusSearch(boolean clear) {
        // Hook for the ctrl+F shortcut. Returning false leaves the key unhandled; it returns true
        // only in overriding classes.
        return false;
    }

    public void addGlobalShortcutListener(InputListener listener) {
        globalShortcuts.add(listener);
        // Registered both as a capture listener and in globalShortcuts, so it still gets keys
        // while the scene's keyboard is inactive.
        addCaptureListener(listener);
    }

    public void closeOnBack() {
        keyDown(k -> {
            // Hiding is posted, so it runs after the current key event finishes dispatching.
            if (k == KeyCode.escape || k == KeyCode.back) Core.app.post(this::hide);
        });
    }

    private static final class WindowState {
        final Scene scene;
        final InputListener shortcuts;
        final EventListener keyboardFallback;
        Window front;
        /**
         * Cleared when the empty root is clicked. Then only global shortcut listeners receive
         * forwarded keys, until a window is activated.
         */
        boolean keyboardActive = true;

        WindowState(Scene scene) {
            this.scene = scene;
            // Added as a normal root listener, so it sees only key events that reach the root
            // itself.
            keyboardFallback = event -> event instanceof InputEvent inputEvent && forwardKeyboard(inputEvent);
            shortcuts = new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    // A press on empty root background deactivates window keyboard input and drops
                    // keyboard and scroll focus held inside any window.
                    if (event.targetActor == scene.root) {
                        keyboardActive = false;
                        Element keyboard = scene.getKeyboardFocus();
                        if (keyboard != null && keyboard.isDescendantOf(Window.class::isInstance)) {
                            scene.setKeyboardFocus(null);
                        }
                        Element scroll = scene.getScrollFocus();
                        if (scroll != null && scroll.isDescendantOf(Window.class::isInstance)) {
                            scene.setScrollFocus(null);
                        }
                    }
                    return false;
                }

                @Override
                public boolean keyDown(InputEvent event, KeyCode keycode) {
                    boolean ctrl = Core.input.ctrl(), shift = Core.input.shift();
                    // Ctrl+Tab cycles windows (Shift goes backward), Shift+F4 closes the front
                    // window, and Ctrl+F asks the front window to focus its search. Tab and F4
                    // return true even when no window was affected.
                    if (keycode == KeyCode.tab && ctrl) {
                        if (switchWindow(scene, shift)) event.stop();
                        return true;
                    }
                    if (keycode == KeyCode.f4 && shift) {
                        if (closeFront(scene)) event.stop();
                        return true;
                    }
                    if (keycode == KeyCode.f && ctrl) {
                        Window current = front(scene);
                        if (current != null && current.focusSearch(shift)) {
                            current.activate();
                            event.stop();
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        private boolean forwardKeyboard(InputEvent event) {
            // Only events aimed at the root itself are forwarded, so keys already going to a
            // focused element are left alone.
            if (event.targetActor != scene.root) return false;
            switch (event.type) {
                case keyDown, keyUp, keyTyped -> {
                    Window current = front(scene);
                    if (current == null || current.minimized || !current.visible) return false;
                    InputEvent forwarded = new InputEvent();
                    forwarded.type = event.type;
                    forwarded.keyCode = event.keyCode;
                    forwarded.character = event.character;
                    forwarded.targetActor = current;
                    // When active, the copy goes through the window's full capture and then bubble
                    // phases. Otherwise only global shortcut listeners see it, in capture mode.
                    if (keyboardActive) {
                        current.notify(forwarded, true);
                        if (!forwarded.stopped) current.notify(forwarded, false);
                    } else {
                        forwarded.listenerActor = current;
                        forwarded.capture = true;
                        for (InputListener listener : current.globalShortcuts) {
                            if (listener.handle(forwarded)) forwarded.handle();
                        }
                    }
                    // Cancel and stop on the copy are carried back to the original event.
                    if (forwarded.cancelled) event.cancel();
                    else if (forwarded.stopped) event.stop();
                    return forwarded.handled;
                }
                default -> {
                    return false;
                }
            }
        }
    }

    public interface IDisposable {
        /**
         * Tears down a group: the group itself, what group.forEach yields, and for a Window its
         * three tables, which may be detached while minimized.
         */
        default void clearAll() {
            if (this instanceof Group group) {
                Seq<Element> elements = new Seq<>();
                elements.add(group);
                group.forEach(elements::add);
                if (group instanceof Window window) {
                    for (Table table : Seq.with(window.cont, window.buttons, window.titleTable)) {
                        if (elements.contains(table, true)) continue;
                        elements.add(table);
                        table.forEach(elements::add);
                    }
                    window.globalShortcuts.clear();
                    window.shownListeners.clear();
                    window.hiddenListeners.clear();
                }
                for (Element element : elements) {
                    // Each element loses its update callback, visibility and touchability
                    // providers and user object, is cleared, and is reset if poolable.
                    element.update(null);
                    element.visibility = null;
                    element.touchablility = null;
                    element.userObject = null;
                    element.clear();
                    if (element instanceof Pool.Poolable poolable) poolable.reset();
                }
            }
        }
    }
}
