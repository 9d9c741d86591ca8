// Stand-in for Anuke's Arc UI framework (not served by Maven Central): growable short array, written from how ArcTools calls it.
package arc.struct;

import java.util.Arrays;

public class ShortSeq {
    private short[] items = new short[16];
    private int size;

    public void add(int value) {
        if (size == items.length) items = Arrays.copyOf(items, size * 2);
        items[size++] = (short)value;
    }

    public short[] toArray() {
        return Arrays.copyOf(items, size);
    }
}
