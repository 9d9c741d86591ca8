/*
 * Bridges the inspector to one shared Rhino scope. The constructor publishes a fixed set of
 * classes as globals and compiles the generator behind range, and put, store, helpers and array
 * place wrapped Java values into that scope. evaluate runs one-off snippets against a throwaway
 * object whose prototype is the inspected value. compile and execute run whole scripts under an
 * Execution that can stop them by flag, interruption or deadline, while Capture routes log output
 * to a per-thread sink. complete builds identifier suggestions from the scope and the parsed text,
 * and handleCallbackFailure either rethrows callback failures or reports them, depending on
 * catchCallbackErrors.
 */
package com.github.renvevik.arctools.inspect;

import arc.files.Fi;
import arc.flabel.FConfig;
import arc.flabel.FLabel;
import arc.graphics.Color;
import arc.input.KeyCode;
import arc.math.geom.Vec2;
import arc.scene.Element;
import arc.scene.Group;
import arc.scene.Scene;
import arc.scene.ui.CheckBox;
import arc.scene.ui.Image;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.Slider;
import arc.scene.ui.TextArea;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Table;
import arc.struct.Seq;
import arc.util.Log;
import arc.util.Strings;

import com.github.renvevik.arc.ArcLib;
import com.github.renvevik.arc.script.ScriptEnvironment;
import com.github.renvevik.arc.ui.ArcStyles;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.lc.type.TypeInfo;
import org.mozilla.javascript.lc.type.TypeInfoFactory;

final class InspectorScripts {
    private final ScriptEnvironment environment = ArcLib.scripts();
    /**
     * Taken once from the environment; every wrapper, lookup and stored global below uses this
     * scope as its parent.
     */
    private final ScriptableObject scope = environment.scope();
    private final Function rangeFunction;
    /**
     * Read on each wrap call, so changing it affects only values wrapped afterwards; when false,
     * Method and MethodHandle values stay plain Java wrappers instead of callable functions.
     */
    boolean wrapReferences = true;
    /**
     * Polled on every callback failure; the default false makes failures propagate out of the
     * script.
     */
    BooleanSupplier catchCallbackErrors = () -> false;
    Consumer<Throwable> onCallbackError = error -> {};

    InspectorScripts() {
        environment.setCallbackErrorHandler(this::handleCallbackFailure);
        for (Class<?> type : new Class<?>[]{Element.class, Group.class, Scene.class, Table.class, Label.class,
                TextButton.class, ImageButton.class, CheckBox.class, Slider.class, TextField.class, TextArea.class,
                ScrollPane.class, Image.class, FLabel.class, FConfig.class, Color.class, Seq.class, Vec2.class,
                KeyCode.class, Fi.class, ArcStyles.class, TesterEvents.class}) {
            // Globals are keyed by simple name, so scripts write Table or Color without a package.
            put(type.getSimpleName(), type);
        }
        // The generator throws for step 0 and otherwise counts toward end, exclusive, in the
        // step's direction: (0, 5, 2) yields 0, 2, 4 and (5, 0, -2) yields 5, 3, 1.
        rangeFunction = withContext(context -> (Function) context.evaluateString(scope, """
                (function*(start, end, step){
                    if(step === 0) throw new Error('step can not be 0');
                    if(step > 0){ for(let i = start; i < end; i += step) yield i; }
                    else{ for(let i = start; i > end; i += step) yield i; }
                })
                """, "range.js", 1, null));
    }

    @SuppressWarnings("unchecked")
    private <T> T withContext(ContextAction<T> action) {
        // Unchecked cast: the caller's type parameter must match what the action actually returns.
        return (T) environment.withContext(action);
    }

    private void handleCallbackFailure(Throwable failure) {
        if (!catchCallbackErrors.getAsBoolean()) {
            // Rethrowing makes the script call that ran the callback fail; a failure that is not a
            // RuntimeException is cast to Error and thrown as such.
            if (failure instanceof RuntimeException runtime) throw runtime;
            throw (Error) failure;
        }
        onCallbackError.accept(failure);
    }

