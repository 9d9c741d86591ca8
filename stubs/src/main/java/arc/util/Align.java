// Stand-in for Anuke's Arc UI framework (not served by Maven Central): alignment bit flags, written from how ArcTools calls it.
package arc.util;

public final class Align {
    public static final int
        center = 1,
        top = 2,
        bottom = 4,
        left = 8,
        right = 16,
        topLeft = top | left,
        topRight = top | right,
        bottomLeft = bottom | left;

    public static boolean isLeft(int align) {
        return (align & left) != 0;
    }

    public static boolean isRight(int align) {
        return (align & right) != 0;
    }

    public static boolean isTop(int align) {
        return (align & top) != 0;
    }

    public static boolean isBottom(int align) {
        return (align & bottom) != 0;
    }

    /** Names like "topLeft", "top", "left" or "center". */
    public static String toString(int align) {
        String vertical = isTop(align) ? "top" : isBottom(align) ? "bottom" : "";
        String horizontal = isLeft(align) ? "left" : isRight(align) ? "right" : "";
        if (vertical.isEmpty()) return horizontal.isEmpty() ? "center" : horizontal;
        return horizontal.isEmpty() ? vertical : vertical + Character.toUpperCase(horizontal.charAt(0)) + horizontal.substring(1);
    }
}
