// Stand-in for the maker's runtime library (com.github.renvevik.arc, not served): shared script environment over the real Rhino.
package com.github.renvevik.arc.script;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public final class ScriptEnvironment {
    public record CompiledScript(String name, Script script) {
    }

    private final Factory factory = new Factory();
    private final ThreadLocal<Runnable> check = new ThreadLocal<>();
    /** Calls made through this environment on the current thread; JS functions called outside them are callbacks. */
    private final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);
    private final AtomicInteger running = new AtomicInteger();
    private final ScriptableObject scope;
    private volatile Consumer<Throwable> callbackErrorHandler = error -> {
        if (error instanceof RuntimeException runtime) throw runtime;
        throw (Error) error;
    };

    public ScriptEnvironment() {
        scope = withContext(ImporterTopLevel::new);
    }

    public ScriptableObject scope() {
        return scope;
    }

    public boolean busy() {
        return running.get() > 0;
    }

    public void setCallbackErrorHandler(Consumer<Throwable> handler) {
        callbackErrorHandler = handler;
    }

    /** Runs the action in a context, entering one unless the thread already has it. */
    public <T> T withContext(ContextAction<T> action) {
        int[] calls = depth.get();
        calls[0]++;
        try {
            return factory.call(action);
        } finally {
            calls[0]--;
        }
    }

    /** Like withContext; check runs every few thousand script instructions and may throw to end the script. */
    public <T> T withContext(ContextAction<T> action, Runnable check) {
        Runnable previous = this.check.get();
        this.check.set(check);
        try {
            return withContext(action);
        } finally {
            this.check.set(previous);
        }
    }

    public <T> T tryWithContext(ContextAction<T> action, T fallback) {
        try {
            return withContext(action);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public CompiledScript compile(String source, String name) {
        return withContext(cx -> new CompiledScript(name, cx.compileString(source, name, 1, null)));
    }

    /** Compiles in ECMAScript strict mode; the directive shares the first line, so line numbers stay. */
    public CompiledScript compileStrict(String source, String name) {
        return compile("'use strict';" + source, name);
    }

    public Object execute(CompiledScript code) {
        return withContext(cx -> {
            running.incrementAndGet();
            try {
                Object result = code.script().exec(cx, scope);
                return result instanceof Wrapper wrapper ? wrapper.unwrap() : result;
            } finally {
                running.decrementAndGet();
            }
        });
    }

    private final class Factory extends ContextFactory {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInterpretedMode(true);
            cx.setInstructionObserverThreshold(10_000);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int count) {
            Runnable current = check.get();
            if (current != null) current.run();
        }

        @Override
        protected Object doTopCall(Callable callable, Context cx, Scriptable scope, Scriptable self, Object[] args) {
            if (depth.get()[0] > 0) return super.doTopCall(callable, cx, scope, self, args);
            try {
                return super.doTopCall(callable, cx, scope, self, args);
            } catch (RuntimeException | Error e) {
                callbackErrorHandler.accept(e);
                return Undefined.instance;
            }
        }
    }
}