    boolean busy() {
        return environment.busy();
    }

    void put(String name, Object value) {
        withContext(context -> {
            ScriptableObject.putProperty(scope, name, wrap(value));
            return null;
        });
    }

    /**
     * One object is shared under both "$" and "IntFunc"; the anonymous subclass adds virtual
     * properties on top of the TesterFunctions members.
     */
    void helpers(TesterFunctions functions) {
        withContext(context -> {
            NativeJavaObject helper = new NativeJavaObject(scope, functions,
                    TypeInfoFactory.GLOBAL.create(TesterFunctions.class)) {
                @Override
                public Object get(String name, Scriptable start) {
                    // Primitive type names resolve to their Class objects, so a script can pass
                    // $.int where a Class is expected; these names win over any TesterFunctions
                    // member of the same name.
                    Class<?> primitive = switch (name) {
                        case "void" -> void.class;
                        case "boolean" -> boolean.class;
                        case "byte" -> byte.class;
                        case "short" -> short.class;
                        case "int" -> int.class;
                        case "long" -> long.class;
                        case "float" -> float.class;
                        case "double" -> double.class;
                        case "char" -> char.class;
                        default -> null;
                    };
                    if (primitive != null) return Context.javaToJS(primitive, scope);
                    // JL is a shortcut for the scope's java.lang package, and gives NOT_FOUND when
                    // the java global is missing or not Scriptable.
                    if (name.equals("JL")) {
                        Object javaGlobal = ScriptableObject.getProperty(scope, "java");
                        return javaGlobal instanceof Scriptable javaPackage
                                ? ScriptableObject.getProperty(javaPackage, "lang") : Scriptable.NOT_FOUND;
                    }
                    return super.get(name, start);
                }

                @Override
                public Object[] getIds() {
                    // The virtual names are added to the ids so that enumeration and complete,
                    // which reads property ids, see them; the LinkedHashSet drops duplicates and
                    // keeps the inherited ids first.
                    LinkedHashSet<Object> ids = new LinkedHashSet<>(Arrays.asList(super.getIds()));
                    ids.addAll(List.of("void", "boolean", "byte", "short", "int", "long", "float", "double", "char", "JL"));
                    return ids.toArray();
                }
            };
            ScriptableObject.putProperty(scope, "$", helper);
            ScriptableObject.putProperty(scope, "IntFunc", helper);
            return null;
        });
    }

    Object range(int start, int end, int step) {
        // Returns the generator object, not an array, so values are produced lazily as the script
        // iterates.
        return withContext(context -> rangeFunction.call(context, scope, scope, new Object[]{start, end, step}));
    }

    NativeArray array(Iterable<?> values) {
        // The iterable is copied before entering the context; the elements go into the array as
        // they are, without passing through wrap.
        ArrayList<Object> items = new ArrayList<>();
        values.forEach(items::add);
        return withContext(context -> {
            NativeArray array = new NativeArray(items.toArray());
            array.setParentScope(scope);
            // The scope's Array prototype is set so that JS methods such as map and forEach work
            // on the result.
            array.setPrototype(ScriptableObject.getArrayPrototype(scope));
            return array;
        });
    }

    Object asJs(Object value) {
        return withContext(context -> wrap(InspectorReflection.unwrap(value)));
    }

    String store(String prefix, Object value) {
        return withContext(context -> {
            // Characters other than letters, digits, underscore and dollar become underscores,
            // then the first free numeric suffix is taken: prefix "my-el" stores as my_el0, or as
            // my_el1 when my_el0 already exists.
            String base = prefix.replaceAll("[^a-zA-Z0-9_$]", "_");
            int index = 0;
            while (ScriptableObject.hasProperty(scope, base + index)) index++;
            String key = base + index;
            ScriptableObject.putProperty(scope, key, wrap(value));
            return key;
        });
    }

    private Object wrap(Object value) {
        // Classes always become NativeJavaClass, whatever wrapReferences says, so scripts can
        // construct them and reach their statics.
        if (value instanceof Class<?> type) return new NativeJavaClass(scope, type);
        if (wrapReferences && value instanceof Method method) return new MethodFunction(method);
        if (wrapReferences && value instanceof MethodHandle handle) return new HandleFunction(handle);
        return Context.javaToJS(value, scope);
    }

