// Stand-in for Anuke's Arc UI framework (not served by Maven Central): touchability, written from how ArcTools calls it.
package arc.scene.event;

public enum Touchable {
    enabled, disabled, childrenOnly
}
