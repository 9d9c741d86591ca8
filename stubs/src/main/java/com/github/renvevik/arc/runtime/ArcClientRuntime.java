// Stand-in for the maker's runtime library (com.github.renvevik.arc, not served): access to the running client's scene.
package com.github.renvevik.arc.runtime;

import arc.Core;
import arc.scene.Scene;

public final class ArcClientRuntime {
    private ArcClientRuntime() {
    }

    /** The scene the host set up, or null before that. */
    public static Scene scene() {
        return Core.scene;
    }
}
