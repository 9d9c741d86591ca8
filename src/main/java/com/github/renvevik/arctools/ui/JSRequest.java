/*
 * Opens a small window that asks for a JavaScript expression and evaluates it in a scope built on
 * the shared script scope. If the result is an instance of the requested class, it goes to the
 * callback and the window closes. On failure the window stays open and the error message is put in
 * the field.
 */
package com.github.renvevik.arctools.ui;

import arc.func.Cons;
import arc.scene.Scene;
import arc.scene.ui.TextField;

import com.github.renvevik.arc.ArcLib;
import com.github.renvevik.arc.ui.ArcStyles;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public final class JSRequest {
    private JSRequest() {
    }

    public static <T> void request(Scene parent, Class<T> type, Cons<T> received) {
        Window request = new RequestWindow(parent, "Add " + type.getSimpleName());
        request.setModal(false);
        request.setMovable(true);
        request.closeOnBack();
        // Prefilled with a reference to a static member named linear on the requested class, as a
        // starting expression.
        TextField expression = new TextField("Packages." + type.getName() + ".linear");
        expression.setMessageText("JavaScript expression");
        request.cont.add(expression).growX().height(42);
        request.buttons.defaults().growX().height(42);
        request.buttons.button("Cancel", ArcStyles.toolTextButton, request::hide);
        request.buttons.button("Add", ArcStyles.textButton, () -> {
            try {
                Object result = evaluate(expression.getText());
                // A type mismatch throws into the same handler as script errors, so both are
                // reported in the field.
                if (!type.isInstance(result)) throw new IllegalArgumentException("Expected " + type.getName());
                received.get(type.cast(result));
                request.hide();
            } catch (RuntimeException e) {
                expression.setColor(ArcStyles.error);
                expression.setMessageText(e.getMessage());
            }
        });
        request.show(parent);
        request.pack();
        expression.requestKeyboard();
        // Integer.MAX_VALUE places the cursor after the prefilled text.
        expression.setCursorPosition(Integer.MAX_VALUE);
    }

    private static final class RequestWindow extends Window implements Window.IDisposable {
        RequestWindow(Scene parent, String title) {
            super(parent, title, 300, 100, false, false);
        }
    }

    private static Object evaluate(String expression) {
        return ArcLib.scripts().withContext(context -> {
            Scriptable scope = context.newObject(
                    ArcLib.scripts().scope()
            );
            // A fresh object parented to the shared scope: names resolve through the shared scope,
            // while top-level declarations from the expression are stored on the fresh object.
            scope.setParentScope(ArcLib.scripts().scope());
            Object value = context.evaluateString(scope, expression, "UI request", 1, null);
            while (value instanceof Wrapper wrapper) value = wrapper.unwrap();
            return value;
        });
    }
}
