/*
 * Reads, writes and invokes members of live objects, converting values that come from the Rhino
 * script engine into the required Java types. It also builds a class's supertype list and short
 * text descriptions of values. write and invoke send values through convert, and read, write and
 * invoke pass the receiver through target, so static members ignore it and instance members need
 * an object of the declaring class. Storing and evaluating scripts is delegated to an
 * InspectorScripts instance. describe walks maps and collections with an identity map to stop
 * cycles and prints at most 64 items of each.
 */
package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.scene.Element;
import arc.scene.ui.Button;
import arc.scene.ui.Dialog;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ProgressBar;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.struct.ObjectMap;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

final class InspectorReflection {
    /**
     * Limit on the items that describeItems prints for a single collection or map before it
     * appends "...".
     */
    private static final int maxCollectionItems = 64;

    final InspectorScripts scripts = new InspectorScripts();

    String store(String prefix, Object value) {
        return scripts.store(prefix, value);
    }

    Object evaluate(String code, Object self, String binding, Object value) {
        return scripts.evaluate(code, self, binding, value);
    }

    /**
     * Unwraps in a loop because a wrapper's value can itself be another wrapper.
     */
    static Object unwrap(Object value) {
        while (value instanceof Wrapper wrapper) value = wrapper.unwrap();
        return value;
    }

    /**
     * Script undefined and NOT_FOUND count as null, and null is refused for primitive types. A
     * value that is already an instance of the type is returned unchanged, and anything else goes
     * through Rhino's jsToJava. The finally block balances Context.enter even when the conversion
     * throws.
     */
    static Object convert(Object value, Class<?> type) {
        value = unwrap(value);
        if (value == Undefined.instance || value == Scriptable.NOT_FOUND) value = null;
        if (value == null) {
            if (type.isPrimitive()) throw new IllegalArgumentException("null cannot be assigned to " + type.getTypeName());
            return null;
        }
        if (type.isInstance(value)) return value;
        Context.enter();
        try {
            return Context.jsToJava(value, type);
        } finally {
            Context.exit();
        }
    }

    /**
     * Accepts a script array, a Java Object[] or a List, requires exactly one entry per parameter,
     * and converts each entry to its parameter type. The result is always a fresh array, so the
     * caller's array is never changed. The length check is there because NativeArray reports its
     * length as a long.
     */
    static Object[] arguments(Object value, Class<?>[] types) {
        value = unwrap(value);
        Object[] values;
        if (value instanceof NativeArray array) {
            if (array.getLength() > Integer.MAX_VALUE) throw new IllegalArgumentException("Too many arguments");
            values = new Object[(int)array.getLength()];
            for (int i = 0; i < values.length; i++) values[i] = array.get(i, array);
        } else if (value instanceof Object[] array) {
            values = array;
        } else if (value instanceof List<?> list) {
            values = list.toArray();
        } else {
            throw new IllegalArgumentException("Method arguments must be an array");
        }
        if (values.length != types.length) {
            throw new IllegalArgumentException("Expected " + types.length + " arguments, got " + values.length);
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) args[i] = convert(values[i], types[i]);
        return args;
    }

    /**
     * The result of trySetAccessible is ignored here, so a field that cannot be opened fails
     * inside field.get.
     */
    static Object read(Field field, Object object) throws IllegalAccessException {
        object = target(field, object);
        field.trySetAccessible();
        return field.get(object);
    }

