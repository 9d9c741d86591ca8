// Stand-in for Anuke's Arc UI framework (not served by Maven Central): growable ordered array, written from how ArcTools calls it.
package arc.struct;

import arc.func.*;

import java.util.*;

@SuppressWarnings("unchecked")
public class Seq<T> implements Iterable<T> {
    /**
     * Private here, while Arc's Seq exposes items as a public array that callers can read
     * directly.
     */
    private T[] items;
    public int size;

    public Seq() {
        items = (T[])new Object[16];
    }

    @SafeVarargs
    public static <T> Seq<T> with(T... array) {
        Seq<T> seq = new Seq<>();
        for (T t : array) seq.add(t);
        return seq;
    }

    public Seq<T> add(T value) {
        if (size == items.length) items = Arrays.copyOf(items, Math.max(8, size * 2));
        items[size++] = value;
        return this;
    }

    public void insert(int index, T value) {
        if (index > size) throw new IndexOutOfBoundsException("index can't be > size: " + index + " > " + size);
        add(value);
        System.arraycopy(items, index, items, index + 1, size - 1 - index);
        items[index] = value;
    }

    public T get(int index) {
        if (index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
        return items[index];
    }

    public T first() {
        if (size == 0) throw new IllegalStateException("Array is empty.");
        return items[0];
    }

    public T peek() {
        if (size == 0) throw new IllegalStateException("Array is empty.");
        return items[size - 1];
    }

    public T pop() {
        T value = peek();
        items[--size] = null;
        return value;
    }

    public int indexOf(T value, boolean identity) {
        for (int i = 0; i < size; i++) {
            if (identity ? items[i] == value : Objects.equals(items[i], value)) return i;
        }
        return -1;
    }

    public boolean contains(T value, boolean identity) {
        return indexOf(value, identity) != -1;
    }

    public T remove(int index) {
        T value = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return value;
    }

    public boolean remove(T value, boolean identity) {
        int index = indexOf(value, identity);
        if (index == -1) return false;
        remove(index);
        return true;
    }

    public void clear() {
        Arrays.fill(items, 0, size, null);
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void each(Cons<? super T> cons) {
        for (int i = 0; i < size; i++) cons.get(items[i]);
    }

    public T find(Boolf<T> pred) {
        for (int i = 0; i < size; i++) {
            if (pred.get(items[i])) return items[i];
        }
        return null;
    }

    public Seq<T> copy() {
        Seq<T> out = new Seq<>();
        out.items = Arrays.copyOf(items, Math.max(size, 1));
        out.size = size;
        return out;
    }

    public Seq<T> reverse() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            T t = items[i];
            items[i] = items[j];
            items[j] = t;
        }
        return this;
    }

    public <V> V[] toArray(Class<V> type) {
        V[] out = (V[])java.lang.reflect.Array.newInstance(type, size);
        System.arraycopy(items, 0, out, 0, size);
        return out;
    }

    @Override
    public Iterator<T> iterator() {
        // A fresh iterator on each call, with no remove, so removing through it throws
        // UnsupportedOperationException; Arc's Seq iterator supports removal during iteration.
        return new Iterator<>() {
            int index;

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public T next() {
                if (index >= size) throw new NoSuchElementException();
                return items[index++];
            }
        };
    }

    public String toString(String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < size; i++) out.append(i == 0 ? "" : separator).append(items[i]);
        return out.toString();
    }
}
