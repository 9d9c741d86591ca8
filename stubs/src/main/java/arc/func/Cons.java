// Stand-in for Anuke's Arc UI framework (not served by Maven Central): functional interface, written from how ArcTools calls it.
package arc.func;

public interface Cons<T> {
    void get(T t);
}
