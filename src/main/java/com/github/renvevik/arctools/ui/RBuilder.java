/*
 * Builds reflective editors for an object's fields inside a SelectTable. buildFor walks the
 * instance fields from the topmost superclass down and keeps those whose boxed type has an editor.
 * It adds one row per field: a checkbox for booleans, a text field for numbers, a ColorBlock for
 * colors, and cycling buttons for Interp constants and enum values. Each edit is written straight
 * back into the object through reflection. Runnable fields get no row and are only filled with a
 * shared no-op when null.
 */
package com.github.renvevik.arctools.ui;

import arc.graphics.Color;
import arc.math.Interp;
import arc.scene.Scene;
import arc.scene.ui.CheckBox;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Table;
import arc.util.Log;

import com.github.renvevik.arc.ui.ArcStyles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class RBuilder {
    private RBuilder() {
    }

    public static void show(Scene parent, String title, Object object, Set<String> ignored, Runnable changed) {
        SelectTable.show(parent, table -> {
            table.top().left();
            table.defaults().left().pad(2, 5, 2, 5);
            // A null ignore set is treated as empty.
            buildFor(table, parent, object.getClass(), object, ignored == null ? Set.of() : ignored);
        }, changed);
    }

    public static void buildFor(Table table, Scene parent, Class<?> type, Object object, Set<String> ignored) {
        int editable = 0;
        for (Field field : fields(type)) {
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers()) || ignored.contains(field.getName())) continue;
            Class<?> fieldType = box(field.getType());
            // Final fields are skipped except Color, whose object can still change in place.
            // Fields that cannot be made accessible are also skipped.
            if (!isEditable(fieldType) || Modifier.isFinal(field.getModifiers()) && fieldType != Color.class || !field.trySetAccessible()) continue;
            try {
                addField(table, parent, object, field, fieldType);
                editable++;
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.err("Unable to build field editor for " + field, e);
            }
        }
        // Runnable fields count here even though they add no row, so an object with only Runnable
        // fields shows an empty table.
        if (editable == 0) table.add("No editable parameters").pad(12).row();
    }

    private static void addField(Table table, Scene parent, Object object, Field field, Class<?> type) throws ReflectiveOperationException {
        String name = field.getName();
        if (type == Runnable.class) {
            // Runnable fields get no editor; a null one is set to a no-op.
            if (field.get(object) == null) field.set(object, emptyRun);
            return;
        }
        table.add(name).growX().left();

        if (type == Boolean.class) {
            CheckBox editor = new CheckBox("", ArcStyles.checkBox);
            // A null Boolean shows as unchecked.
            editor.setChecked(Boolean.TRUE.equals(field.get(object)));
            editor.changed(() -> write(field, object, editor.isChecked()));
            table.add(editor).size(42);
        } else if (Number.class.isAssignableFrom(type)) {
            // A null boxed number shows as the text null until it is edited.
            TextField editor = new TextField(String.valueOf(field.get(object)));
            editor.changed(() -> {
                try {
                    // Each change is parsed for the field's boxed type. Text that does not parse,
                    // such as 1.5 for an int, turns the field red and leaves the value untouched.
                    write(field, object, parseNumber(editor.getText(), type));
                    editor.setColor(Color.white);
                } catch (RuntimeException e) {
                    editor.setColor(ArcStyles.error);
                }
            });
            table.add(editor).width(140).height(42);
        } else if (type == Color.class) {
            Color value = (Color) field.get(object);
            // A null color is replaced with a white copy, so ColorBlock always gets an object to
            // edit.
            if (value == null) {
                value = new Color(Color.white);
                field.set(object, value);
            }
            Color mutable = value;
            ColorBlock.of(table.add().right(), parent, mutable, color -> {
                // Final Color fields are never reassigned; only the instance passed above carries
                // their edits.
                if (!Modifier.isFinal(field.getModifiers())) write(field, object, color);
            }, false);
        } else if (type == Interp.class) {
            List<NamedValue<Interp>> values = interpValues();
            // Matched by identity. An unknown or null current value selects index 0, and a null
            // field is then set to that value.
            int[] selected = {indexOf(values, field.get(object))};
            if (field.get(object) == null) field.set(object, values.get(selected[0]).value);
            TextButton editor = new TextButton(valueName(values, selected[0]), ArcStyles.toolTextButton);
            editor.clicked(() -> {
                // Cycles and wraps: with 3 values, index 2 goes to 0.
                selected[0] = (selected[0] + 1) % values.size();
                editor.setText(valueName(values, selected[0]));
                write(field, object, values.get(selected[0]).value);
            });
            table.add(editor).width(140).height(42);
        } else if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            // indexOf gives -1 for null or a missing value, which is clamped to the first constant
            // without writing it to the field.
            int[] selected = {Math.max(0, Arrays.asList(constants).indexOf(field.get(object)))};
            TextButton editor = new TextButton(String.valueOf(constants[selected[0]]), ArcStyles.toolTextButton);
            editor.clicked(() -> {
                selected[0] = (selected[0] + 1) % constants.length;
                editor.setText(String.valueOf(constants[selected[0]]));
                write(field, object, constants[selected[0]]);
            });
            table.add(editor).width(140).height(42);
        }
        table.row();
    }

    private static boolean isEditable(Class<?> type) {
        return type == Boolean.class || Number.class.isAssignableFrom(type)
                || type == Color.class || type == Interp.class || type.isEnum() || type == Runnable.class;
    }

    /**
     * Wraps the checked reflection exception so the editor lambdas can call it. The number editor
     * catches it as a RuntimeException.
     */
    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object parseNumber(String text, Class<?> type) {
        if (type == Byte.class) return Byte.parseByte(text);
        if (type == Short.class) return Short.parseShort(text);
        if (type == Integer.class) return Integer.parseInt(text);
        if (type == Long.class) return Long.parseLong(text);
        if (type == Float.class) return Float.parseFloat(text);
        if (type == Double.class) return Double.parseDouble(text);
        throw new IllegalArgumentException("Unsupported number type: " + type.getName());
    }

    private static List<Field> fields(Class<?> type) {
        List<Class<?>> chain = new ArrayList<>();
        // Collects the class chain up to, but excluding, Object.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) chain.add(current);
        LinkedHashMap<String, Field> fields = new LinkedHashMap<>();
        // Walked from the topmost superclass down. A subclass field with the same name replaces
        // the inherited one in the map but keeps its earlier position, and transient fields are
        // left out.
        for (int i = chain.size() - 1; i >= 0; i--) {
            for (Field field : chain.get(i).getDeclaredFields()) {
                if (!Modifier.isTransient(field.getModifiers())) fields.put(field.getName(), field);
            }
        }
        return new ArrayList<>(fields.values());
    }

    private static List<NamedValue<Interp>> interpValues() {
        List<NamedValue<Interp>> values = new ArrayList<>();
        // The identity set drops aliases, so a constant reachable under several names is listed
        // once, under the first name getFields returns.
        Set<Interp> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Field field : Interp.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Interp.class.isAssignableFrom(field.getType())) continue;
            try {
                Interp value = (Interp) field.get(null);
                if (value != null && seen.add(value)) values.add(new NamedValue<>(field.getName(), value));
            } catch (IllegalAccessException ignored) {
            }
        }
        // Sorted alphabetically, which sets the cycle order. linear is the fallback when no static
        // Interp field is found.
        values.sort(Comparator.comparing(NamedValue::name));
        if (values.isEmpty()) values.add(new NamedValue<>("linear", Interp.linear));
        return values;
    }

    private static int indexOf(List<NamedValue<Interp>> values, Object current) {
        for (int i = 0; i < values.size(); i++) if (values.get(i).value == current) return i;
        return 0;
    }

    private static String valueName(List<NamedValue<Interp>> values, int index) {
        return values.get(index).name;
    }

    /**
     * Primitive types map to their wrappers, so the type checks only compare wrapper classes. char
     * is returned as is and is not editable.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return type;
    }

    private record NamedValue<T>(String name, T value) {
    }

    /**
     * Shared no-op placed into null Runnable fields.
     */
    private static final Runnable emptyRun = () -> {};
}
