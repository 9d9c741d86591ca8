// Stand-in for Anuke's Arc UI framework (not served by Maven Central): element action, written from how ArcTools calls it.
package arc.scene;

/** Runs on its target each act until act returns true. */
public abstract class Action {
    protected Element target;

    public abstract boolean act(float delta);

    public void setTarget(Element target) {
        this.target = target;
    }
}
