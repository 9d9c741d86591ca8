// Stand-in for Anuke's Arc UI framework (not served by Maven Central): shared scratch objects, written from how ArcTools calls it.
package arc.util;

import arc.graphics.Color;

public final class Tmp {
    public static final Color c1 = new Color();
}