    /**
     * Checks run in order: the receiver, then final fields, then value conversion, then access.
     * For a field named "style", the widget's own setStyle runs first, and then field.set stores
     * the same value again. Subclass cases are tested before the general Button case.
     */
    static void write(Field field, Object object, Object value) throws ReflectiveOperationException {
        object = target(field, object);
        if (Modifier.isFinal(field.getModifiers())) throw new IllegalAccessException("Field is final: " + field.getName());
        value = convert(value, field.getType());
        if (!field.trySetAccessible()) throw new IllegalAccessException("Cannot access field: " + field);
        if (field.getName().equals("style")) {
            if (object instanceof ImageButton button && value instanceof ImageButton.ImageButtonStyle style) {
                // Copies the new style but keeps the button's current image drawables and colors,
                // so swapping styles does not remove the button's icon. The copy is what field.set
                // stores afterwards.
                ImageButton.ImageButtonStyle copy = new ImageButton.ImageButtonStyle(style), old = button.getStyle();
                copy.imageUp = old.imageUp;
                copy.imageDown = old.imageDown;
                copy.imageOver = old.imageOver;
                copy.imageUpColor = old.imageUpColor;
                copy.imageDownColor = old.imageDownColor;
                copy.imageOverColor = old.imageOverColor;
                copy.imageChecked = old.imageChecked;
                copy.imageCheckedColor = old.imageCheckedColor;
                copy.imageDisabled = old.imageDisabled;
                copy.imageDisabledColor = old.imageDisabledColor;
                button.setStyle(copy);
                value = copy;
            } else if (object instanceof TextButton button && value instanceof TextButton.TextButtonStyle style) button.setStyle(style);
            else if (object instanceof Button button && value instanceof Button.ButtonStyle style) button.setStyle(style);
            else if (object instanceof ScrollPane pane && value instanceof ScrollPane.ScrollPaneStyle style) pane.setStyle(style);
            else if (object instanceof TextField textField && value instanceof TextField.TextFieldStyle style) textField.setStyle(style);
            else if (object instanceof ProgressBar bar && value instanceof ProgressBar.ProgressBarStyle style) bar.setStyle(style);
            else if (object instanceof Dialog dialog && value instanceof Dialog.DialogStyle style) dialog.setStyle(style);
            else if (object instanceof Label label && value instanceof Label.LabelStyle style) label.setStyle(style);
        }
        field.set(object, value);
        // Invalidates layout so the changed field takes effect on the next layout pass.
        if (object instanceof Element element) element.invalidateHierarchy();
    }

