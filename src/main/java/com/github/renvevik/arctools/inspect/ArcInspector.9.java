package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Cons;
import arc.graphics.Color;
import arc.scene.Element;
import arc.scene.event.Touchable;
import arc.scene.ui.Label;
import arc.scene.ui.TextButton;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.Seq;
import arc.util.Align;
import arc.util.Reflect;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

public class ArcInspector {
    private static final Color underlineColor = Color.lightGray.cpy().a(0.5F);

    private final Element mask;
    private final InspectorReflection reflection = new InspectorReflection();

    /**
     * Dialog type that also carries the Window.IDisposable marker. Both constructors only forward
     * to InspectorDialog.
     */
    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }

    /**
     * Dialog that lists the fields, methods, constructors and nested classes of a type. When
     * object is null, instance members can be shown but not read, run or written.
     */
    private class JavaObjectInfo extends DisposableInspectorDialog {
        private final Object object;
        private final Class<?> type;
        private final Table build = new Table();

        // Open state of the fields, methods, constructors and classes sections.
        private final boolean[] open = {true, true, true, true};

        /**
         * These display settings are read once, when the dialog is built.
         */
        private boolean displaySynthetic = javaSetting("displaySynthetic", false);
        private boolean displayGeneric = javaSetting("displayGeneric", true);
        private boolean exactSearch = javaSetting("exactSearch", false);
        private boolean displayModifiers = javaSetting("displayModifiers", true);
        private boolean displayTypes = javaSetting("displayTypes", true);
        private boolean displayButtons = javaSetting("displayButtons", true);
        private boolean editNumbers = javaSetting("editNumbers", false);
        private boolean editStrings = javaSetting("editStrings", false);

        /**
         * Set by section() before its builder runs. Group keys made inside that builder start with
         * this index, so a field and a method with the same name get different keys.
         */
        private int activeSection;
        private int selectedModifiers = -1;
        private final Seq<ObjectValue> fields = new Seq<>();
        /**
         * Keyed by the Executable, so a method's last result stays the same ObjectValue each time
         * the lists are rebuilt.
         */
        private final ObjectMap<Executable, ObjectValue> results = new ObjectMap<>();
        private Pattern filter;

        /**
         * Order matters here: activeSection has to be set before builder.get so that the rows
         * built inside it take this section's index.
         */
        private void section(String text, int index, Cons<Table> builder) {
            build.button(text, ArcStyles.toggleTextButton, () -> open[index] = !open[index])
                    .growX()
                    .height(42)
                    .checked(button -> open[index])
                    .with(button -> button.getLabelCell().padLeft(10).growX().labelAlign(Align.left))
                    .row();
            build.image(ArcStyles.white).color(ArcStyles.accent).height(2).fill(0.75F, 0).growX().row();
            Table table = new Table();
            table.left().defaults().left().top();
            activeSection = index;
            builder.get(table);
            build.collapser(table, true, () -> open[index]).pad(4F, 6F, 4F, 6F).growX().padTop(8F).get().setDuration(0.1F);
            build.row();
            // An empty cell that grows to take up any leftover space after the section.
            build.add().grow().top().row();
        }

        private void classHeader(Table table, Class<?> owner, int colspan) {
            // Interfaces get a light gray header and classes get the accent color.
            table.add(owner.getTypeName()).wrap(true).color(owner.isInterface() ? Color.lightGray : ArcStyles.accent).growX().colspan(colspan).row();
            table.image(ArcStyles.white).color(Color.lightGray).height(1).growX().colspan(colspan).padTop(6).row();
        }

        private void fields(Table table, Class<?> owner) {
            Field[] fields = owner.getDeclaredFields();
            if (fields.length == 0) return;
            // The header is written at the first member that is shown. If every member is
            // synthetic and hidden, the class gets no header.
            boolean wroteHeader = false;

            for (Field field : fields) {
                if (!displaySynthetic && field.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 5);
                    wroteHeader = true;
                }
                // Index of this row's first cell. It is passed to remember() with the row's filter
                // test.
                int first = table.getCells().size;
                table.table(attr -> {
                    attr.left().defaults().left();
                    if (displayModifiers) attr.add(modifiers(field.getModifiers())).fontScale(0.7F).color(Color.lightGray).padRight(8).row();
                    if (displayTypes) addType(attr, field.getType(), displayGeneric ? field.getGenericType().getTypeName() : simpleName(field.getType()));
                }).top();
                Label name = copyLabel(field.getName());
                ArcInspector.this.contextMenu(name, () -> {
                    InspectorPopup menu = new InspectorPopup();
                    menu.item("Copy as JS", Icons.copy, () -> ArcInspector.this.copy(ArcInspector.this.reflection.store("Field", field)));
                    menu.item("Cpy field getter", Icons.copy, () -> ArcInspector.this.copy(fieldGetter(field)));
                    // A static field is read with a null instance, and an instance field with obj.
                    menu.item("Cpy value getter", Icons.copy, () -> ArcInspector.this.copy("T val = Reflect.get(" + javaClass(field.getDeclaringClass()) + ", " + (Modifier.isStatic(field.getModifiers()) ? "null" : "obj") + ", \"" + field.getName() + "\");"));
                    menu.item("Details", Icons.details, () -> ArcInspector.this.showJavaObject(field, Field.class));
                    return menu;
                });
                // Rows have five cells (attributes, name, " = ", value, buttons), which is why the
                // header and underline use colspan 5.
                String groupKey = activeSection + ":" + field.getName();
                table.add(nameWithFold(name, groupKey)).padTop(4).top().minWidth(Math.max(64, name.getPrefWidth()));
                table.add(" = ").color(Color.lightGray).top().padTop(6).touchable(Touchable.disabled);
                ObjectValue value = fieldValue(field);
                table.add(displayValue(value)).pad(4).growX().top();
                Table buttons = new Table();
                if (displayButtons) {
                    buttons.defaults().size(42);
                    // Primitive fields get no Info button. For other fields, Info opens the
                    // runtime class of the current value, or the declared type when the value is
                    // null.
                    if (!field.getType().isPrimitive()) {
                        buttons.button(Icons.details, ArcStyles.toolImageButton, 28, () -> ArcInspector.this.showJavaObject(value.value, value.value != null ? value.value.getClass() : field.getType())).tooltip("Info");
                    }
                    buttons.button(Icons.watch, ArcStyles.toolImageButton, () -> ArcInspector.this.watch(field.getName(), () -> InspectorReflection.read(field, object))).tooltip("Watch")
                            .disabled(button -> !Modifier.isStatic(field.getModifiers()) && object == null);
                }
                table.add(buttons).right().top();
                table.row();
                underline(table, 5);
                remember(table, first, () -> ArcInspector.this.valid(field), groupKey);
            }
        }

        private void methods(Table table, Class<?> owner) {
            Method[] methods = owner.getDeclaredMethods();
            if (methods.length == 0) return;
            boolean wroteHeader = false;

            for (Method method : methods) {
                if (!displaySynthetic && method.isSynthetic()) continue;
                if (!wroteHeader) {
                    // Rows have four cells (attributes, name, body, empty filler), so colspan is
                    // 4.
                    classHeader(table, owner, 4);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.table(attr -> {
                    attr.left().defaults().left();
                    if (displayModifiers) attr.add(modifiers(method.getModifiers())).fontScale(0.7F).color(Color.lightGray).padRight(8).row();
                    if (displayTypes) addType(attr, method.getReturnType(), displayGeneric ? method.getGenericReturnType().getTypeName() : simpleName(method.getReturnType()));
                }).top();
                Label name = copyLabel(method.getName());
                // Reusing the stored ObjectValue keeps an earlier Run result visible after a
                // rebuild.
                ObjectValue result = results.get(method);
                if (result == null) {
                    result = new ObjectValue(method.getReturnType(), object, null, null);
                    results.put(method, result);
                }
                ObjectValue value = result;
                ArcInspector.this.contextMenu(name, () -> executableMenu(method, value));
                String groupKey = activeSection + ":" + method.getName();
                table.add(nameWithFold(name, groupKey)).padTop(4).top().minWidth(Math.max(72, name.getPrefWidth()));
                table.table(body -> {
                    body.left().defaults().left();
                    body.add(argsAndExceptions(method)).growY().pad(4).left();
                    body.add(displayValue(value)).growX().top();
                    Table buttons = new Table();
                    if (displayButtons) {
                        buttons.defaults().size(42);
                        // Run and Watch need a method with no parameters, plus either an instance
                        // or a static method.
                        if (method.getParameterCount() == 0 && (object != null || Modifier.isStatic(method.getModifiers()))) {
                            buttons.button(Icons.execute, ArcStyles.toolImageButton, () -> invoke(method, value, false)).tooltip("Run");
                            buttons.button(Icons.watch, ArcStyles.toolImageButton, () -> ArcInspector.this.watch(method.getName(), () -> InspectorReflection.invoke(method, object, new Object[0], false))).tooltip("Watch");
                        }
                        if (!method.getReturnType().isPrimitive()) {
                            // Info stays disabled until the method has been run and its value
                            // assigned.
                            buttons.button(Icons.details, ArcStyles.toolImageButton, 28, () -> ArcInspector.this.showJavaObject(value.value, value.value != null ? value.value.getClass() : method.getReturnType())).tooltip("Info").disabled(button -> !value.assigned);
                        }
                    }
                    body.add(buttons).right().top();
                }).growX().left().top();
                table.add().top();
                table.row();
                underline(table, 4);
                remember(table, first, () -> ArcInspector.this.valid(method), groupKey);
            }
        }

        private void constructors(Table table, Class<?> owner) {
            if (owner.getDeclaredConstructors().length == 0) return;
            boolean wroteHeader = false;

            for (Constructor<?> constructor : owner.getDeclaredConstructors()) {
                if (!displaySynthetic && constructor.isSynthetic()) continue;
                if (!wroteHeader) {
                    classHeader(table, owner, 4);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                // When modifiers are hidden, an empty cell still fills the column so the row keeps
                // four cells.
                table.add(displayModifiers ? modifiers(constructor.getModifiers()) : "").fontScale(0.7F).color(Color.lightGray).padRight(8);
                Label name = copyLabel(simpleName(constructor.getDeclaringClass()));
                ObjectValue result = results.get(constructor);
                if (result == null) {
                    result = new ObjectValue(constructor.getDeclaringClass(), object, null, null);
                    results.put(constructor, result);
                }
                ObjectValue value = result;
                ArcInspector.this.contextMenu(name, () -> executableMenu(constructor, value));
                table.add(name).labelAlign(Align.top).padTop(4).top().minWidth(Math.max(96, name.getPrefWidth()));
                table.add(argsAndExceptions(constructor)).growY().pad(4).left();
                table.add(displayValue(value)).growX().top();
                table.row();
                underline(table, 4);
                // Constructors pass no group key, so they are filtered one row at a time.
                remember(table, first, () -> ArcInspector.this.valid(constructor));
            }
        }

        private void classes(Table table, Class<?> owner) {
            Class<?>[] classes = owner.getDeclaredClasses();
            if (classes.length == 0) return;
            boolean wroteHeader = false;

            for (Class<?> clazz : classes) {
                String label = classLabel(clazz);
                if (!displaySynthetic && clazz.isSynthetic()) continue;
                if (!wroteHeader) {
                    // Each nested class is a single cell with its own inner table, so colspan is
                    // 1.
                    classHeader(table, owner, 1);
                    wroteHeader = true;
                }
                int first = table.getCells().size;
                table.table(t -> {
                    t.left().top().defaults().left().padTop(4F);
                    if (displayModifiers) t.add(classModifiers(clazz)).fontScale(1F).color(Color.lightGray).padRight(8F);
                    TextButton name = new TextButton(clazz.getSimpleName(), ArcStyles.toolTextButton);
                    name.getLabel().setWrap(false);
                    name.clicked(() -> ArcInspector.this.showJavaObject(clazz));
                    name.getLabel().setColor(ArcStyles.accent);
                    t.add(name).padRight(8);
                    Class<?> superClass = clazz.getSuperclass();
                    if (superClass != null) {
                        t.add(" extends ").color(Color.lightGray).padRight(8);
                        addType(t, superClass, superClass.getSimpleName());
                    }
                    Class<?>[] interfaces = clazz.getInterfaces();
                    if (interfaces.length > 0) {
                        t.add(" implements ").color(Color.lightGray).padRight(8);
                        for (Class<?> type : interfaces) addType(t, type, type.getSimpleName());
                    }
                    if (displayButtons) t.add(buttonsFor(clazz, label)).right();
                }).growX().left().top().row();
                underline(table, 1);
                remember(table, first, () -> validClass(clazz));
            }
        }

        private boolean valid(String text) {
            // A null filter accepts every name. With exactSearch the whole name must match.
            // Otherwise a match anywhere in the name is enough, so "get" matches "target".
            return filter == null || (exactSearch ? filter.matcher(text).matches() : filter.matcher(text).find());
        }

        private ObjectValue fieldValue(Field field) {
            // A field can be written only if it is not final and there is somewhere to write it:
            // an instance, or a static field.
            boolean writable = !Modifier.isFinal(field.getModifiers()) && (object != null || Modifier.isStatic(field.getModifiers()));
            ObjectValue value = new ObjectValue(field.getType(), object, () -> InspectorReflection.read(field, object), writable ? v -> InspectorReflection.write(field, object, v) : null);
            fields.add(value);
            // Editors are added only when the first read succeeded.
            if (writable && value.error == null) {
                Class<?> fieldType = field.getType();
                // Boolean fields, primitive or boxed, always get a toggle. The edit settings do
                // not affect them.
                if (fieldType != boolean.class && fieldType != Boolean.class) {
                    // Numeric editing covers byte, short, int, long, float, double and Number
                    // subclasses. char is left out. Strings need editStrings.
                    if (editNumbers && ((fieldType.isPrimitive() && fieldType != char.class) || Number.class.isAssignableFrom(fieldType)) || (editStrings && fieldType == String.class)) {
                        TextField editor = createEditor(value, fieldType);
                        value.clearChildren();
                        value.add(editor).height(42).growX();
                        // For strings the current value label goes on a new row under the editor.
                        // Numbers keep both on one row.
                        if (fieldType == String.class) value.row();
                        value.add(value.label).minWidth(64).growX().top();
                    } else if (fieldType.isEnum()) {
                        // Writable enums are edited by clicking the value label, which opens a
                        // menu of the enum's constants.
                        value.label.clicked(() -> {
                            InspectorPopup menu = new InspectorPopup();
                            for (Object constant : fieldType.getEnumConstants()) menu.item(String.valueOf(constant), () -> ArcInspector.this.runChecked(() -> value.write(constant)));
                            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
                        });
                    }
                } else {
                    TextButton toggle = createToggle(value);
                    value.clearChildren();
                    value.add(toggle).size(96, 42);
                    value.add(value.label).minWidth(64).growX().top();
                }
            }
            return value;
        }

        private TextButton createToggle(ObjectValue value) {
            TextButton toggle = new TextButton("", ArcStyles.toggleTextButton);
            // A null value (a failed read or a null Boolean) disables the toggle and shows
            // "ERROR".
            toggle.setDisabled(() -> value.value == null);
            toggle.update(() -> {
                toggle.setText(value.value == null ? "ERROR" : Boolean.TRUE.equals(value.value) ? "TRUE" : "FALSE");
                toggle.setChecked(Boolean.TRUE.equals(value.value));
            });
            // Each click writes the opposite of the current value.
            toggle.clicked(() -> ArcInspector.this.runChecked(() -> value.write(!Boolean.TRUE.equals(value.value))));
            return toggle;
        }

        private TextField createEditor(ObjectValue value, Class<?> fieldType) {
            TextField editor = new TextField(value.value == null ? "null" : String.valueOf(value.value));
            editor.changed(() -> {
                try {
                    // String text is written as typed. Any other text goes to reflection.evaluate
                    // along with the object and the current value under the name "p1".
                    Object replacement = fieldType == String.class ? editor.getText() : ArcInspector.this.reflection.evaluate(editor.getText(), object, "p1", value.value);
                    value.write(replacement);
                    editor.setColor(Color.white);
                } catch (Throwable ignored) {
                    editor.setColor(Color.red);
                }
            });
            editor.update(() -> {
                // The editor is refreshed from the live value only while it has no keyboard focus,
                // so text being typed is not overwritten every frame.
                if (!editor.hasKeyboard()) editor.setText(value.value == null ? "null" : String.valueOf(value.value));
            });
            return editor;
        }

        private String classLabel(Class<?> clazz) {
            return classModifiers(clazz) + " " + clazz.getTypeName();
        }

        private String classModifiers(Class<?> clazz) {
            StringBuilder out = new StringBuilder();
            int modifiers = clazz.getModifiers() & ~Modifier.classModifiers();
            if (modifiers != 0) out.append(Modifier.toString(modifiers)).append(' ');
            // "static " is written separately here, from the full modifier set.
            if (Modifier.isStatic(clazz.getModifiers())) out.append("static ");
            if (!clazz.isInterface()) out.append("class");
            else out.append("interface");
            return out.toString();
        }

        private String modifiers(int modifiers) {
            String text = Modifier.toString(modifiers);
            // A trailing space is added so callers can put the type right after it. No modifiers
            // gives "" rather than " ".
            return text.isEmpty() ? "" : text + " ";
        }

        private String identity() {
            // identityHashCode tells instances apart even when hashCode is overridden. "NULL"
            // marks a dialog with no instance.
            return object == null ? "NULL" : String.valueOf(System.identityHashCode(object));
        }

        private Label copyLabel(String text) {
            Label label = new Label(text);
            label.setAlignment(Align.left | Align.top);
            label.setWrap(false);
            label.clicked(() -> ArcInspector.this.copy(text));
            return label;
        }

        private Table buttonsFor(Object value, String copyText) {
            Table table = new Table();
            table.right().defaults().size(60, 42);
            table.button("Copy", ArcStyles.toolTextButton, () -> ArcInspector.this.copy(copyText));
            table.button(Icons.details, ArcStyles.toolImageButton, 28, () -> {
                if (value instanceof Class<?>) ArcInspector.this.showJavaObject((Class<?>) value);
                else if (value != null) ArcInspector.this.showJavaObject(value);
            }).size(42).tooltip("Info").disabled(button -> value == null || simpleValue(value instanceof Class<?> clazz ? clazz : value.getClass()));
            return table;
        }

        private Table argsAndExceptions(Executable executable) {
            Table table = new Table();
            table.left().defaults().left();
            table.table(args -> {
                args.left().defaults().left();
                args.add("(").color(Color.lightGray);
                Class<?>[] parameters = executable.getParameterTypes();
                // Indexed in step with parameters, with the same i for both arrays.
                Type[] generic = executable.getGenericParameterTypes();
                for (int i = 0; i < parameters.length; i++) {
                    if (i > 0) args.add(", ").color(Color.lightGray);
                    addType(args, parameters[i], displayGeneric ? generic[i].getTypeName() : simpleName(parameters[i]));
                }
                args.add(")").color(Color.lightGray);
            }).row();
            Class<?>[] exceptions = executable.getExceptionTypes();
            if (exceptions.length > 0) table.table(thrown -> {
                thrown.left().defaults().left();
                // "throws" is drawn in a reddish color so it stands out from the parameter list.
                thrown.add("throws ").color(Color.valueOf("ff8877ff"));
                for (int i = 0; i < exceptions.length; i++) {
                    if (i > 0) thrown.add(", ").color(Color.lightGray);
                    addType(thrown, exceptions[i], simpleName(exceptions[i]));
                }
            }).row();
            return table;
        }

        private void underline(Table table, int colspan) {
            table.image(ArcStyles.white).color(underlineColor).height(1).growX().colspan(colspan).row();
        }

        private boolean simpleValue(Class<?> valueType) {
            return valueType.isPrimitive() || valueType.isEnum() || Reflect.isWrapper(valueType) || valueType == String.class || CharSequence.class.isAssignableFrom(valueType);
        }

        private String simpleName(Class<?> valueType) {
            // Arrays are named recursively, so int[][] becomes "int[]" plus "[]".
            if (valueType.isArray()) return simpleName(valueType.getComponentType()) + "[]";
            String name = valueType.getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is used instead, for
            // example "Outer$1".
            return name.isEmpty() ? valueType.getName() : name;
        }
    }
}
