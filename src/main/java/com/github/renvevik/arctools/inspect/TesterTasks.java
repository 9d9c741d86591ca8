/*
 * Runs bookmarked script files as background jobs for the inspector. Each job runs either on a
 * timer or once per queued game event. start() loads the startup scripts with an empty config,
 * plus every bookmark listed in files.execution that still exists. configure() and rename() keep
 * that execution map and the live job list in step, and tick() is what actually runs the scripts.
 * Each Job owns its compiled script, its schedule and, for event jobs, an Events listener that
 * only queues events for tick to drain. A failing job closes itself, writes the error into its
 * status and reports it through onError.
 */
package com.github.renvevik.arctools.inspect;

import arc.Events;
import arc.files.Fi;
import arc.func.Cons;
import arc.util.serialization.Jval;

import com.github.renvevik.arc.script.ScriptEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

final class TesterTasks implements AutoCloseable {
    final InspectorScripts scripts;
    final TesterFiles files;
    final List<Job> jobs = new ArrayList<>();
    /**
     * Called from Job.fail for every validation, compile or run failure; the default does nothing
     * with it.
     */
    Consumer<Throwable> onError = error -> {};
    private boolean started;

    TesterTasks(InspectorScripts scripts, TesterFiles files) {
        this.scripts = scripts;
        this.files = files;
    }

    void start() {
        // Repeated calls return here, so start never adds the same jobs twice.
        if (started) return;
        started = true;
        for (Fi file : files.startupScripts()) add(file, Jval.newObject());
        for (var entry : files.execution.asObject()) {
            Fi file = files.bookmarks.child(entry.key);
            if (file.exists()) add(file, entry.value);
        }
        // Runs a first tick right away instead of waiting for the caller's next one.
        tick(System.nanoTime());
    }

    void configure(Fi file, Jval config) {
        // Any job for this file is closed first, which also unregisters its event listener, so a
        // new config never leaves the old job running.
        jobs.removeIf(job -> {
            if (!job.file.equals(file)) return false;
            job.close();
            return true;
        });
        // A null config drops the file from the execution map. Before start the new config is only
        // stored, and start() creates its job later.
        if (config == null) files.execution.remove(file.name());
        else {
            files.execution.put(file.name(), config);
            if (started) add(file, config);
        }
        files.save();
    }

    void rename(Fi file, String name) {
        files.renameBookmark(file, name);
        Fi target = files.bookmarks.child(name);
        // Renaming to the same name leaves the jobs as they are.
        if (target.equals(file)) return;
        // Jobs of the file replaced at the target are closed as well.
        jobs.removeIf(job -> {
            if (!job.file.equals(file) && !job.file.equals(target)) return false;
            job.close();
            return true;
        });
        // The config is looked up under the new name.
        var config = files.execution.get(name);
        if (started && config != null) add(target, config);
    }

    private void add(Fi file, Jval config) {
        var job = new Job(file, config);
        jobs.add(job);
        job.resume();
    }

    /**
     * Returns early while scripts report busy, so queued events stay queued and timed jobs simply
     * run late.
     */
    void tick(long now) {
        if (scripts.busy()) return;
        // Iterates a copy so that a script run which adds or removes jobs does not disturb the
        // loop.
        for (Job job : List.copyOf(jobs)) {
            if (!job.running) continue;
            if (job.listener != null) {
                // The size is read once, so events queued while these run wait for the next tick.
                // The loop also stops as soon as a failing run closes the job.
                int count = job.events.size();
                for (int i = 0; i < count && job.running; i++) {
                    Object event = job.events.poll();
                    if (event == null) break;
                    job.run(event);
                }
            } else if (now >= job.next) {
                job.run(null);
                // For example, an interval of 0.1 seconds makes the next run due 100_000_000 ns
                // after this tick's time.
                job.next = now + (long) (job.interval * 1_000_000_000F);
            }
        }
    }

    /**
     * One scheduled script. close() pauses it, and resume() re-reads the config and starts it
     * again.
     */
    final class Job implements AutoCloseable {
        final Fi file;
        final Jval config;
        ScriptEnvironment.CompiledScript code;
        final ConcurrentLinkedQueue<Object> events = new ConcurrentLinkedQueue<>();
        float interval;
        /**
         * A remaining value of -1 repeats without end; runs counts successful runs.
         */
        int remaining, runs;
        long next;
        boolean running;
        String status = "Paused";
        Throwable error;
        Class<Object> eventType;
        Cons<Object> listener;

        Job(Fi file, Jval config) {
            this.file = file;
            this.config = config;
        }

        /**
         * Closing first drops any listener from an earlier resume, so the same job never registers
         * twice.
         */
        void resume() {
            close();
            try {
                interval = config.getFloat("intervalSeconds", 0.1f);
                if (!Float.isFinite(interval) || interval < 0.01f)
                    throw new IllegalArgumentException("Interval must be at least 0.01 seconds");
                remaining = config.getInt("repeatCount", 0);
                if (remaining < -1) throw new IllegalArgumentException("Repeat count must be -1 or greater");
                code = scripts.compile(file.readString(), file.name(), false);
                // With disposable set, the type string is evaluated as a script expression that
                // must yield a class. The job then runs once per event of that class instead of on
                // the interval.
                if (config.getBool("disposable", false)) {
                    Object value = scripts.evaluate(config.getString("type"), null, null, null);
                    if (!(value instanceof Class<?> type)) throw new IllegalArgumentException("Event must be a Java event class");
                    eventType = (Class<Object>) type;
                    listener = events::add;
                    Events.on(eventType, listener);
                }
                runs = 0;
                error = null;
                // next is reset to 0, so the timed schedule starts over.
                next = 0;
                running = true;
                status = "Running";
            } catch (Throwable t) {
                fail(t);
            }
        }

        void run(Object event) {
            try {
                scripts.put("modName", "JS startup");
                if (event != null) scripts.put("$e$", event);
                scripts.execute(code, new InspectorScripts.Execution(2000L), null);
                runs++;
                // Only timed jobs count down, and the post-decrement gives repeatCount + 1 runs.
                // With 2, the first two runs leave 1 and then 0, and the third run sees 0 and
                // finishes.
                if (listener == null && remaining != -1 && remaining-- == 0) {
                    running = false;
                    status = "Finished";
                }
            } catch (Throwable t) {
                fail(t);
            }
        }

        private void fail(Throwable t) {
            // close() sets the status to Paused, so the error status has to be written after it.
            close();
            error = t;
            status = "Error: " + InspectorReflection.error(t);
            onError.accept(t);
        }

        @Override
        public void close() {
            running = false;
            status = "Paused";
            if (listener != null) {
                Events.remove(eventType, listener);
                listener = null;
            }
            events.clear();
        }
    }

    @Override
    public void close() {
        // Jobs are paused but stay in the list.
        for (Job job : jobs) job.close();
    }
}