    /**
     * Makes a reflective Method callable from JS, taking the receiver from the call's this and
     * converting the arguments by the method's generic parameter types.
     */
    private final class MethodFunction extends BaseFunction {
        private final Method method;

        MethodFunction(Method method) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.method = method;
        }

        @Override
        public String getFunctionName() {
            return method.getName();
        }

        @Override
        public Object call(Context context, Scriptable local, Scriptable self, Object[] args) {
            try {
                Object target = null;
                if (!Modifier.isStatic(method.getModifiers())) {
                    // The receiver is the first Wrapper on self's prototype chain whose Java
                    // object is an instance of the declaring class, so a call from an object that
                    // merely inherits from a wrapped instance still finds it; if none matches,
                    // target stays null.
                    for (Scriptable current = self; current != null; current = current.getPrototype()) {
                        if (current instanceof Wrapper wrapper &&
                                method.getDeclaringClass().isInstance(wrapper.unwrap())) {
                            target = wrapper.unwrap();
                            break;
                        }
                    }
                    InspectorReflection.target(method, target);
                }
                List<TypeInfo> types = TypeInfoFactory.get(scope).createList(method.getGenericParameterTypes());
                // With varargs at least the fixed arguments are needed, otherwise exactly that
                // many: for m(int, String...) types has size 2 and fixed is 1, so zero arguments
                // fail and three arguments fill converted[1] with a String[2].
                int fixed = method.isVarArgs() ? types.size() - 1 : types.size();
                if (args.length < fixed || (!method.isVarArgs() && args.length != fixed)) {
                    throw new IllegalArgumentException("Invalid argument count for " + method);
                }
                Object[] converted = new Object[types.size()];
                for (int i = 0; i < fixed; i++) converted[i] = Context.jsToJava(args[i], types.get(i));
                if (method.isVarArgs()) {
                    TypeInfo arrayType = types.get(fixed);
                    // A lone trailing argument that is null or a JS or Java array is passed as the
                    // varargs array itself; any other value, even a single one, is packed into a
                    // new array of the component type.
                    if (args.length == types.size() && (args[fixed] == null || args[fixed] instanceof NativeArray || args[fixed] instanceof NativeJavaArray)) {
                        converted[fixed] = Context.jsToJava(args[fixed], arrayType);
                    } else {
                        TypeInfo componentType = arrayType.getComponentType();
                        Object rest = componentType.newArray(args.length - fixed);
                        for (int i = fixed; i < args.length; i++) {
                            Array.set(rest, i - fixed, Context.jsToJava(args[i], componentType));
                        }
                        converted[fixed] = rest;
                    }
                }
                // The result of trySetAccessible is ignored; if access is still denied, invoke
                // throws and the catch below turns that into a script error.
                method.trySetAccessible();
                Object result = method.invoke(target, converted);
                // Void methods give undefined instead of a wrapped null.
                if (method.getReturnType() == void.class) return Undefined.instance;
                return context.getWrapFactory().wrap(context, local, result,
                        TypeInfoFactory.get(scope).create(method.getGenericReturnType()));
            } catch (Throwable failure) {
                // Every throwable, argument-count errors included, becomes a script runtime
                // exception, so a JS try/catch can handle it.
                throw Context.throwAsScriptRuntimeEx(failure);
            }
        }
    }

    /**
     * Implementing Wrapper lets unwrap return the handle itself. self is ignored here, so a
     * virtual handle's receiver must be passed as the first argument, as the handle's type
     * requires.
     */
    private final class HandleFunction extends BaseFunction implements Wrapper {
        private final MethodHandle handle;

        HandleFunction(MethodHandle handle) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.handle = handle;
        }

        @Override
        public Object call(Context context, Scriptable local, Scriptable self, Object[] args) {
            try {
                Object[] converted = InspectorReflection.arguments(args, handle.type().parameterArray());
                // asFixedArity stops a varargs handle from collecting the last argument again,
                // because converted already matches the parameter array.
                Object result = handle.asFixedArity().invokeWithArguments(converted);
                return context.getWrapFactory().wrap(context, local, result, handle.type().returnType());
            } catch (Throwable failure) {
                throw Context.throwAsScriptRuntimeEx(failure);
            }
        }

        @Override
        public Object unwrap() {
            return handle;
        }

        @Override
        public String toString() {
            return handle.toString();
        }
    }

    Object evaluate(String code, Object self, String binding, Object bound) {
        return withContext(context -> {
            // The throwaway local object has the shared scope as parent; with self as its
            // prototype, bare names in the snippet resolve first against the inspected object and
            // then against the globals.
            Scriptable local = context.newObject(scope);
            local.setParentScope(scope);
            if (self != null) local.setPrototype(Context.toObject(self, scope));
            // self is always defined on local, as null when there is none; it and the optional
            // binding shadow globals of the same name.
            ScriptableObject.putProperty(local, "self", Context.javaToJS(self, scope));
            if (binding != null) ScriptableObject.putProperty(local, binding, Context.javaToJS(bound, scope));
            // The result is unwrapped so callers get Java objects rather than Rhino wrappers.
            return InspectorReflection.unwrap(context.evaluateString(local, code, "mini_console.js", 1, null));
        });
    }

    ScriptEnvironment.CompiledScript compile(String source, String name, boolean strict) {
        return strict ? environment.compileStrict(source, name) : environment.compile(source, name);
    }

    Object execute(ScriptEnvironment.CompiledScript code, Execution current, Consumer<Message> logger) {
        return environment.withContext(context -> {
            // A null logger makes Capture leave no sink on this thread, so log output passes
            // through to the previous handler.
            try (Capture ignored = Capture.open(logger)) {
                // Checking before the run catches a stop requested before the script began;
                // checking after makes a run that was stopped or overran report InterruptedScript
                // instead of its result.
                current.check();
                Object result = environment.execute(code);
                current.check();
                // A JS array result is handed back as an Object[].
                return result instanceof NativeArray array ? array.toArray() : result;
            }
        }, current::check);
    }

    Completion complete(String text, int cursor, boolean properties) {
        // The cursor is clamped to the text, and start walks back over identifier characters: for
        // "foo.ba" with cursor 6 the prefix is "ba", start is 4 and afterDot is true.
        int end = Math.max(0, Math.min(cursor, text.length()));
        int start = end;
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
        String prefix = text.substring(start, end);
        boolean afterDot = start > 0 && text.charAt(start - 1) == '.';
        // With property completion off, a position after a dot gets no suggestions.
        if (afterDot && !properties) return new Completion(start, end, prefix, List.of());
        int from = start;
        return (Completion) environment.tryWithContext(context -> {
            Scriptable object = scope;
            if (afterDot) {
                int base = from - 1;
                while (base > 0 && (Character.isJavaIdentifierPart(text.charAt(base - 1)) || text.charAt(base - 1) == '.')) base--;
                String[] path = text.substring(base, from - 1).split("\\.");
                Object value = ScriptableObject.getProperty(scope, path[0]);
                for (int i = 1; i < path.length && value instanceof Scriptable parent; i++) {
                    value = ScriptableObject.getProperty(parent, path[i]);
                }
                if (!(value instanceof Scriptable target)) return new Completion(from, end, prefix, List.of());
                object = target;
            }
            // Sorted ignoring case; names that differ only in case are both kept.
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
            // Without a dot the parent-scope chain is walked so names from every enclosing scope
            // appear; after a dot only the target object is read, while getPropertyIds still
            // includes ids from its prototypes.
            for (Scriptable parent = object; parent != null; parent = afterDot ? null : parent.getParentScope()) {
                for (Object key : ScriptableObject.getPropertyIds(parent)) names.add(String.valueOf(key));
            }
            if (!afterDot) {
                names.addAll(List.of("var", "let", "const", "function", "return", "if", "else", "for", "while", "new",
                        "true", "false", "null", "undefined", "importClass", "importPackage"));
                // Identifiers already used in the text are offered too; incomplete input that
                // fails to parse is ignored, so the keywords and scope names are still returned.
                try {
                    CompilerEnvirons environs = CompilerEnvirons.ideEnvirons();
                    environs.setLanguageVersion(Context.VERSION_ES6);
                    AstRoot root = new Parser(environs).parse(text, "completion.js", 1);
                    root.visit(node -> {
                        if (node instanceof Name name) names.add(name.getIdentifier());
                        return true;
                    });
                } catch (RuntimeException ignored) {
                }
            }
            // Keeps names that start with the prefix, ignoring case, and drops the prefix itself,
            // which the parse step adds as a Name: for "lab", both "Label" and "label" stay.
            names.removeIf(name -> name.equals(prefix) || !name.regionMatches(true, 0, prefix, 0, prefix.length()));
            return new Completion(from, end, prefix, List.copyOf(names));
        }, new Completion(start, end, prefix, List.of()));
    }

    static String error(Throwable error) {
        // Rhino errors show the message plus the script stack; any other throwable shows its full
        // Java stack trace.
        if (error instanceof RhinoException rhino) {
            return rhino.getMessage() + "\n" + rhino.getScriptStackTrace();
        }
        return Strings.getStackTrace(error);
    }

    record Message(Log.LogLevel level, String text) {
    }

    record Completion(int start, int end, String prefix, List<String> names) {
    }

    /**
     * Thrown by Execution.check; as an Error, it passes through handlers that catch only
     * Exception.
     */
    static final class InterruptedScript extends Error {
        InterruptedScript(String message) {
            super(message);
        }
    }

    static final class Execution {
        final AtomicBoolean stopped = new AtomicBoolean();
        final long deadline;

        Execution(long timeoutMillis) {
            // A timeout of zero or less means no deadline; 2000 ms gives a deadline of now plus
            // 2,000,000,000 ns.
            deadline = timeoutMillis <= 0 ? Long.MAX_VALUE : System.nanoTime() + timeoutMillis * 1_000_000L;
        }

        void check() {
            // A stop flag or a thread interrupt is reported before the deadline is checked.
            if (stopped.get() || Thread.currentThread().isInterrupted()) throw new InterruptedScript("Script stopped");
            if (System.nanoTime() >= deadline) throw new InterruptedScript("Script exceeded its time limit");
        }
    }

    /**
     * Installs router as the global Log.logger with a reference count; sinks are per thread, so
     * runs on different threads each collect their own messages, while threads without a sink
     * still log through the previous handler.
     */
    private static final class Capture implements AutoCloseable {
        private static final ThreadLocal<Consumer<Message>> sinks = new ThreadLocal<>();
        private static Log.LogHandler previous;
        private static int users;
        private static final Log.LogHandler router = (level, text) -> {
            Consumer<Message> sink = sinks.get();
            if (sink != null) {
                // Arc colour markup and ANSI escape sequences are stripped before the text reaches
                // the sink.
                sink.accept(new Message(level, Log.removeColors(text).replaceAll("\\x1B\\[[0-9;]*m", "")));
            } else {
                previous.log(level, text);
            }
        };

        /**
         * Initialized before the constructor body sets the new sink, so it holds the outer sink
         * and close restores it, letting nested captures on one thread unwind in order.
         */
        private final Consumer<Message> old = sinks.get();

        private Capture(Consumer<Message> sink) {
            sinks.set(sink);
        }

        static synchronized Capture open(Consumer<Message> sink) {
            // Only the first open swaps the global logger; later opens reuse router and only bump
            // the count.
            if (users++ == 0) {
                previous = Log.logger;
                Log.logger = router;
            }
            return new Capture(sink);
        }

        @Override
        public void close() {
            if (old == null) sinks.remove(); else sinks.set(old);
            synchronized (Capture.class) {
                // The previous handler is restored only if router is still installed, so a handler
                // set by other code in the meantime is left in place.
                if (--users == 0 && Log.logger == router) Log.logger = previous;
            }
        }
    }
}
