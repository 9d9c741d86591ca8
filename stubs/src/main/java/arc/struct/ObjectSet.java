// Stand-in for Anuke's Arc UI framework (not served by Maven Central): hash set, written from how ArcTools calls it.
package arc.struct;

import java.util.*;

public class ObjectSet<T> implements Iterable<T> {
    private final LinkedHashSet<T> set = new LinkedHashSet<>();

    public boolean add(T value) {
        return set.add(value);
    }

    public boolean remove(T value) {
        return set.remove(value);
    }

    public boolean contains(T value) {
        return set.contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return set.iterator();
    }
}
