// Stand-in for Anuke's Arc UI framework (not served by Maven Central): 3x3 affine matrix, written from how ArcTools calls it.
package arc.math;

public class Mat {
    /** Column-major: val[0], val[1] first column, val[6], val[7] translation. */
    public final float[] val = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public Mat set(Mat other) {
        System.arraycopy(other.val, 0, val, 0, 9);
        return this;
    }
}
