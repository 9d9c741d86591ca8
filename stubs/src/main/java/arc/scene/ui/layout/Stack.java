// Stand-in for Anuke's Arc UI framework (not served by Maven Central): stacked layout, written from how ArcTools calls it.
package arc.scene.ui.layout;

import arc.scene.Element;
import arc.scene.Group;

/** Children overlaid, each filling the stack; sizes are the largest of the children's. */
public class Stack extends Group {
    public Stack(Element... elements) {
        setTransform(false);
        for (Element element : elements) addChild(element);
    }

    @Override
    public float getPrefWidth() {
        float max = 0f;
        for (Element child : getChildren()) max = Math.max(max, child.getPrefWidth());
        return max;
    }

    @Override
    public float getPrefHeight() {
        float max = 0f;
        for (Element child : getChildren()) max = Math.max(max, child.getPrefHeight());
        return max;
    }

    @Override
    public float getMinWidth() {
        float max = 0f;
        for (Element child : getChildren()) max = Math.max(max, child.getMinWidth());
        return max;
    }

    @Override
    public float getMinHeight() {
        float max = 0f;
        for (Element child : getChildren()) max = Math.max(max, child.getMinHeight());
        return max;
    }

    @Override
    public void layout() {
        for (Element child : getChildren()) {
            child.setBounds(0, 0, width, height);
            child.validate();
        }
    }
}
