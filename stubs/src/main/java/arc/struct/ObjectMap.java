// Stand-in for Anuke's Arc UI framework (not served by Maven Central): hash map iterated as entries, written from how ArcTools calls it.
package arc.struct;

import java.util.*;

public class ObjectMap<K, V> implements Iterable<ObjectMap.Entry<K, V>> {
    /**
     * Backed by a LinkedHashMap, so iteration follows insertion order, unlike Arc's ObjectMap,
     * whose iteration order is unspecified.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    @Override
    public Entries<K, V> iterator() {
        return new Entries<>(map.entrySet().iterator());
    }

    public static class Entry<K, V> {
        public K key;
        public V value;
    }

    public static class Entries<K, V> implements Iterator<Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> source;

        Entries(Iterator<Map.Entry<K, V>> source) {
            this.source = source;
        }

        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        @Override
        public Entry<K, V> next() {
            Map.Entry<K, V> next = source.next();
            Entry<K, V> entry = new Entry<>();
            entry.key = next.getKey();
            entry.value = next.getValue();
            return entry;
        }
    }
}
