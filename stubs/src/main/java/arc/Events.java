// Stand-in for Anuke's Arc UI framework (not served by Maven Central): global event bus, written from how ArcTools calls it.
package arc;

import arc.func.Cons;

import java.util.*;

@SuppressWarnings("unchecked")
public final class Events {
    private static final Map<Object, List<Cons<?>>> listeners = new HashMap<>();

    /** Registers a listener for objects of exactly this class passed to fire. */
    public static synchronized <T> void on(Class<T> type, Cons<T> listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    public static synchronized <T> void remove(Class<T> type, Cons<T> listener) {
        List<Cons<?>> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    /** Registers a runnable for one trigger value, usually an enum constant passed to fire. */
    public static synchronized void run(Object trigger, Runnable listener) {
        listeners.computeIfAbsent(trigger, k -> new ArrayList<>()).add(e -> listener.run());
    }

    /**
     * An enum value runs the run listeners registered for that value; any object also runs the
     * on listeners of its class. Listeners may register or remove listeners while running.
     */
    public static <T> void fire(T event) {
        if (event instanceof Enum<?>) call(event, event);
        call(event.getClass(), event);
    }

    private static void call(Object key, Object event) {
        List<Cons<?>> copy;
        synchronized (Events.class) {
            List<Cons<?>> list = listeners.get(key);
            if (list == null) return;
            copy = new ArrayList<>(list);
        }
        for (Cons<?> listener : copy) ((Cons<Object>)listener).get(event);
    }
}
