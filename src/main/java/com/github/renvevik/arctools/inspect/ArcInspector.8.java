package com.github.renvevik.arctools.inspect;

import arc.Core;
import arc.func.Boolp;
import arc.graphics.Color;
import arc.scene.Element;
import arc.scene.Scene;
import arc.scene.ui.ImageButton;
import arc.scene.ui.Label;
import arc.scene.ui.ScrollPane;
import arc.scene.ui.TextField;
import arc.scene.ui.layout.Cell;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.ObjectSet;
import arc.struct.Seq;

import com.github.renvevik.arc.ui.ArcStyles;
import com.github.renvevik.arctools.ui.BindCell;
import com.github.renvevik.arctools.ui.Icons;
import com.github.renvevik.arctools.ui.Window;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ArcInspector {
    @FunctionalInterface
    private interface ValueGetter {
        Object get() throws Throwable;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void set(Object value) throws Throwable;
    }

    private final Scene scene;
    private final InspectorReflection reflection = new InspectorReflection();

    private class JavaObjectInfo extends DisposableInspectorDialog {
        private final Object object;
        private final Class<?> type;
        private final Table build = new Table();
        private final TextField search = new TextField("");

        private boolean autoRefresh = javaSetting("autoRefresh", true);
        private boolean displaySynthetic = javaSetting("displaySynthetic", false);
        private boolean displayGeneric = javaSetting("displayGeneric", true);
        private boolean exactSearch = javaSetting("exactSearch", false);

        private boolean displayModifiers = javaSetting("displayModifiers", true);
        private boolean displayTypes = javaSetting("displayTypes", true);
        private boolean displayButtons = javaSetting("displayButtons", true);
        private boolean displayValues = javaSetting("displayValues", true);

        private boolean editNumbers = javaSetting("editNumbers", false);
        private boolean editStrings = javaSetting("editStrings", false);
        private boolean foldedNames = javaSetting("foldedNames", false);

        private int searchMode;
        private int selectedModifiers = -1;
        private boolean blacklist;
        private final Seq<ObjectValue> fields = new Seq<>();
        private final ObjectMap<Executable, ObjectValue> results = new ObjectMap<>();
        private final Seq<FilteredRow> filteredRows = new Seq<>();
        private final Seq<MemberGroup> memberGroups = new Seq<>();
        private final ObjectMap<String, Seq<FilteredRow>> sameNames = new ObjectMap<>();
        private final ObjectMap<String, Cell<ImageButton>> foldButtons = new ObjectMap<>();
        private final ObjectMap<String, ImageButton> foldImages = new ObjectMap<>();
        private final ObjectSet<String> unfoldedNames = new ObjectSet<>();
        private Pattern filter;

        private record MemberGroup(Cell<Table> cell, Table table, int first, int end) {}

        private class FilteredRow {
            final Boolp visible;
            final Seq<BindCell> cells;
            final String groupKey;

            FilteredRow(Boolp visible, Seq<BindCell> cells, String groupKey) {
                this.visible = visible;
                this.cells = cells;
                this.groupKey = groupKey;
            }

            boolean shown() {
                if (!visible.get()) {
                    return false;
                }
                // a folded group only shows its first row
                if (!foldedNames || filter != null || groupKey == null || unfoldedNames.contains(groupKey)) {
                    return true;
                }
                Seq<FilteredRow> group = sameNames.get(groupKey);
                return group == null || group.first() == this;
            }

            void apply() {
                boolean show = shown();
                for (BindCell cell : cells) {
                    cell.toggle(show);
                }
            }
        }

        /**
         * Clears and re-lays out the whole dialog. The search field and toggles keep their state
         * across calls because they are fields, not rebuilt here.
         */
        private void build() {
            cont.clearChildren();
            cont.top().left().defaults().left().growX();

            Table topTable = new Table();
            topTable.left().defaults().left().growX();
            topTable.pane(toolbar -> _lambda$build$2(toolbar))
                .with(pane -> _lambda$build$3(pane)).height(42f).growX().row();
            search.setMessageText("search");
            // Typing only re-filters the existing rows. It does not rebuild, so member tables are
            // not recreated on every keystroke.
            search.changed(this::filterMembers);
            topTable.table(row -> _lambda$build$4(row)).growX().height(42f).row();
            topTable.table(toolbar -> _lambda$build$8(toolbar)).pad(6f, 10f, 6f, 10f).growX().row();

            cont.add(topTable).growX().row();
            build.left().top().defaults().left().growX();
            cont.add(new ScrollPane(build, ArcStyles.scrollPane)).grow().minHeight(160f).row();

            rebuild();
        }

        private void rebuild() {
            String text = search.getText();
            // An empty search leaves filter null. A null filter also turns off name folding in
            // shown() and hides the fold buttons in applyFilter().
            filter = text == null || text.isEmpty() ? null : compileFilter(text);
            build.clearChildren();
            fields.clear();
            results.clear();
            filteredRows.clear();
            memberGroups.clear();
            sameNames.clear();
            foldButtons.clear();
            foldImages.clear();
            // Arrays, lists, maps and primitives get an element listing above the member sections.
            // contents() returns early for primitives.
            if (type.isArray() || object instanceof List<?> || object instanceof Map<?, ?> || type.isPrimitive()) {
                contents();
            }
            section("Fields", 0, table -> _lambda$rebuild$9(table));
            section("Methods", 1, table -> _lambda$rebuild$10(table));
            section("Constructors", 2, table -> _lambda$rebuild$11(table));
            section("Classes", 3, table -> _lambda$rebuild$12(table));
            applyFilter();
        }

        private void refreshValues() {
            for (ObjectValue value : fields) {
                value.refresh();
            }
            // Only method results are reset here. Constructor results keep the instance they
            // produced.
            ObjectMap.Entries<Executable, ObjectValue> entries = results.iterator();
            while (entries.hasNext()) {
                ObjectMap.Entry<Executable, ObjectValue> entry = entries.next();
                if (entry.key instanceof Method) {
                    entry.value.resetValue();
                }
            }
        }

        private void filterMembers() {
            String text = search.getText();
            filter = text == null || text.isEmpty() ? null : compileFilter(text);
            applyFilter();
        }

        private void applyFilter() {
            for (FilteredRow row : filteredRows) {
                row.apply();
            }
            ObjectMap.Entries<String, Cell<ImageButton>> entries = foldButtons.iterator();
            while (entries.hasNext()) {
                ObjectMap.Entry<String, Cell<ImageButton>> entry = entries.next();
                Seq<FilteredRow> group = sameNames.get(entry.key);
                // A fold button appears only when folding is on, no filter is active and at least
                // two rows share the name. Otherwise the cell is emptied and sized to 0 so it
                // takes no space.
                boolean show = foldedNames && filter == null && group != null && group.size > 1;
                entry.value.setElement(show ? foldImages.get(entry.key) : null);
                entry.value.size(show ? 24f : 0f);
            }
            for (MemberGroup group : memberGroups) {
                boolean visible = false;
                // first and end index into filteredRows, as recorded by memberTable() around the
                // builder call. They stay valid only until the next rebuild clears the list.
                for (int i = group.first; i < group.end; i++) {
                    if (filteredRows.get(i).shown()) {
                        visible = true;
                        break;
                    }
                }
                // A member table with no shown rows is detached from its cell, which hides the
                // section heading space as well.
                group.cell.setElement(visible ? group.table : null);
            }
            build.invalidateHierarchy();
        }

        private void remember(Table table, int first, Boolp visible) {
            remember(table, first, visible, null);
        }

        @SuppressWarnings("unchecked")
        private void remember(Table table, int first, Boolp visible, String groupKey) {
            Seq<BindCell> cells = new Seq<>();
            // Takes every cell from first to the current end of the table. Callers must read the
            // cell count before adding the row's cells and call this right after.
            for (int i = first; i < table.getCells().size; i++) {
                cells.add(BindCell.ofConst((Cell<? extends Element>) table.getCells().get(i)));
            }
            FilteredRow row = new FilteredRow(visible, cells, groupKey);
            filteredRows.add(row);
            if (groupKey != null) {
                Seq<FilteredRow> group = sameNames.get(groupKey);
                if (group == null) {
                    group = new Seq<>();
                    sameNames.put(groupKey, group);
                }
                group.add(row);
            }
        }

        private Element nameWithFold(Label name, String key) {
            // Only the first member with a given name gets the fold button. Later same-name
            // members get the bare label.
            if (foldButtons.containsKey(key)) {
                return name;
            }
            Table wrapper = new Table();
            wrapper.left();
            wrapper.add(name).growX().left();
            Cell<ImageButton> cell = wrapper.button(Icons.down, ArcStyles.toolImageButton, () -> {
                // ObjectSet.add returns false when the key is already present, so this toggles the
                // key between unfolded and folded.
                if (!unfoldedNames.add(key)) {
                    unfoldedNames.remove(key);
                }
                applyFilter();
            }).size(24f);
            foldButtons.put(key, cell);
            foldImages.put(key, cell.get());
            return wrapper;
        }

        private void memberTable(Table parent, Class<?> owner, BiConsumer<Table, Class<?>> builder) {
            Table table = new Table();
            table.left().top().defaults().left().top();
            // Row indices added by the builder fall in [first, filteredRows.size). This becomes
            // the MemberGroup range.
            int first = filteredRows.size;
            builder.accept(table, owner);
            // An owner class that contributed nothing gets no table, so it has no MemberGroup
            // either.
            if (table.hasChildren()) {
                Cell<Table> cell = parent.add(table).growX();
                cell.row();
                memberGroups.add(new MemberGroup(cell, table, first, filteredRows.size));
            }
        }

        private void settings() {
            InspectorPopup menu = new InspectorPopup();
            setting(menu, "Auto Refresh", "autoRefresh", () -> autoRefresh, () -> autoRefresh = !autoRefresh);
            // Folding and exact search only change visibility, so re-filtering is enough. The
            // display and edit toggles below change how rows are built, so they need rebuild().
            setting(menu, "Fold Same Name", "foldedNames", () -> foldedNames, () -> {
                foldedNames = !foldedNames;
                applyFilter();
            });
            setting(menu, "Search Exact", "exactSearch", () -> exactSearch, () -> {
                exactSearch = !exactSearch;
                applyFilter();
            });
            setting(menu, "Display Generic", "displayGeneric", () -> displayGeneric, () -> {
                displayGeneric = !displayGeneric;
                rebuild();
            });
            setting(menu, "Display Synthetic", "displaySynthetic", () -> displaySynthetic, () -> {
                displaySynthetic = !displaySynthetic;
                rebuild();
            });
            menu.separator();
            setting(menu, "Display Modifiers", "displayModifiers", () -> displayModifiers, () -> {
                displayModifiers = !displayModifiers;
                rebuild();
            });
            setting(menu, "Display Type", "displayTypes", () -> displayTypes, () -> {
                displayTypes = !displayTypes;
                rebuild();
            });
            setting(menu, "Display Value", "displayValues", () -> displayValues, () -> {
                displayValues = !displayValues;
                rebuild();
            });
            setting(menu, "Display Buttons", "displayButtons", () -> displayButtons, () -> {
                displayButtons = !displayButtons;
                rebuild();
            });
            menu.separator();
            setting(menu, "Edit Number", "editNumbers", () -> editNumbers, () -> {
                editNumbers = !editNumbers;
                rebuild();
            });
            setting(menu, "Edit String", "editStrings", () -> editStrings, () -> {
                editStrings = !editStrings;
                rebuild();
            });
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        private void setting(InspectorPopup menu, String text, String key, Boolp getter, Runnable changed) {
            menu.check(text, getter, () -> {
                changed.run();
                // Runs after the toggle, so the getter returns the new value, and that value is
                // persisted under the same key javaSetting() reads.
                Core.settings.put("arcui.inspect.java." + key, getter.get());
            });
        }

        private void filters() {
            InspectorPopup menu = new InspectorPopup();
            // The order of these modes must match the searchMode cases: 0 name, 1 field or return
            // type, 2 parameters, 3 exceptions.
            String[] modes = {"Name", "Field Type / Return Type", "Parameters", "Exceptions"};
            for (int i = 0; i < modes.length; i++) {
                int index = i;
                menu.check(modes[i], () -> searchMode == index, () -> {
                    searchMode = index;
                    applyFilter();
                });
            }
            menu.separator();
            menu.check("Blacklist", () -> blacklist, () -> {
                blacklist = !blacklist;
                applyFilter();
            });
            menu.item("Modifiers", Icons.filter, this::modifierFilter);
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        private void modifierFilter() {
            InspectorPopup menu = new InspectorPopup();
            int[] masks = {Modifier.PUBLIC, Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL, Modifier.SYNCHRONIZED, Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.NATIVE, Modifier.INTERFACE, Modifier.ABSTRACT, Modifier.STRICT};
            menu.items.table(table -> _lambda$modifierFilter$42(masks, table)).growX();
            menu.showAt(Core.input.mouseX(), Core.input.mouseY());
        }

        private boolean valid(Member member) {
            // The XOR with blacklist inverts the combined modifier and search test. With blacklist
            // on, only non-matching members are shown.
            return (validModifiers(member.getModifiers()) && matchesMember(member)) != blacklist;
        }

        private boolean validModifiers(int modifiers) {
            // selectedModifiers starts at -1, so every bit is set and any non-zero modifier set
            // passes. Members with no modifiers at all always pass this check, whatever is
            // selected.
            return modifiers == 0 || (modifiers & selectedModifiers) != 0;
        }

        private boolean matchesMember(Member member) {
            if (filter == null) {
                return true;
            }
            boolean z;
            switch (searchMode) {
                case 1:
                    // Constructors never match in mode 1, because they have neither a field type
                    // nor a return type.
                    z = member instanceof Field field
                        ? valid(field.getType().getTypeName())
                        : member instanceof Method method && valid(method.getReturnType().getTypeName());
                    break;
                case 2:
                    // Fields never match in the parameter or exception modes.
                    z = member instanceof Executable executable && anyType(executable.getParameterTypes());
                    break;
                case 3:
                    z = member instanceof Executable executable && anyType(executable.getExceptionTypes());
                    break;
                default:
                    z = valid(member.getName());
                    break;
            }
            return z;
        }

        private boolean validClass(Class<?> type) {
            boolean z;
            switch (searchMode) {
                case 0:
                    // A class matches on either its binary name or its simple name. In parameter
                    // and exception modes no class matches, which under blacklist means every
                    // class passes.
                    z = valid(type.getName()) || valid(type.getSimpleName());
                    break;
                case 1:
                    z = valid(type.getTypeName());
                    break;
                default:
                    z = false;
                    break;
            }
            boolean matches = z;
            return (validModifiers(type.getModifiers()) && matches) != blacklist;
        }

        private boolean anyType(Class<?>[] types) {
            for (Class<?> clazz : types) {
                if (valid(clazz.getTypeName())) {
                    return true;
                }
            }
            return false;
        }

        private void addType(Table table, Class<?> type, String text) {
            Label label = new Label(text);
            label.setColor(ArcStyles.accent);
            label.setFontScale(0.9f);
            label.clicked(() -> ArcInspector.this.showJavaObject(null, type));
            table.add(label).padRight(16f);
        }

        private String classExpression(Class<?> owner) {
            // Used when getCanonicalName() is null, as for local and anonymous classes or arrays
            // of them. The binary name is passed to Class.forName instead.
            return "java.lang.Class.forName(\"" + owner.getName() + "\")";
        }

        private String javaClass(Class<?> owner) {
            String name = owner.getCanonicalName();
            return name == null ? classExpression(owner) : name + ".class";
        }

        private String fieldGetter(Field field) {
            return "Field field = " + javaClass(field.getDeclaringClass()) + ".getDeclaredField(\"" + field.getName() + "\");";
        }

        private String executableGetter(Executable executable) {
            boolean method = executable instanceof Method;
            StringBuilder code = new StringBuilder(method ? "Method m = " : "Constructor<?> c = ");
            code.append(javaClass(executable.getDeclaringClass()));
            // The method name is already emitted, so every parameter needs a leading ", ". For a
            // constructor only the second parameter onward does. For example,
            // getDeclaredMethod("f", int.class) but getDeclaredConstructor(int.class,
            // String.class).
            code.append(method ? ".getDeclaredMethod(\"" + executable.getName() + "\"" : ".getDeclaredConstructor(");
            Class<?>[] types = executable.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (method || i > 0) {
                    code.append(", ");
                }
                code.append(javaClass(types[i]));
            }
            return code.append(");").toString();
        }

        /**
         * For a static f(int) this yields T val = Reflect.invoke(X.class, null, "f", new
         * Object[]{p0}, int.class);. With no parameters the argument array is the literal null.
         */
        private String methodValueGetter(Method method) {
            StringBuilder code = new StringBuilder("T val = Reflect.invoke(");
            code.append(javaClass(method.getDeclaringClass())).append(", ")
                .append(Modifier.isStatic(method.getModifiers()) ? "null" : "object").append(", \"").append(method.getName()).append("\", ");
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 0) {
                code.append("null");
            } else {
                code.append("new Object[]{");
                for (int i = 0; i < parameters.length; i++) {
                    if (i > 0) {
                        code.append(", ");
                    }
                    code.append("p").append(i);
                }
                code.append("}");
                for (Class<?> parameter : parameters) {
                    code.append(", ").append(javaClass(parameter));
                }
            }
            return code.append(");").toString();
        }

        private InspectorPopup executableMenu(Executable executable, ObjectValue result) {
            InspectorPopup menu = new InspectorPopup();
            menu.item("Copy as JS", Icons.copy, () -> ArcInspector.this.copy(ArcInspector.this.reflection.store(executable instanceof Method ? "method" : "constructor", executable)));
            menu.item(executable instanceof Method ? "Cpy method getter" : "Cpy reflect getter", Icons.copy, () -> ArcInspector.this.copy(executableGetter(executable)));
            if (executable instanceof Method method) {
                menu.item("Cpy value getter", Icons.copy, () -> ArcInspector.this.copy(methodValueGetter(method)));
            }
            // The Boolp is true when canInvoke() fails. InvokeSpecial additionally excludes
            // abstract executables, since they have no body to call directly.
            menu.item("Invoke", Icons.box, () -> !canInvoke(executable), () -> invoke(executable, result, false));
            menu.item("InvokeSpecial", Icons.box, () -> !canInvoke(executable) || Modifier.isAbstract(executable.getModifiers()), () -> invoke(executable, result, true));
            menu.item("Details", Icons.details, () -> ArcInspector.this.showJavaObject(executable, executable instanceof Method ? Method.class : Constructor.class));
            return menu;
        }

        private boolean canInvoke(Executable executable) {
            if (executable instanceof Constructor<?> constructor) {
                // Abstract classes, which include interfaces by modifier, and enums cannot be
                // constructed reflectively.
                return !Modifier.isAbstract(constructor.getDeclaringClass().getModifiers()) && !constructor.getDeclaringClass().isEnum();
            }
            // Instance methods need a target object. Static ones do not.
            return object != null || Modifier.isStatic(executable.getModifiers());
        }

        private void invoke(Executable executable, ObjectValue result, boolean special) {
            ValueSetter apply = values -> {
                try {
                    Object value = InspectorReflection.invoke(executable, object, values, special);
                    result.set(value);
                    // Void methods report "<void>" instead of showing the null that invoke
                    // returns.
                    if (executable instanceof Method method && method.getReturnType() == void.class) {
                        result.label.setText("<void>");
                    }
                    if (executable instanceof Constructor) {
                        // A newly constructed instance is stored and its reference expression
                        // copied, so it can be reached after the dialog closes.
                        ArcInspector.this.copy(ArcInspector.this.reflection.store("Instance", value));
                    }
                } catch (Throwable throwable) {
                    // The failure is shown on the result row and then rethrown, so the caller also
                    // sees it.
                    result.fail(throwable);
                    throw throwable;
                }
            };
            // No-argument executables run at once with an empty array. Otherwise the user is asked
            // for the arguments, starting from "[]".
            if (executable.getParameterCount() == 0) {
                ArcInspector.this.runChecked(() -> apply.set(new Object[0]));
            } else {
                ArcInspector.this.requestValue(executable.toGenericString(), "[]", object, "m0", executable, apply);
            }
        }

        private void contents() {
            if (type.isPrimitive()) {
                build.add("<PRIMITIVE>").color(Color.gray).row();
                build.add(type.getTypeName()).color(ArcStyles.accent).row();
                build.add(InspectorReflection.describe(object)).row();
                return;
            }
            Table entries = new Table();
            entries.left().top().defaults().left().top();
            // A null array yields an empty entry table. The List and Map branches also skip null,
            // because instanceof is false for null.
            if (object != null && type.isArray()) {
                Class<?> component = type.getComponentType();
                int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    int index = i;
                    // The entered value is converted to the component type before Array.set, so
                    // primitive arrays accept it.
                    addEntry(entries, "[" + i + "]", component, () -> Array.get(object, index),
                        value -> Array.set(object, index, InspectorReflection.convert(value, component)));
                }
            } else if (object instanceof List<?> list) {
                // Indices are fixed when the list is built. Changes in list size show up only
                // after a rebuild.
                for (int i = 0; i < list.size(); i++) {
                    int index = i;
                    addEntry(entries, "[" + i + "]", Object.class, () -> list.get(index), value -> setListValue(list, index, value));
                }
            } else if (object instanceof Map<?, ?> map) {
                // The keys are snapshotted once, so keys added later appear only after a rebuild.
                for (Object key : map.keySet().toArray()) {
                    addEntry(entries, InspectorReflection.describe(key), Object.class, () -> map.get(key), value -> setMapValue(map, key, value));
                }
            }
            build.add(entries).growX().row();
        }

        @SuppressWarnings("unchecked")
        private void setListValue(List<?> list, int index, Object value) {
            ((List<Object>) list).set(index, value);
        }

        @SuppressWarnings("unchecked")
        private void setMapValue(Map<?, ?> map, Object key, Object value) {
            ((Map<Object, Object>) map).put(key, value);
        }

        private void addEntry(Table table, String key, Class<?> type, ValueGetter getter, ValueSetter setter) {
            // The cell count is read before the key cell is added, so the remembered row covers
            // the key, the value and the underline.
            int first = table.getCells().size;
            table.add(key).pad(4f);
            ObjectValue value = new ObjectValue(type, object, getter, setter);
            fields.add(value);
            table.add(displayValue(value)).growX().pad(4f).row();
            underline(table, 2);
            remember(table, first, () -> valid(key));
        }

        private ObjectValue displayValue(ObjectValue value) {
            // With values hidden, the value's cells are removed from the layout. The ObjectValue
            // stays in fields and is still refreshed.
            if (!displayValues) {
                for (Cell<?> cell : value.getCells()) {
                    BindCell.ofConst(cell).remove();
                }
            }
            return value;
        }

        @Override
        public void act(float delta) {
            if (autoRefresh) {
                for (ObjectValue value : fields) {
                    Element focus = ArcInspector.this.scene.getKeyboardFocus();
                    // Skips rows that have errored, are off-scene or hidden, and the row holding
                    // the focused text field, so an edit in progress is not overwritten.
                    if (value.autoRefresh && value.error == null && value.getScene() != null && value.visible && (!(focus instanceof TextField) || !focus.isDescendantOf(value))) {
                        value.refresh();
                    }
                }
            }
            super.act(delta);
        }

        private boolean javaSetting(String key, boolean fallback) {
            return Core.settings.getBool("arcui.inspect.java." + key, fallback);
        }

        private Pattern compileFilter(String text) {
            // Text that is not a valid regex is matched literally. For example, "get(" is quoted
            // instead of failing.
            try {
                return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ignored) {
                return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
            }
        }
    }

    private class DisposableInspectorDialog extends InspectorDialog implements Window.IDisposable {
        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full) {
            super(titleText, minWidth, minHeight, full);
        }

        DisposableInspectorDialog(String titleText, float minWidth, float minHeight, boolean full, boolean noButtons) {
            super(titleText, minWidth, minHeight, full, noButtons);
        }
    }
}
