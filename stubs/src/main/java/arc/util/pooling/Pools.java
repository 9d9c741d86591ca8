// Stand-in for Anuke's Arc UI framework (not served by Maven Central): pools by class, written from how ArcTools calls it.
package arc.util.pooling;

import arc.func.Prov;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public final class Pools {
    private static final HashMap<Class<?>, Pool<?>> pools = new HashMap<>();

    public static <T> Pool<T> get(Class<T> type, Prov<T> maker) {
        return (Pool<T>)pools.computeIfAbsent(type, t -> new Pool<>(maker));
    }

    public static <T> T obtain(Class<T> type, Prov<T> maker) {
        return get(type, maker).obtain();
    }

    public static <T> void free(T object) {
        Pool<T> pool = (Pool<T>)pools.get(object.getClass());
        if (pool != null) pool.free(object);
    }
}
