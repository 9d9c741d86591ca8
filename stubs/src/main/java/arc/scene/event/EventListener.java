// Stand-in for Anuke's Arc UI framework (not served by Maven Central): event listener, written from how ArcTools calls it.
package arc.scene.event;

public interface EventListener {
    /** Returns true when the event was handled. */
    boolean handle(SceneEvent event);
}
