// Stand-in for the maker's runtime library (com.github.renvevik.arc, not served): entry point to the shared script environment.
package com.github.renvevik.arc;

import com.github.renvevik.arc.script.ScriptEnvironment;

public final class ArcLib {
    private static final ScriptEnvironment scripts = new ScriptEnvironment();

    private ArcLib() {
    }

    public static ScriptEnvironment scripts() {
        return scripts;
    }
}
