/*
 * Static entry point that opens the UI list for a given scene.
 */
package com.github.renvevik.arctools;

import arc.scene.Scene;

public final class ArcStylesTool {
    private ArcStylesTool() {
    }

    public static void show(Scene scene) {
        ShowUIList.show(scene);
    }
}
