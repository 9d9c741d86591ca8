// Stand-in for Anuke's Arc UI framework (not served by Maven Central): axis-aligned rectangle, written from how ArcTools calls it.
package arc.math.geom;

public class Rect {
    public float x, y, width, height;

    public boolean overlaps(float x, float y, float width, float height) {
        return this.x < x + width && this.x + this.width > x && this.y < y + height && this.y + this.height > y;
    }
}
