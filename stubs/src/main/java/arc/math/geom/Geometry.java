// Stand-in for Anuke's Arc UI framework (not served by Maven Central): polygon helpers, written from how ArcTools calls it.
package arc.math.geom;

public final class Geometry {
    /** Twice the signed area of a polygon given as x,y pairs; positive when counter-clockwise. */
    public static float signedArea2(float[] polygon) {
        float sum = 0;
        for (int i = 0; i < polygon.length; i += 2) {
            int next = (i + 2) % polygon.length;
            sum += polygon[i] * polygon[next + 1] - polygon[next] * polygon[i + 1];
        }
        return sum;
    }

    /** Reverses the vertex order in place if the polygon is clockwise. */
    public static void ensureCCW(float[] polygon) {
        if (signedArea2(polygon) >= 0) return;
        for (int i = 0, j = polygon.length - 2; i < j; i += 2, j -= 2) {
            float x = polygon[i], y = polygon[i + 1];
            polygon[i] = polygon[j];
            polygon[i + 1] = polygon[j + 1];
            polygon[j] = x;
            polygon[j + 1] = y;
        }
    }
}
