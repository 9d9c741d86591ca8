// Stand-in for Anuke's Arc UI framework (not served by Maven Central): global services, written from how ArcTools calls it.
package arc;

import arc.scene.Scene;

public final class Core {
    public static Application app;
    public static Settings settings;
    public static Input input;
    public static Graphics graphics;
    public static Scene scene;
}
