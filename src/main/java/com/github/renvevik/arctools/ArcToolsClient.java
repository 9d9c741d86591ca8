/*
 * Drives the client-side tool lifecycle from runtime events: init registers handlers once, then
 * setup, script start and per-frame work are retried until the runtime application is ready and a
 * scene exists. All state lives in static flags. disposed turns every entry point into a no-op for
 * good, while initialized and scriptsStarted gate one-time work. The two volatile pending flags
 * let scale or font changes request a menu rebuild and a window refresh, which the next tick or
 * draw performs.
 */
package com.github.renvevik.arctools;

import arc.Core;
import arc.Events;
import arc.scene.Scene;

import com.github.renvevik.arc.Trigger;
import com.github.renvevik.arc.runtime.ArcClientRuntime;
import com.github.renvevik.arc.runtime.RuntimeApplication;
import com.github.renvevik.arctools.inspect.ArcInspector;
import com.github.renvevik.arctools.inspect.TesterEvents;
import com.github.renvevik.arctools.ui.IntTab;
import com.github.renvevik.arctools.ui.Window;

public final class ArcToolsClient {
    private static boolean installed, initialized, scriptsStarted, disposed;
    private static volatile boolean menuRebuildPending;
    private static volatile boolean windowsRefreshPending;

    private ArcToolsClient() {
    }

    /**
     * Handlers are registered only on the first call, but initialize and startScripts run on every
     * call, so calling init after the runtime is ready sets things up at once instead of waiting
     * for the next event.
     */
    public static void init() {
        if (disposed) return;
        if (!installed) {
            installed = true;
            Events.run(Trigger.init, ArcToolsClient::initialize);
            Events.run(Trigger.ready, ArcToolsClient::startScripts);
            Events.run(Trigger.update, ArcToolsClient::tick);
            Events.run(Trigger.draw, ArcToolsClient::beforeDraw);
            Events.run(Trigger.dispose, ArcToolsClient::dispose);
            Events.run(Trigger.scaleChanged, () -> {
                menuRebuildPending = true;
                windowsRefreshPending = true;
            });
            Events.run(Trigger.fontsChanged, () -> {
                menuRebuildPending = true;
                windowsRefreshPending = true;
            });
        }
        initialize();
        startScripts();
    }

    private static void initialize() {
        if (disposed || initialized) return;
        // Returning here leaves initialized false, so tick retries on each update until the
        // runtime application reports ready and a scene exists.
        if (Core.app == null || Core.app.isHeadless() || !(Core.app instanceof RuntimeApplication app) || !app.ready()) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene == null) return;
        Window.install(scene);
        ArcInspector.install(scene);
        ArcToolsMenu.install(scene);
        // Pending flags raised before setup are dropped because the windows and menu were just
        // built against the current scale and fonts.
        menuRebuildPending = false;
        windowsRefreshPending = false;
        initialized = true;
        ArcTools.LOGGER.info("ArcTools initialized");
    }

    public static void tick() {
        if (disposed) return;
        if (!initialized) initialize();
        if (!initialized) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene == null) return;
        rebuildMenu(scene);
        refreshWindows(scene);
        ArcInspector inspector = ArcInspector.install(scene);
        // Menu install repeats each tick; it returns early while a menu with the tool's name is
        // present, so a removed menu gets added again.
        ArcToolsMenu.install(scene);
        startScripts();
        Events.fire(new TesterEvents.ClientTick());
        inspector.tick();
    }

    private static void startScripts() {
        if (disposed || scriptsStarted) return;
        if (!initialized) initialize();
        if (!initialized || !(Core.app instanceof RuntimeApplication app) || !app.ready()) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene == null) return;
        // Set before starting so the script start and the ClientStarted event happen at most once,
        // even if both the ready event and tick reach here.
        scriptsStarted = true;
        ArcInspector.install(scene).startScripts();
        Events.fire(new TesterEvents.ClientStarted());
    }

    public static void beginInspect() {
        if (disposed) return;
        if (!initialized) init();
        if (!initialized) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene != null) ArcInspector.install(scene).pick();
    }

    private static void beforeDraw() {
        if (disposed || !initialized) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene == null) return;
        rebuildMenu(scene);
        refreshWindows(scene);
        ArcInspector.beforeDraw(scene);
    }

    private static void rebuildMenu(Scene scene) {
        if (!menuRebuildPending || disposed || !initialized || scene == null) return;
        // Cleared before the rebuild so a change signalled during it is not lost.
        menuRebuildPending = false;
        ArcToolsMenu.rebuild(scene);
    }

    private static void refreshWindows(Scene scene) {
        if (!windowsRefreshPending || disposed || !initialized || scene == null) return;
        windowsRefreshPending = false;
        Window.refreshAll(scene);
        IntTab.refreshDetachedPages();
    }

    public static void dispose() {
        if (disposed) return;
        // Marked disposed before the initialized check, so a dispose before setup still blocks any
        // later initialization.
        disposed = true;
        if (!initialized) return;
        Scene scene = ArcClientRuntime.scene();
        if (scene == null) return;
        Events.fire(new TesterEvents.ClientStopping());
        ArcInspector inspector = ArcInspector.get(scene);
        if (inspector != null) inspector.dispose();
    }
}
