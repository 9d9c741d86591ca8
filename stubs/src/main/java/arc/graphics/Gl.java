// Stand-in for Anuke's Arc UI framework (not served by Maven Central): GL calls; nothing is rendered, so they do nothing.
package arc.graphics;

public final class Gl {
    public static void flush() {
    }
}
