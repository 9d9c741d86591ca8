// Stand-in for the game and its mod loader (not served anywhere): a host example that sets up Arc, starts the mod the way
// Fabric, Forge or NeoForge does and runs frames. Settings (system properties): host.data (data directory, default
// arctools-data), host.frames (frames main runs, default 120), host.dist (CLIENT or DEDICATED_SERVER, default CLIENT).
package host;

import arc.Core;
import arc.Events;
import arc.Graphics;
import arc.Input;
import arc.Settings;
import arc.files.Fi;
import arc.scene.Scene;

import com.github.renvevik.arc.Trigger;
import com.github.renvevik.arc.runtime.RuntimeApplication;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostExample {
    private static final Logger log = LoggerFactory.getLogger("host");

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "fabric", System.getProperty("host.data", "arctools-data"));
        int frames = Integer.getInteger("host.frames", 120);
        for (int i = 0; i < frames; i++) frame(1f / 60f);
        List<String> names = new ArrayList<>();
        for (var child : Core.scene.root.getChildren()) names.add(child.name);
        log.info("Ran {} frames; scene root children: {}", frames, names);
        stop();
    }

    /** Sets up the app, settings, input, graphics and scene, starts the mod with the given loader and fires init and ready. */
    public static void start(String loader, String dataDirectory) throws Exception {
        RuntimeApplication app = new RuntimeApplication();
        app.setReady(true);
        Core.app = app;
        Core.settings = new Settings();
        Core.settings.setDataDirectory(new Fi(dataDirectory));
        Core.settings.load();
        Core.input = new Input();
        Core.graphics = new Graphics();
        Core.graphics.setSize(1280, 720);
        Core.scene = new Scene();
        Core.scene.resize(Core.graphics.getWidth(), Core.graphics.getHeight());
        String dist = System.getProperty("host.dist", "CLIENT");
        log.info("Starting {} ({}), data in {}", loader, dist, dataDirectory);
        switch (loader) {
            case "fabric" -> {
                // Only the client list of each fabric.mod.json is started here, and it is found by
                // pattern; the Fabric loader reads the file as JSON and first runs the main list
                // through ModInitializer.onInitialize before the client list.
                for (String text : resources("fabric.mod.json")) {
                    Matcher client = Pattern.compile("\"client\"\\s*:\\s*\\[([^]]*)]").matcher(text);
                    if (!client.find()) continue;
                    for (String name : matches("\"([^\"]+)\"", client.group(1))) {
                        log.info("Fabric: client entrypoint {}", name);
                        ((ClientModInitializer) Class.forName(name, true, loader()).getConstructor().newInstance()).onInitializeClient();
                    }
                }
            }
            case "forge" -> {
                FMLEnvironment.dist = net.minecraftforge.api.distmarker.Dist.valueOf(dist);
                for (Class<?> type : modClasses("META-INF/mods.toml", c -> {
                    var mod = c.getAnnotation(net.minecraftforge.fml.common.Mod.class);
                    return mod == null ? null : mod.value();
                })) {
                    log.info("Forge: constructing {}", type.getName());
                    type.getConstructor().newInstance();
                }
            }
            case "neoforge" -> {
                var side = net.neoforged.api.distmarker.Dist.valueOf(dist);
                // The bus logs through log4j-api; with no log4j backend on the class path, use its simple logger quietly.
                System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
                IEventBus bus = BusBuilder.builder().build();
                for (Class<?> type : modClasses("META-INF/neoforge.mods.toml", c -> {
                    var mod = c.getAnnotation(net.neoforged.fml.common.Mod.class);
                    return mod == null || !List.of(mod.dist()).contains(side) ? null : mod.value();
                })) {
                    log.info("NeoForge: constructing {}", type.getName());
                    // A constructor parameter that is neither IEventBus nor the Dist type is
                    // passed null here, whereas NeoForge also supplies the ModContainer and
                    // rejects any other parameter type with an error instead of constructing the
                    // mod.
                    Constructor<?> constructor = type.getConstructors()[0];
                    Object[] parameters = Stream.of(constructor.getParameterTypes())
                            .map(p -> p == IEventBus.class ? bus : p == side.getClass() ? side : null).toArray();
                    constructor.newInstance(parameters);
                }
                if (side == net.neoforged.api.distmarker.Dist.CLIENT) {
                    FMLClientSetupEvent setup = bus.post(new FMLClientSetupEvent());
                    log.info("NeoForge: client setup posted, running {} enqueued task(s)", setup.work().size());
                    setup.work().forEach(Runnable::run);
                }
            }
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric, forge, neoforge)");
        }
        Events.fire(Trigger.init);
        Events.fire(Trigger.ready);
        log.info("Fired init and ready");
    }

    /** One frame: posted tasks, update, scene act, draw, scene draw. */
    public static void frame(float delta) {
        ((RuntimeApplication) Core.app).runTasks();
        Events.fire(Trigger.update);
        Core.scene.act(delta);
        Events.fire(Trigger.draw);
        Core.scene.draw();
    }

    public static void stop() {
        Events.fire(Trigger.dispose);
        log.info("Fired dispose");
    }

    private static ClassLoader loader() {
        return Thread.currentThread().getContextClassLoader();
    }

    private static List<String> matches(String regex, String text) {
        List<String> found = new ArrayList<>();
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); ) found.add(m.group(1));
        return found;
    }

    private static List<String> resources(String name) throws Exception {
        List<String> texts = new ArrayList<>();
        for (URL url : Collections.list(loader().getResources(name))) {
            try (var in = url.openStream()) {
                texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    /** Classes of each class-path entry holding the metadata file whose mod id (given by modId) the file lists. */
    private static List<Class<?>> modClasses(String metadata, Function<Class<?>, String> modId) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        for (URL url : Collections.list(loader().getResources(metadata))) {
            List<String> ids;
            try (var in = url.openStream()) {
                ids = matches("modId\\s*=\\s*\"([^\"]+)\"", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class") || name.contains("-")) continue;
                    try {
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader());
                        if (ids.contains(modId.apply(type))) found.add(type);
                    } catch (ClassNotFoundException | LinkageError ignored) {
                    }
                }
            }
        }
        return found;
    }
}
