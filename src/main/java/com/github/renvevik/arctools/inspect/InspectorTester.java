/*
 * Drives one script console on top of InspectorScripts. run records the source through
 * TesterFiles, compiles it and executes it inline, deferred to the next tick, or on one daemon
 * thread. Background runs queue their finish step in completed, and tick applies it, so result,
 * error and log change on the thread that calls tick; revision is bumped on every visible change
 * so a view can detect updates. tick also restarts the compiled script while loop is set, and
 * history navigation, watch suppliers and close work on the same state.
 */
package com.github.renvevik.arctools.inspect;

import arc.files.Fi;
import arc.util.Log;

import com.github.renvevik.arc.script.ScriptEnvironment;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class InspectorTester implements AutoCloseable {
    private final InspectorScripts scripts;
    final TesterFiles files;
    /**
     * A single daemon thread, so background runs never overlap and do not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Arc-Tester");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Filled by the worker thread and drained by tick; pending is touched only by the calling
     * thread, hence a plain ArrayDeque.
     */
    private final ConcurrentLinkedQueue<Runnable> completed = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> pending = new ArrayDeque<>();
    /**
     * Concurrent, because the Capture sink adds messages from the worker while the UI reads them.
     */
    private final Queue<InspectorScripts.Message> logs = new ConcurrentLinkedQueue<>();
    private ScriptEnvironment.CompiledScript compiled;
    private InspectorScripts.Execution execution;
    private Future<?> future;
    private boolean closed;

    boolean strict;
    boolean loop;
    boolean multiThread;
    boolean stopIfOvertime;
    boolean highlight = true;
    boolean deferMainExecution;
    /**
     * Volatile; false from the start of execute until the finish step or fail sets it back.
     */
    volatile boolean finished = true;
    Object result;
    boolean assigned;
    Throwable error;
    String log = "";
    String originalText;
    /**
     * -1 means the text being edited, kept in originalText, rather than a history entry.
     */
    int historyIndex = -1;
    long revision;
    Consumer<Throwable> onError = error -> {};

    InspectorTester(InspectorScripts scripts, TesterFiles files) {
        this.scripts = scripts;
        this.files = files;
    }

    boolean compile(String source) {
        if (!finished || closed) return false;
        try {
            // The wrap_ref setting is applied before compiling and takes effect on every wrap made
            // afterwards.
            scripts.wrapReferences = files.enabled("wrap_ref");
            compiled = scripts.compile(source, "console.js", strict);
            error = null;
            revision++;
            return true;
        } catch (Throwable failure) {
            compiled = null;
            fail(failure);
            return false;
        }
    }

    void run(String source) {
        if (!finished || closed) return;
        logs.clear();
        historyIndex = -1;
        originalText = source;
        Fi entry = files.record(source);
        if (compile(source)) execute(compiled, entry, false);
        else files.result(entry, log);
    }

    private void execute(ScriptEnvironment.CompiledScript code, Fi entry, boolean watching) {
        finished = false;
        logs.clear();
        boolean background = multiThread;
        // Assigned to the field so stop can flag it; with stopIfOvertime the limit is 4000 ms in
        // the background and 2000 ms inline, otherwise 0, meaning none.
        InspectorScripts.Execution current = execution = new InspectorScripts.Execution(
                stopIfOvertime ? background ? 4000 : 2000 : 0);
        Runnable action = () -> {
            if (closed) return;
            Object value = null;
            Throwable failure = null;
            try {
                value = scripts.execute(code, current, files.enabled("capture_logger") ? logs::add : null);
            } catch (Throwable caught) {
                failure = caught;
            }
            Object output = value;
            Throwable caught = failure;
            // Background runs queue this step for tick; watching runs from the loop are not echoed
            // to Log.
            Runnable finish = () -> {
                if (closed) return;
                future = null;
                execution = null;
                finished = true;
                if (caught != null) fail(caught);
                else {
                    result = output;
                    assigned = true;
                    error = null;
                    log = InspectorReflection.describe(output);
                    if (files.enabled("output_to_log") && !watching) Log.info("[TESTER]: " + log);
                    revision++;
                }
                files.result(entry, outputLog());
            };
            if (background) completed.add(finish);
            else finish.run();
        };
        if (background) future = executor.submit(action);
        else if (deferMainExecution) pending.add(action);
        else action.run();
    }

    void tick() {
        Runnable next;
        while ((next = pending.poll()) != null) next.run();
        while ((next = completed.poll()) != null) next.run();
        // A loop restarts only after the previous run finished and the environment is idle, with
        // no history entry and watching set.
        if (loop && finished && compiled != null && !closed && !scripts.busy()) execute(compiled, null, true);
    }

    /**
     * A tester is active while a run is in progress or it loops.
     */
    boolean active() {
        return !finished || loop;
    }

    void stop() {
        loop = false;
        // The running script sees the flag at its next check; clearing loop stops tick from
        // restarting it.
        if (execution != null) execution.stopped.set(true);
        revision++;
    }

    private void fail(Throwable failure) {
        error = failure;
        // Clearing loop stops a failing looped script from repeating.
        loop = false;
        finished = true;
        log = InspectorScripts.error(failure);
        revision++;
        if (files.enabled("output_to_log")) Log.err("[TESTER]", failure);
        if (!files.enabled("ignore_popup_error")) onError.accept(failure);
    }

    List<InspectorScripts.Message> messages() {
        return List.copyOf(logs);
    }

    int messageCount() {
        return logs.size();
    }

    String outputLog() {
        StringBuilder output = new StringBuilder();
        for (InspectorScripts.Message message : logs) output.append('[').append(message.level()).append("] ").append(message.text()).append('\n');
        return output.append(log).toString();
    }

    String rollHistory(String text, boolean forward) {
        List<Fi> history = files.histories();
        if (history.isEmpty() || files.maxHistory() == 0) return text;
        // The edited text is saved on the first step away from it.
        if (historyIndex == -1) originalText = text;
        int next = historyIndex + (forward ? 1 : -1);
        // With rollback_history the index wraps: past the last entry it goes to -1, the original
        // text, and below -1 to the last entry; without it the text comes back unchanged. With
        // three entries, going forward from index 2 leads to -1.
        if (files.enabled("rollback_history")) {
            if (next >= history.size()) next = -1;
            if (next < -1) next = history.size() - 1;
        } else if (next < -1 || next >= history.size()) return text;
        historyIndex = next;
        if (next == -1) {
            log = "";
            revision++;
            return originalText;
        }
        Fi entry = history.get(next);
        loadHistory(entry);
        return entry.child("message.txt").readString();
    }

    void loadHistory(Fi entry) {
        // A missing log file gives an empty log.
        log = entry.child("log.txt").exists() ? entry.child("log.txt").readString() : "";
        logs.clear();
        assigned = false;
        result = null;
        error = null;
        revision++;
    }

    Supplier<Object> watch(String source) {
        ScriptEnvironment.CompiledScript code = scripts.compile(source, "watch.js", strict);
        // Each call runs the compiled watch code on the calling thread with a fresh Execution
        // (2000 ms when stopIfOvertime is set), no log capture, and errors thrown to the caller.
        return () -> scripts.execute(code, new InspectorScripts.Execution(stopIfOvertime ? 2000 : 0), null);
    }

    void callbackFailure(Throwable failure) {
        fail(failure);
    }

    void clearResult() {
        result = null;
        assigned = false;
        error = null;
        log = "";
        revision++;
    }

    @Override
    public void close() {
        stop();
        closed = true;
        // cancel(true) interrupts the worker, which the script's next check sees; clearing the
        // queues and the closed flag stop any pending finish step from changing state.
        if (future != null) future.cancel(true);
        executor.shutdownNow();
        pending.clear();
        completed.clear();
    }
}
