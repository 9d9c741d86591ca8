// Stand-in for Anuke's Arc UI framework (not served by Maven Central): object pool, written from how ArcTools calls it.
package arc.util.pooling;

import arc.func.Prov;
import arc.struct.Seq;

public class Pool<T> {
    private final Prov<T> maker;
    private final Seq<T> free = new Seq<>();

    public Pool(Prov<T> maker) {
        this.maker = maker;
    }

    public T obtain() {
        return free.isEmpty() ? maker.get() : free.pop();
    }

    public void free(T object) {
        if (object instanceof Poolable p) p.reset();
        free.add(object);
    }

    public interface Poolable {
        void reset();
    }
}
