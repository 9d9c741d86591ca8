// Stand-in for Anuke's Arc UI framework (not served by Maven Central): reflection helpers, written from how ArcTools calls it.
package arc.util;

import java.lang.reflect.Field;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Reflect {
    private static final Set<Class<?>> wrappers = Set.of(Boolean.class, Byte.class, Character.class, Short.class,
        Integer.class, Long.class, Float.class, Double.class);

    /** Reads a field declared in type, private ones included; object is null for static fields. */
    public static <T> T get(Class<?> type, Object object, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T)field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isWrapper(Class<?> type) {
        return wrappers.contains(type);
    }
}
