/*
 * Tests TesterTasks, which runs bookmarked scripts as jobs set either by a time interval with a
 * repeat count or by a Java event type. configure sets a file's job, replacing its earlier job,
 * and tick is driven with explicit nanosecond times. Jobs report their runs, running flag and
 * status, and configuration errors go to onError. The second test checks that saved configs start
 * once and that renames move or replace jobs.
 */
package com.github.renvevik.arctools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Events;
import arc.files.Fi;
import arc.util.serialization.Jval;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TesterTasksTest {
    @TempDir
    Path dir;
    final List<Throwable> errors = new ArrayList<>();
    TesterTasks tasks;
    Fi file;

    /**
     * Applies a config to the shared file and returns the job added last, which is the file's
     * current job.
     */
    TesterTasks.Job configure(Jval config) {
        tasks.configure(file, config);
        return tasks.jobs.get(tasks.jobs.size() - 1);
    }

    /**
     * The interval is put in as text, so invalid values such as NaN can be tried.
     */
    static Jval timed(String interval, int repeat) {
        return Jval.newObject().put("intervalSeconds", interval).put("repeatCount", repeat);
    }

    @Test
    void jobsKeepTheirLimitsAndRunByIntervalOrEvent() {
        TesterFiles files = new TesterFiles(new Fi(dir.toFile()));
        InspectorScripts scripts = new InspectorScripts();
        tasks = new TesterTasks(scripts, files);
        tasks.onError = errors::add;
        tasks.start();
        // The script stores the event variable $e$ in last, or null when no event is bound.
        file = files.bookmark("job", "last = typeof $e$ == 'undefined' ? null : $e$");

        // Intervals below 0.01 seconds are refused, and the reason shows in the status.
        assertEquals("Error: IllegalArgumentException: Interval must be at least 0.01 seconds", configure(timed("0.005", 0)).status);
        // A NaN interval leaves no running job.
        assertFalse(configure(timed("NaN", 0)).running);
        assertEquals("Error: IllegalArgumentException: Repeat count must be -1 or greater", configure(timed("0.01", -2)).status);
        // All three bad configs reached onError.
        assertEquals(3, errors.size());

        TesterTasks.Job job = configure(timed("0.05", 1));
        // Configuring the same file again replaced the failed jobs, leaving one.
        assertEquals(1, tasks.jobs.size());
        tasks.tick(1_000L);
        tasks.tick(40_000_000L);
        // After ticks at 1 microsecond and 40 ms only one run has happened; 40 ms is under the 50
        // ms interval.
        assertEquals(1, job.runs);
        tasks.tick(60_000_000L);
        tasks.tick(200_000_000L);
        // Repeat count 1 allows one more run: the tick at 60 ms adds it, the tick at 200 ms adds
        // none, and the status becomes Finished.
        assertEquals(2, job.runs);
        assertEquals("Finished", job.status);

        job = configure(timed("0.01", -1));
        // Repeat -1 has no limit: five ticks 20 ms apart, above the 10 ms interval, give five
        // runs, and the job keeps running.
        for (int i = 1; i <= 5; i++) tasks.tick(i * 20_000_000L);
        assertEquals(5, job.runs);
        assertTrue(job.running);

        // type names an event class in TesterEvents instead of an interval.
        job = configure(Jval.newObject().put("disposable", true).put("type", "TesterEvents.ClientTick"));
        TesterEvents.ClientTick event = new TesterEvents.ClientTick();
        // Two ClientTick events are fired, with a ClientStarted in between that this job does not
        // count.
        Events.fire(event);
        Events.fire(new TesterEvents.ClientStarted());
        Events.fire(event);
        tasks.tick(0L);
        // The events are handled on tick: two fired events give two runs, and last holds the very
        // event object.
        assertEquals(2, job.runs);
        assertSame(event, scripts.evaluate("last", null, null, null));
        // A tick with no new events adds no run, and the job stays Running.
        tasks.tick(0L);
        assertEquals(2, job.runs);
        assertEquals("Running", job.status);
        // After close the job no longer receives events.
        tasks.close();
        Events.fire(event);
        tasks.tick(0L);
        assertEquals(2, job.runs);

        // A quoted string is not a Java event class, so it is refused.
        assertEquals("Error: IllegalArgumentException: Event must be a Java event class",
                configure(Jval.newObject().put("disposable", true).put("type", "'TesterEvents'")).status);
        // The refused config is still stored in the execution configs exactly as given.
        assertEquals("{\"disposable\":true,\"type\":\"'TesterEvents'\"}", files.execution.get("job").toString());
    }

    @Test
    void savedConfigsStartOnceAndFollowRenames() {
        TesterFiles saved = new TesterFiles(new Fi(dir.toFile()));
        saved.bookmark("kept.js", "1");
        // gone.js has a config but no bookmark file.
        saved.execution.put("kept.js", timed("0.01", -1)).put("gone.js", timed("0.01", -1));
        saved.save();
        TesterFiles files = new TesterFiles(new Fi(dir.toFile()));
        tasks = new TesterTasks(new InspectorScripts(), files);
        tasks.start();
        // Calling start twice adds no jobs twice; gone.js gets no job, and kept.js has run once
        // after start.
        tasks.start();
        assertEquals(List.of("kept.js"), tasks.jobs.stream().map(j -> j.file.name()).toList());
        TesterTasks.Job job = tasks.jobs.get(0);
        assertEquals(1, job.runs);

        // Renaming to the same name keeps the same job.
        tasks.rename(job.file, "kept.js");
        assertSame(job, tasks.jobs.get(0));
        // A real rename stops the old job, starts a new one for moved.js, moves the config and
        // removes the old file.
        tasks.rename(job.file, "moved.js");
        assertFalse(job.running);
        assertEquals(List.of("moved.js"), tasks.jobs.stream().map(j -> j.file.name()).toList());
        assertTrue(tasks.jobs.get(0).running);
        assertTrue(files.execution.has("moved.js") && !files.execution.has("kept.js"));
        assertFalse(job.file.exists());

        files.bookmark("other.js", "2");
        // Configured directly, other.js gets a second job at index 1.
        tasks.configure(files.bookmarks.child("other.js"), timed("0.01", -1));
        TesterTasks.Job other = tasks.jobs.get(1);
        // Renaming onto other.js stops that file's job and leaves a single job, under other.js.
        tasks.rename(tasks.jobs.get(0).file, "other.js");
        assertFalse(other.running);
        assertEquals(List.of("other.js"), tasks.jobs.stream().map(j -> j.file.name()).toList());
    }
}
