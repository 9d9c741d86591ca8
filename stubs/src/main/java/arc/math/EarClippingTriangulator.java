// Stand-in for Anuke's Arc UI framework (not served by Maven Central): polygon triangulation by ear clipping, written from how ArcTools calls it.
package arc.math;

import arc.math.geom.Geometry;
import arc.struct.ShortSeq;

public class EarClippingTriangulator {
    /**
     * Triangulates a simple polygon given as x,y pairs. Returns vertex indices, three per
     * triangle, each triangle counter-clockwise.
     */
    public ShortSeq computeTriangles(float[] v) {
        int n = v.length / 2;
        int[] left = new int[n];
        boolean ccw = Geometry.signedArea2(v) >= 0;
        for (int i = 0; i < n; i++) left[i] = ccw ? i : n - 1 - i;
        ShortSeq out = new ShortSeq();
        int count = n;
        while (count > 3) {
            int ear = -1;
            for (int i = 0; i < count && ear < 0; i++) {
                if (isEar(v, left, count, i)) ear = i;
            }
            // Degenerate input (collinear or self-touching): clip any vertex so the loop ends.
            if (ear < 0) ear = 0;
            out.add(left[(ear + count - 1) % count]);
            out.add(left[ear]);
            out.add(left[(ear + 1) % count]);
            System.arraycopy(left, ear + 1, left, ear, count - ear - 1);
            count--;
        }
        if (count == 3) {
            out.add(left[0]);
            out.add(left[1]);
            out.add(left[2]);
        }
        return out;
    }

    private static boolean isEar(float[] v, int[] left, int count, int i) {
        int a = left[(i + count - 1) % count], b = left[i], c = left[(i + 1) % count];
        float ax = v[a * 2], ay = v[a * 2 + 1], bx = v[b * 2], by = v[b * 2 + 1], cx = v[c * 2], cy = v[c * 2 + 1];
        if (cross(ax, ay, bx, by, cx, cy) <= 0) return false;
        for (int j = 0; j < count; j++) {
            int p = left[j];
            if (p == a || p == b || p == c) continue;
            float px = v[p * 2], py = v[p * 2 + 1];
            if (cross(ax, ay, bx, by, px, py) >= 0 && cross(bx, by, cx, cy, px, py) >= 0 && cross(cx, cy, ax, ay, px, py) >= 0) return false;
        }
        return true;
    }

    /** Positive when a, b, c turn left. */
    private static float cross(float ax, float ay, float bx, float by, float cx, float cy) {
        return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
    }
}
