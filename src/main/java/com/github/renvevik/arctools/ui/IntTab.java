/*
 * Builds a tabbed panel: a scrollable bar of tab buttons, above or beside a scroll pane that shows
 * one content table at a time. The constructors only validate and store the arrays. build()
 * creates the widgets once, and selectTab swaps which content table sits in the pane, fading
 * between them when asked. Every instance is kept in a weak static set so that
 * refreshDetachedPages can rescale the content tables that are not attached. The public layout
 * fields are read by build(), so they must be set before its first call.
 */
package com.github.renvevik.arctools.ui;

import arc.graphics.Color;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.actions.Actions;
import arc.scene.style.Drawable;
import arc.scene.style.TextureRegionDrawable;
import arc.scene.ui.Button;
import arc.scene.ui.Image;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Scl;
import arc.scene.ui.layout.Table;
import arc.util.Align;

import com.github.renvevik.arc.ui.ArcStyles;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IntTab {
    /**
     * Weak keys let an IntTab be garbage collected without unregistering. The set is only read by
     * refreshDetachedPages.
     */
    private static final Set<IntTab> instances = Collections.newSetFromMap(new WeakHashMap<>());

    public float titleWidth;
    public float eachWidth;
    /**
     * Tab buttons wrap to a new row after every cols buttons. The default Integer.MAX_VALUE keeps
     * them on one row, and zero would make build() throw on the modulo.
     */
    public int cols;
    public boolean verticalLayout;

    private final String[] tabNames;
    private final Color[] tabColors;
    private final Table[] tabContents;
    private Drawable[] tabIcons;
    private final Map<String, Label> labels = new LinkedHashMap<>();

    private Table mainContainer;
    private Table tabsBar;
    private ScrollPane contentPane;

    /**
     * Stays -1 until build() selects the first tab. During an animated switch it still holds the
     * old index until the fade-out ends.
     */
    private int selectedIndex = -1;
    private boolean transitioning;
    /**
     * Scale recorded at construction or at the last refresh. Detached pages are multiplied by its
     * ratio to the current scale, e.g. going from 1.0 to 1.5 gives factor 1.5.
     */
    private float uiScale;

    public IntTab(float titleWidth, String[] tabNames, Color[] tabColors, Table[] tabContents) {
        this(titleWidth, tabNames, tabColors, tabContents, Integer.MAX_VALUE, false);
    }

    public IntTab(float titleWidth, String[] tabNames, Color color, Table[] tabContents) {
        this(titleWidth, tabNames, fill(tabNames.length, color), tabContents, Integer.MAX_VALUE, false);
    }

    public IntTab(float titleWidth, String[] tabNames, Color[] tabColors, Table[] tabContents, int cols, boolean verticalLayout) {
        // Rejects empty input and mismatched lengths, since build() and selectTab index all three
        // arrays with the same tab index.
        if (tabNames.length == 0 || tabNames.length != tabColors.length || tabNames.length != tabContents.length) {
            throw new IllegalArgumentException("Tab names, colors, and tables must have the same non-zero size");
        }
        this.titleWidth = titleWidth;
        this.tabNames = tabNames;
        this.tabColors = tabColors;
        this.tabContents = tabContents;
        this.cols = cols;
        this.verticalLayout = verticalLayout;
        uiScale = Scl.scl();
        instances.add(this);
    }

    // Pages that are not currently shown miss scale changes, so rescale them by the scale ratio.
    public static void refreshDetachedPages() {
        float currentScale = Scl.scl();
        for (IntTab tab : instances) {
            float factor = currentScale / tab.uiScale;
            tab.uiScale = currentScale;
            for (Table table : tab.tabContents) {
                if (table.parent == null) refreshDetached(table, factor);
            }
        }
    }

    private static void refreshDetached(Element element, float factor) {
        // Recurses through every descendant, rescaling tables, invalidating layout and refreshing
        // the font metrics of text fields.
        if (element instanceof Table table) table.rescale(factor);
        element.invalidate();
        if (element instanceof TextField field) field.refreshFontMetrics();
        if (element instanceof Group group) for (Element child : group.getChildren()) refreshDetached(child, factor);
    }

    public void setIcons(Drawable... icons) {
        // Icons are only read by build(), so calling this after build has no visible effect.
        if (icons.length != tabNames.length) throw new IllegalArgumentException("Icon count must match tab count");
        tabIcons = icons;
    }

    public Table build() {
        // Later calls return the same container, so the widgets and the labels map are built only
        // once.
        if (mainContainer != null) return mainContainer;

        TextureRegionDrawable white = (TextureRegionDrawable) ArcStyles.white;
        Drawable normal = white.tint(Color.clear);
        Drawable hover = white.tint(Color.valueOf("454545"));
        // Zero minimum sizes keep the tinted backgrounds from imposing a minimum size on the tab
        // buttons.
        normal.setMinWidth(0);
        normal.setMinHeight(0);
        hover.setMinWidth(0);
        hover.setMinHeight(0);

        mainContainer = new Table();
        mainContainer.name = "IntTab-MainContainer";
        tabsBar = new Table();
        tabsBar.name = "IntTab-TabsBar";
        contentPane = new ScrollPane(null, ArcStyles.scrollPane);
        contentPane.setFadeScrollBars(false);
        contentPane.setOverscroll(false, false);

        ScrollPane titlePane = new ScrollPane(tabsBar, ArcStyles.scrollPane);
        // Only the bar's own axis scrolls: vertical layout disables horizontal scrolling, and
        // horizontal layout disables vertical scrolling.
        titlePane.setScrollingDisabled(verticalLayout, !verticalLayout);
        titlePane.setFadeScrollBars(false);
        titlePane.setOverscroll(false, false);

        if (verticalLayout) {
            mainContainer.add(titlePane).growY().minWidth(0).minHeight(0);
            mainContainer.add(contentPane).grow().minWidth(0).minHeight(0);
        } else {
            mainContainer.add(titlePane).height(42).growX().minWidth(0).row();
            mainContainer.add(contentPane).grow().minWidth(0).minHeight(0);
        }

        for (int i = 0; i < tabNames.length; i++) {
            int tabIndex = i;
            Button.ButtonStyle buttonStyle = new Button.ButtonStyle(ArcStyles.button);
            buttonStyle.up = normal;
            buttonStyle.over = hover;
            buttonStyle.down = hover;

            Button tabButton = new Button(buttonStyle);
            Table content = new Table();
            if (tabIcons != null) content.add(new Image(tabIcons[i])).size(28).padRight(4);
            Label label = new Label(tabNames[i]);
            label.setWrap(false);
            label.setAlignment(Align.center);
            // Labels are keyed by tab name, so with duplicate names only the last label stays in
            // the map.
            labels.put(tabNames[i], label);
            content.add(label).growX().minWidth(0).minHeight(28).center();
            tabButton.add(content).growX().pad(4);
            tabButton.row();
            Image indicator = tabButton.image(ArcStyles.white).growX().height(3).get();

            // Runs each frame, coloring the bar with the tab's color while it is selected and gray
            // otherwise.
            tabButton.update(() -> indicator.setColor(selectedIndex == tabIndex ? tabColors[tabIndex] : Color.gray));

            tabButton.clicked(() -> selectTab(tabIndex, true));
            Cell<Button> tabCell = tabsBar.add(tabButton).height(42);
            // A positive eachWidth pins every tab to that width; otherwise the tabs share the row
            // width.
            if (eachWidth > 0) tabCell.width(eachWidth).minWidth(eachWidth).maxWidth(eachWidth);
            else tabCell.growX();
            // With cols 3, a row break follows the 3rd, 6th and 9th tabs (i = 2, 5, 8).
            if ((i+1) % cols == 0) tabsBar.row();
        }

        // Shows the first tab without animation, since selectedIndex is still -1.
        selectTab(0, false);
        return mainContainer;
    }

    public void selectTab(int index, boolean animated) {
        // Ignores out-of-range indices, reselecting the current tab, and clicks that arrive during
        // a fade.
        if (index < 0 || index >= tabContents.length || selectedIndex == index || transitioning) return;

        Table next = tabContents[index];
        if (selectedIndex >= 0 && animated) {
            transitioning = true;
            Table current = tabContents[selectedIndex];
            // Fades out the old page, then swaps in the new one and fades it in. The transitioning
            // flag is cleared only when the fade-in finishes.
            current.actions(Actions.sequence(Actions.fadeOut(0.16f), Actions.run(() -> {
                // The old table is reused later, so its alpha is restored once it is off screen.
                current.color.a = 1;
                contentPane.setWidget(next);
                next.color.a = 0;
                next.actions(Actions.sequence(Actions.fadeIn(0.16f), Actions.run(() -> transitioning = false)));
                selectedIndex = index;
            })));
        } else {
            contentPane.setWidget(next);
            selectedIndex = index;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ScrollPane getContentPane() {
        return contentPane;
    }

    public Table getMainContainer() {
        return mainContainer;
    }

    public Table getTabsBar() {
        return tabsBar;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Label> getLabels() {
        return labels;
    }

    private static Color[] fill(int length, Color color) {
        Color[] colors = new Color[length];
        Arrays.fill(colors, color);
        return colors;
    }
}
