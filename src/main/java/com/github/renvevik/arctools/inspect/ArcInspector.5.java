package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.Mathf;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.event.InputEvent;
import arc.scene.event.InputListener;
import arc.scene.event.Touchable;
import arc.scene.style.Drawable;
import arc.scene.ui.Image;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.ObjectSet;
import arc.struct.Seq;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.PreviewUtils;
import com.github.renvevik.arctools.ui.Window;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ArcInspector {
    /**
     * Copied so the shared light gray is not changed by setting the alpha.
     */
    private static final Color underlineColor = Color.lightGray.cpy().a(0.5f);
    private static final Vec2 tmp1 = new Vec2();

    private final Scene scene;
    private final InspectorReflection reflection = new InspectorReflection();
    private InspectorWindow frontWindow;
    private InspectorWindow focusedWindow;

    private boolean autoScrollToSearch = Core.settings.getBool("arcui.inspect.autoScrollToSearch", false);
    private int maxDepthForAutoExpand = Core.settings.getInt("arcui.inspect.maxDepthForAutoExpand", 5);

    private Element focused;
    private Element pinned;

    private class InspectorWindow extends DisposableInspectorDialog {
        private final ObjectSet<Element> expanded = new ObjectSet<>();
        private final ObjectSet<Element> collapsed = new ObjectSet<>();
        private final ObjectMap<Element, ElementWrap> wraps = new ObjectMap<>();

        private Element rootElement, fixedFocus;
        private final Table tree = new Table();
        private final TextField search = new TextField("");
        private Pattern pattern;
        private boolean drawCell;
        private ScrollPane pane;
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

        @Override
        public void clearAll() {
            if (frontWindow == this) frontWindow = null;
            // The highlight belongs to the window that last set it, so only that window clears it
            // when closing.
            if (focusedWindow == this) {
                pinned = null;
                clearFocus(focused);
            }
            super.clearAll();
        }

        void showWindow() {
            show(scene);
            float maxWidth = Math.max(0, scene.getWidth() - 20);
            float maxHeight = Math.max(0, scene.getHeight() - 20);
            // Width is at least the scaled 520 or the preferred width, height is the scaled 420.
            // Both are capped at the scene size less 20, e.g. an 800-wide scene allows at most
            // 780.
            setSize(Math.min(Math.max(Scl.scl(520), getPrefWidth()), maxWidth), Math.min(Scl.scl(420), maxHeight));
            // Placed near the top-left corner, and never below y = 10 when the window is taller
            // than the scene.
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
            search.changed(this::rebuild);

            cont.table(t -> {
                t.left();
                t.button("Parent", Icons.up, ArcStyles.textButton, 24, () -> {
                    if (rootElement.parent == null) return;
                    // Moving up to the scene root shows the whole interface, so it is confirmed
                    // first.
                    if (rootElement.parent == scene.root) {
                        confirmRootParent(() -> setRootElement(rootElement.parent));
                    } else {
                        setRootElement(rootElement.parent);
                    }
                }).disabled(b -> rootElement.parent == null).with(b -> b.getLabel().setFontScale(0.9f)).size(130, 35).padLeft(3);
                t.button(Icons.copy, ArcStyles.toolImageButton, () -> {
                    InspectorWindow copy = new InspectorWindow(rootElement);
                    copy.search.setText(search.getText());
                    // Rebuilt here so the copy's tree reflects the copied search text.
                    copy.rebuild();
                    copy.drawCell = this.drawCell;
                    copy.showWindow();
                    // Sized after showWindow, which applies its own size.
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
                // Enter steps to the next match and Shift+Enter to the previous, only while
                // auto-scroll is on.
                if (key == KeyCode.enter && autoScrollToSearch) nextSearch(Core.input.shift());
            });
            search.addListener(new InputListener() {
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    focusedWindow = InspectorWindow.this;
                }
            });
            rebuild();
        }

        @Override
        public boolean focusSearch(boolean clear) {
            if (clear) search.setText("");
            focusedWindow = this;
            search.requestKeyboard();
            // Puts the cursor at the end of any existing text.
            search.setCursorPosition(Integer.MAX_VALUE);
            return true;
        }

        private boolean nextSearch(boolean previous) {
            if (pattern == null) return false;
            // Read before collecting: the first step selects the first match, or the last if
            // stepping back. Later steps wrap around, e.g. three results, index 0, previous gives
            // mod(-1, 3) = 2.
            boolean alreadySelected = !searchResults.isEmpty();
            collectSearchResults();
            // With a pattern but no matches the key still counts as handled.
            if (searchResults.isEmpty()) return true;
            searchIndex = alreadySelected
                    ? Mathf.mod(searchIndex + (previous ? -1 : 1), searchResults.size)
                    : previous ? searchResults.size - 1 : 0;
            pendingSearch = true;
            return true;
        }

        private void collectSearchResults() {
            searchResults.clear();
            tree.forEach(row -> {
                // Rows are recognised by the element stored in userObject by elementLine. The row
                // is collected, not the element, because scrolling needs the row's position in the
                // tree.
                if (row.userObject instanceof Element e && matches(e)) searchResults.add(row);
            });
        }

        private void setRootElement(Element rootElement) {
            if (rootElement == null) return;
            this.rootElement = rootElement;
            // Cached wraps are tied to depths from the old root, so all are dropped.
            wraps.clear();
            fixedFocus = null;
            title.setText(ArcInspector.this.name(rootElement));
            rebuild();
        }

        private void rebuild() {
            // Clears the old results and rewinds the index so the next step starts from the first
            // match. An auto-scroll is queued only when auto-scroll is on and the text is not
            // empty.
            String text = search.getText();
            pattern = text == null || text.isEmpty() ? null : compile(text);
            searchResults.clear();
            searchIndex = 0;
            pendingSearch = autoScrollToSearch && pattern != null;
            tree.clearChildren();
            tree.left().top().defaults().left().top().growX();
            buildWrap(tree, rootElement, 1);
        }

        private Pattern compile(String text) {
            try {
                return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ignored) {
                return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
            }
        }

        private boolean matches(Element element) {
            // With no pattern every element matches. Otherwise either the name or the path may
            // contain a match.
            return pattern == null || pattern.matcher(ArcInspector.this.name(element)).find() || pattern.matcher(path(element)).find();
        }

        private void buildWrap(Table parent, Element element, int depth) {
            // The inspector's own elements are hidden, unless one was opened as the root.
            if (element == null || element != rootElement && isInspectorElement(element)) return;
            ElementWrap wrap = wraps.get(element);
            // A wrap is reused only at the same depth, which keeps its fold state and snapshot. A
            // different depth changes auto-expansion, so it gets a new wrap.
            if (wrap == null || wrap.depth != depth) {
                wrap = new ElementWrap(element, depth);
                wraps.put(element, wrap);
            }
            parent.add(wrap).growX().left().row();
        }

        private void forgetWrap(Element element) {
            wraps.remove(element);
            if (element instanceof Group group) {
                for (Element c : group.getChildren()) forgetWrap(c);
            }
        }

        private boolean isOpen(Element element, int depth) {
            // An explicit collapse beats an explicit expand, and both beat the automatic rule.
            return element instanceof Group group && hasTreeChildren(group)
                    && !collapsed.contains(element)
                    && (expanded.contains(element) || autoOpen(group, depth));
        }

        private boolean autoOpen(Group group, int depth) {
            // Past the depth limit a group opens only when asked. Within it, a group opens if it
            // has under 20 tree children, is its parent's only tree child, or is the root.
            if (depth > maxDepthForAutoExpand) return false;
            int childCount = treeChildCount(group);
            boolean onlyChild = group.parent != null && treeChildCount(group.parent) == 1;
            return childCount < 20 || onlyChild || group == rootElement;
        }

        private boolean hasTreeChildren(Group group) {
            return treeChildCount(group) > 0;
        }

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

        private Table elementLine(Element element) {
            Table row = new Table();
            row.left().defaults().left().padRight(4);
            row.touchable = Touchable.enabled;
            row.userObject = element;
            row.background(rowBackground(false));
            // The row is highlighted while hovered or pinned with the F key.
            row.update(() -> row.background(rowBackground(focused == element || fixedFocus == element)));

            Label nameLabel = new Label(ArcInspector.this.name(element));
            nameLabel.setEllipsis(true);
            nameLabel.update(() -> nameLabel.setColor(pattern != null && matches(element) ? ArcStyles.accent : Color.white));
            row.add(nameLabel).growX().left().minWidth(0);
            row.add(ArcInspector.this.positionText(element)).color(Color.lightGray).fontScale(0.7f).padLeft(4).padRight(4);
            if (element instanceof Image image) {
                ((ImageButton) PreviewUtils.addPreviewButton(row, preview -> {
                    Drawable drawable = image.getDrawable();
                    if (drawable != null) {
                        preview.image(drawable).size(100).row();
                        preview.add(drawable.getClass().getSimpleName()).pad(4);
                    }
                }).get()).clicked(() -> ArcInspector.this.pickDrawable(image.getDrawable(), image::setDrawable));
            }
            row.addListener(new InputListener() {
                public void enter(InputEvent event, float x, float y, int pointer, Element fromActor) {
                    // Keyboard focus follows the hovered row so the shortcuts below reach it, but
                    // a focused text field keeps its input.
                    if (!scene.hasField()) row.requestKeyboard();
                    setFocus(element, InspectorWindow.this);
                }

                public void exit(InputEvent event, float x, float y, int pointer, Element toActor) {
                    // Moving onto a child of the row is not leaving it.
                    if (toActor != null && toActor.isDescendantOf(row)) return;
                    clearFocus(element);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, KeyCode button) {
                    if (button == KeyCode.mouseRight) {
                        new InspectorMenu(element).showAt(Core.input.mouseX(), Core.input.mouseY());
                        // Right-click opens the menu and stops the event. Other buttons return
                        // false so the click listener still runs.
                        event.stop();
                        return true;
                    }
                    setFocus(element, InspectorWindow.this);
                    return false;
                }

                public boolean keyDown(InputEvent event, KeyCode keycode) {
                    if (keycode == KeyCode.f) {
                        // F toggles this element as the window's fixed focus.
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
                        // Left and right record an explicit state, which outlasts rebuilds and
                        // beats auto-expansion.
                        collapsed.add(element);
                        expanded.remove(element);
                        rebuild();
                        return true;
                    }
                    if (keycode == KeyCode.right && element instanceof Group) {
                        collapsed.remove(element);
                        expanded.add(element);
                        rebuild();
                        return true;
                    }
                    return false;
                }
            });
            // A second tap within 0.35 seconds copies a stored reference to the element.
            row.clicked(b -> b.setTapCountInterval(0.35f), b -> {
                row.requestKeyboard();
                if (b.getTapCount() == 2) ArcInspector.this.copy(reflection.store("Element", element));
            });
            return row;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (!pendingSearch) return;
            collectSearchResults();
            if (searchResults.isEmpty()) {
                pendingSearch = false;
                return;
            }
            // Layout is validated from the window down to each row first, so the row's coordinates
            // below are current and not those of an earlier layout.
            validate();
            pane.validate();
            tree.validate();
            tree.forEach(Element::validate);
            // The index is clamped because the tree may have fewer matches than when the index was
            // chosen.
            Element target = searchResults.get(Math.min(searchIndex, searchResults.size - 1));
            // A target not yet in this scene leaves the scroll pending, so it is retried on the
            // next frame.
            if (target.getScene() != scene) return;
            target.localToAscendantCoordinates(tree, tmp1.set(target.getWidth() / 2, target.getHeight() / 2));
            pane.scrollTo(0, tmp1.y, target.getWidth(), target.getHeight(), false, true);
            pane.updateVisualScroll();
            pendingSearch = false;
        }

        @Override
        public Element hit(float x, float y, boolean touchable) {
            Element hit = super.hit(x, y, touchable);
            // Any hit inside this window makes it the front window.
            if (hit != null && hit.isDescendantOf(this)) frontWindow = this;
            return hit;
        }

        private class ElementWrap extends Table {
            private final Element element;
            private final int depth;
            private final Table children = new Table();
            private InspectorFoldedImageButton fold;
            private Group group;
            private final Seq<Element> snapshot = new Seq<>();

            ElementWrap(Element e, int depth) {
                element = e;
                this.depth = depth;
                left().defaults().left();
                touchable = Touchable.enabled;
                if (e instanceof Group g) buildGroup(g);
                else {
                    add(elementLine(e)).growX().left();
                    // Leaf rows have no fold button, but the underline still spans two columns.
                    underline(this, 2);
                }
            }

            private void buildGroup(Group group) {
                this.group = group;
                fold = new InspectorFoldedImageButton(true);
                fold.setDisabled(() -> !hasTreeChildren(group));
                add(fold).size(32);

                add(elementLine(element)).growX().left();
                underline(this, 2);

                Image guide = new Image(ArcStyles.white);
                guide.update(() -> guide.setColor(focused == element || fixedFocus == element ? ArcStyles.accent : Color.darkGray));
                add(guide).width(2).growY().left();

                children.left().defaults().left().growX();
                boolean open = isOpen(element, depth);
                // The fold button takes the initial open state before the children are built, so
                // its checked state matches what is shown.
                fold.fireCheck(open);
                if (open) rebuildChildren();
                Cell<?> childCell = add(children).growX().left();
                row();

                fold.setContainer(childCell);
                // Opening or closing by the fold button is remembered like the arrow keys.
                fold.rebuild = () -> {
                    setOpenState(true);
                    rebuildChildren();
                };
                fold._clear = () -> setOpenState(false);
            }

            private void setOpenState(boolean open) {
                if (open) {
                    collapsed.remove(element);
                    expanded.add(element);
                } else {
                    collapsed.add(element);
                    expanded.remove(element);
                }
            }

            private void rebuildChildren() {
                children.clearChildren();
                children.left().defaults().left().growX();
                if (group != null) {
                    for (Element previous : snapshot) {
                        // Wraps of children no longer attached to any parent are dropped with
                        // their subtrees. Children that were moved keep their wraps.
                        if (previous.parent == null) forgetWrap(previous);
                    }
                    snapshot.clear();
                    for (Element child : group.getChildren()) {
                        if (isInspectorElement(child)) continue;
                        // The snapshot holds the tree children in order, for act to compare
                        // against.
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
                // Closed groups are not watched, since they have no children shown.
                if (group == null || !fold.isChecked()) return;
                Seq<Element> current = group.getChildren();
                int treeIndex = 0;
                boolean changed = false;
                for (Element child : current) {
                    if (isInspectorElement(child)) continue;
                    // Any extra, missing or reordered child counts as a change. E.g. snapshot [a,
                    // b] and children [a, b, c] fail at c. Children [a] leave treeIndex at 1, not
                    // 2.
                    if (treeIndex >= snapshot.size || child != snapshot.get(treeIndex++)) {
                        changed = true;
                        break;
                    }
                }
                if (!changed) changed = treeIndex != snapshot.size;
                if (changed) rebuildChildren();
            }
        }
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }
}
