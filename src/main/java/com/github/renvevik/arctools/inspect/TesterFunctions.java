package com.github.renvevik.arctools.inspect;

import arc.files.Fi;
import arc.func.Cons;
import arc.func.Prov;
import arc.scene.Element;

/**
 * Helpers that tester scripts reach as $ and IntFunc. Each one hands on to the inspector or the
 * script scope that created it.
 */
public final class TesterFunctions {
    private final ArcInspector inspector;
    private final InspectorScripts scripts;
    private final Fi directory;

    TesterFunctions(ArcInspector inspector, InspectorScripts scripts, Fi directory) {
        this.inspector = inspector;
        this.scripts = scripts;
        this.directory = directory;
    }

    /**
     * A generator over start until end, exclusive, by step: range(0, 5, 2) yields 0, 2, 4.
     */
    public Object range(int start, int end, int step) {
        return scripts.range(start, end, step);
    }

    public Object array(Iterable<?> values) {
        return scripts.array(values);
    }

    public Object asJs(Object value) {
        return scripts.asJs(value);
    }

    public void watch(String name, Prov<Object> getter) {
        inspector.watchScript(name, getter);
    }

    /**
     * Runs on every draw pass of the inspector layer until the inspector is disposed.
     */
    public void draw(Runnable run) {
        inspector.applyDraw(run);
    }

    public void pick(Class<? extends Element> type, Cons<Element> result) {
        inspector.pick(type, result);
    }

    public void inspect(Element element) {
        inspector.inspect(element);
    }

    public void show(Element element) {
        inspector.showScriptDialog(element);
    }

    /**
     * A file in the tester's own directory.
     */
    public Fi file(String name) {
        return directory.child(name);
    }
}
