/**
 * Stand-in for Fabric Loader's implementation (FabricLoaderImpl and the Knot launcher). It reads
 * every fabric.mod.json on the class path. The mixin configs are applied by MixinAgent, which the
 * JVM runs first (-javaagent). The host then calls {@link #boot()} once before it uses any game
 * class: boot checks that every mixin applied, then runs the "main", "client" and "modmenu"
 * entrypoints in that order.
 */
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private boolean booted;
    private Throwable failure;

    private FabricLoaderImpl() {
    }

    /** Applies the mixins (checked) and runs the entrypoints; later calls do nothing. */
    public static void boot() {
        INSTANCE.bootOnce();
    }

    private synchronized void bootOnce() {
        if (failure != null) {
            throw new IllegalStateException("the loader failed to start", failure);
        }
        if (booted) {
            return;
        }
        booted = true;
        try {
            MixinAgent.applyAll();
            // Unlike Fabric Loader, which makes entrypoint objects when they are first requested,
            // this makes every object of all three keys during boot.
            for (String key : List.of("main", "client", "modmenu")) {
                List<Object> made = new ArrayList<>();
                for (JsonObject mod : mods()) {
                    for (String name : entrypointClasses(mod, key)) {
                        // Only a class name whose no-argument constructor is called works here;
                        // Fabric Loader's default adapter also accepts Class::member references.
                        made.add(Class.forName(name, true, FabricLoaderImpl.class.getClassLoader())
                                .getDeclaredConstructor().newInstance());
                    }
                }
                entrypoints.put(key, made);
                for (Object o : made) {
                    if (key.equals("main")) {
                        ((ModInitializer) o).onInitialize();
                    } else if (key.equals("client")) {
                        ((ClientModInitializer) o).onInitializeClient();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            IllegalStateException wrapped = new IllegalStateException("cannot create an entrypoint", e);
            failure = wrapped;
            throw wrapped;
        } catch (RuntimeException | Error e) {
            failure = e;
            throw e;
        }
    }

    @Override
    public Path getGameDir() {
        return createdDir(Path.of(System.getProperty("lansaza.runDir", "run")).toAbsolutePath());
    }

    @Override
    public Path getConfigDir() {
        return createdDir(getGameDir().resolve("config"));
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : entrypoints.getOrDefault(key, List.of())) {
            out.add(type.cast(o));
        }
        return out;
    }

    private static Path createdDir(Path dir) {
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The mixin config names listed by every mod ("mixins": names, or objects with "config"). */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods()) {
            if (mod.has("mixins")) {
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    // An entry's "environment" is ignored, so each listed config is added, even
                    // one Fabric Loader would load only on a dedicated server.
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
        }
        return configs;
    }

    /** Class names under entrypoints.KEY: names, or objects with "value". */
    private static List<String> entrypointClasses(JsonObject mod, String key) {
        List<String> names = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(key)) {
            for (JsonElement e : all.getAsJsonArray(key)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return names;
    }

    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> found = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(found)) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }
}
