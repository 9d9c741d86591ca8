// Stand-in for the NeoForge loader API (not served by Maven Central): client setup event posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new CopyOnWriteArrayList<>();

    /** Queues work that the loader runs after the event has been posted. */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public List<Runnable> work() {
        return work;
    }
}
