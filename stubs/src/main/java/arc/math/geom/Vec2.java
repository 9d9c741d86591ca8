// Stand-in for Anuke's Arc UI framework (not served by Maven Central): 2D vector, written from how ArcTools calls it.
package arc.math.geom;

public class Vec2 {
    public float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

}