    /**
     * Converts arguments before anything else, so a wrong argument count fails early. Constructors
     * ignore object. With special set on an instance method, unreflectSpecial runs the declaring
     * class's own body even when the receiver overrides it, as a super call would. A wrapped
     * InvocationTargetException is unwrapped so the caller receives the exception that was
     * actually thrown.
     */
    static Object invoke(Executable executable, Object object, Object arguments, boolean special) throws Throwable {
        Object[] args = arguments(arguments, executable.getParameterTypes());
        executable.trySetAccessible();
        try {
            if (executable instanceof Constructor<?> constructor) return constructor.newInstance(args);
            Method method = (Method)executable;
            object = target(method, object);
            if (special && !Modifier.isStatic(method.getModifiers())) {
                Class<?> type = method.getDeclaringClass();
                return MethodHandles.privateLookupIn(type, MethodHandles.lookup()).unreflectSpecial(method, type).bindTo(object).invokeWithArguments(args);
            }
            return method.invoke(object, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Returns null for static members. For instance members it requires a non-null object of the
     * declaring class and throws otherwise.
     */
    static Object target(Member member, Object object) {
        if (Modifier.isStatic(member.getModifiers())) return null;
        if (object == null) throw new IllegalStateException("'obj' is null.");
        if (!member.getDeclaringClass().isInstance(object)) {
            throw new IllegalArgumentException("Object is not an instance of " + member.getDeclaringClass().getName());
        }
        return object;
    }

    /**
     * Lists the class and then each superclass, with every class followed depth-first by the
     * interfaces it declares. The LinkedHashSet drops an interface that is reached again and keeps
     * its first position.
     */
    static List<Class<?>> hierarchy(Class<?> type) {
        LinkedHashSet<Class<?>> set = new LinkedHashSet<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) addType(set, current);
        return new ArrayList<>(set);
    }

    private static void addType(Set<Class<?>> set, Class<?> type) {
        if (!set.add(type)) return;
        for (Class<?> parent : type.getInterfaces()) addType(set, parent);
    }

    static String describe(Object value) {
        return describe(value, new IdentityHashMap<Object, Boolean>());
    }

    /**
     * Checks run in order: strings are quoted, elements are named, and arrays show only their
     * component type and length. Maps and ObjectMaps print as braces, and they are tested before
     * the general Iterable case. Entries print as key=value, and anything else uses toString. Any
     * throwable raised while describing, including one from toString, becomes a placeholder naming
     * the exception class.
     */
    private static String describe(Object value, IdentityHashMap<Object, Boolean> visiting) {
        if (value == null) return "null";
        if (value == Undefined.instance) return "undefined";
        if (value instanceof CharSequence text) return "\"" + text + "\"";
        if (value instanceof Element element) return elementName(element);
        if (value.getClass().isArray()) return value.getClass().getComponentType().getTypeName() + "[" + Array.getLength(value) + "]";
        try {
            if (value instanceof Map<?, ?> map) return describeItems(map, map.entrySet(), true, visiting);
            if (value instanceof ObjectMap<?, ?> map) return describeItems(map, map, true, visiting);
            if (value instanceof Iterable<?> iterable) return describeItems(iterable, iterable, false, visiting);
            if (value instanceof Map.Entry<?, ?> entry) return describeEntry(entry, entry.getKey(), entry.getValue(), visiting);
            if (value instanceof ObjectMap.Entry<?, ?> entry) return describeEntry(entry, entry.key, entry.value, visiting);
            return String.valueOf(value);
        } catch (Throwable e) {
            return "<toString: " + e.getClass().getSimpleName() + ">";
        }
    }

    /**
     * visiting holds only the containers that are on the current nesting path, and a repeated put
     * means a cycle. Removing the container in finally lets the same container print again when it
     * appears side by side rather than nested. The counter goes up before the limit test, so 70
     * items print 64 descriptions followed by ", ...".
     */
    private static String describeItems(Object container, Iterable<?> items, boolean map, IdentityHashMap<Object, Boolean> visiting) {
        if (visiting.put(container, true) != null) return "<recursive>";
        try {
            StringBuilder out = new StringBuilder(map ? "{" : "[");
            int i = 0;
            for (Object item : items) {
                if (i++ > 0) out.append(", ");
                if (i == maxCollectionItems + 1) {
                    out.append("...");
                    break;
                }
                out.append(describe(item, visiting));
            }
            return out.append(map ? '}' : ']').toString();
        } finally {
            visiting.remove(container);
        }
    }

    /**
     * Entries are tracked as well, because an entry can hold the map that contains it.
     */
    private static String describeEntry(Object container, Object key, Object value, IdentityHashMap<Object, Boolean> visiting) {
        if (visiting.put(container, true) != null) return "<recursive>";
        try {
            return describe(key, visiting) + "=" + describe(value, visiting);
        } finally {
            visiting.remove(container);
        }
    }

    /**
     * The scene root prints as "ROOT". Anonymous classes have an empty simple name, so the nearest
     * named superclass is used instead. Button text and the element name are appended to give a
     * result such as "TextButton: Play [play]".
     */
    static String elementName(Element element) {
        if (Core.scene != null && element == Core.scene.root) return "ROOT";
        Class<?> type = element.getClass();
        while (type.isAnonymousClass() && type.getSuperclass() != null) type = type.getSuperclass();
        StringBuilder out = new StringBuilder(type.getSimpleName());
        if (element instanceof TextButton button && !button.getText().isEmpty()) out.append(": ").append(button.getText());
        if (element.name != null) out.append(" [").append(element.name).append(']');
        return out.toString();
    }

    /**
     * Strips InvocationTargetException layers to reach the real cause, giving a result such as
     * "IllegalArgumentException: Too many arguments".
     */
    static String error(Throwable error) {
        while (error instanceof InvocationTargetException && error.getCause() != null) error = error.getCause();
        return error.getClass().getSimpleName() + (error.getMessage() == null ? "" : ": " + error.getMessage());
    }
}
