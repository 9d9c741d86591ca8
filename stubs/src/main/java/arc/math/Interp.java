// Stand-in for Anuke's Arc UI framework (not served by Maven Central): easing functions, written from how ArcTools calls it.
package arc.math;

public interface Interp {
    Interp linear = a -> a;
    /** Smootherstep: 6a^5 - 15a^4 + 10a^3. */
    Interp fade = a -> a * a * a * (a * (a * 6 - 15) + 10);

    float apply(float a);
}
