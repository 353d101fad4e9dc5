/**
 * Stand-in for Minecraft's MinecraftServer, as the integrated server of single-player: the worlds
 * (overworld, nether, end and every dimension the resources declare), the players, the command
 * dispatcher and the tick loop that fires Fabric's server events.
 */
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_8915;

/**
 * Keeps one world per dimension key, built from the three vanilla dimensions plus each dimension
 * JSON found on the class path. It drives commands, player joins and leaves, and ticks through
 * Fabric's event invokers, all on the calling thread.
 */
public class MinecraftServer {
    private final Path saveDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_8915 tickManager = new class_8915();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    private GameProfile host;
    private int ticks;

    public MinecraftServer(Path saveDir) {
        this.saveDir = saveDir;
        // The game's own dimensions have ground: a flat stone floor up to y 63.
        addWorld(class_1937.field_25179, -64).floorY = 63;
        addWorld(class_1937.field_25180, 0).floorY = 63;
        addWorld(class_1937.field_25181, 0).floorY = 63;
        for (Map.Entry<class_2960, Integer> d : declaredDimensions().entrySet()) {
            addWorld(class_5321.method_29179(class_7924.field_41223, d.getKey()), d.getValue());
        }
    }

    private class_3218 addWorld(class_5321<class_1937> key, int bottomY) {
        class_3218 w = new class_3218(this, key, bottomY);
        worlds.put(key, w);
        return w;
    }

    /** Starts the server: commands are registered, then SERVER_STARTED fires. */
    public void start() {
        // Command callbacks receive null where the real server passes a command registry access.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Stops the server: SERVER_STOPPING fires while the players are still online, then they leave. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) leave(p);
    }

    /** One tick: the worlds (unless frozen) with their entities, then END_SERVER_TICK. */
    public void tick() {
        ticks++;
        if (!tickManager.method_54754()) for (class_3218 w : worlds.values()) w.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A player joins in the overworld at its spawn; the first to join is the host. */
    public class_3222 join(GameProfile profile) {
        if (host == null) host = profile;
        class_3218 w = method_30002();
        class_3222 p = new class_3222(this, w, profile);
        p.method_5808(w.spawnPos.method_10263() + 0.5, w.spawnPos.method_10264(), w.spawnPos.method_10260() + 0.5, 0f, 0f);
        w.method_8649(p);
        playerManager.method_14571().add(p);
        if (profile.equals(host)) NetworkingImpl.setLocal(p);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, null, this);
        return p;
    }

    public void leave(class_3222 p) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, this);
        playerManager.method_14571().remove(p);
        p.method_5650(net.minecraft.class_1297.class_5529.field_27001); // remove: UNLOADED_WITH_PLAYER, so trackers see it go
        if (NetworkingImpl.local() == p) NetworkingImpl.setLocal(null);
    }

    /** Runs a chat command (without the slash) as the player; Brigadier's errors go to the player's chat. */
    public int runCommand(class_3222 p, String command) {
        class_2168 source = new class_2168(this, p, method_3835(p.method_7334()));
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            p.chat.add(e.getMessage());
            if (e.getCursor() >= 0) {
                String in = e.getInput();
                int at = Math.min(in.length(), e.getCursor());
                p.chat.add((at > 10 ? "..." : "") + in.substring(Math.max(0, at - 10)) + "<--[HERE]");
            }
            return 0;
        }
    }

    public CommandDispatcher<class_2168> getCommandManager() { return dispatcher; }
    /**
     * Runs the task at once on the calling thread, whereas the real server may queue it to run
     * later on the server thread.
     */
    public void execute(Runnable task) { task.run(); }

    public Iterable<class_3218> method_3738() { return worlds.values(); } // getWorlds
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); } // getWorld
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); } // getOverworld
    public class_3324 method_3760() { return playerManager; } // getPlayerManager
    public int method_3780() { return ticks; } // getTicks
    public boolean method_3816() { return false; } // isDedicated
    public boolean method_19466(GameProfile profile) { return profile.equals(host); } // isHost
    /** The host has level 4, operators the op level 4, everyone else 0. */
    public int method_3835(GameProfile profile) { return method_19466(profile) || playerManager.method_14569(profile) ? 4 : 0; } // getPermissionLevel
    public class_8915 method_54833() { return tickManager; } // getTickManager
    public class_5455.class_6890 method_30611() { return registries; } // getRegistryManager
    /**
     * Also creates the directory, which the real server's save path lookup does not do.
     */
    public Path method_27050(class_5218 path) { // getSavePath
        Path p = saveDir.resolve(path.relativePath).normalize();
        try { Files.createDirectories(p); } catch (IOException e) { throw new RuntimeException(e); }
        return p;
    }

    /** Every data/<ns>/dimension/<name>.json on the class path, with the min_y of its dimension type. */
    private static Map<class_2960, Integer> declaredDimensions() {
        Map<class_2960, Integer> out = new LinkedHashMap<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            List<String> names = new ArrayList<>();
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root.resolve("data"))) {
                    try (Stream<Path> s = Files.walk(root.resolve("data"))) {
                        s.forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
                    }
                }
            } catch (IOException e) {
                continue;
            }
            for (String n : names) {
                String[] parts = n.split("/");
                if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
                    class_2960 id = class_2960.method_60655(parts[1], parts[3].substring(0, parts[3].length() - 5));
                    out.putIfAbsent(id, minY(read(n)));
                }
            }
        }
        return out;
    }

    private static int minY(JsonObject dimension) {
        if (dimension == null || !dimension.has("type")) return 0;
        class_2960 type = class_2960.method_60654(dimension.get("type").getAsString());
        JsonObject t = read("data/" + type.method_12836() + "/dimension_type/" + type.method_12832() + ".json");
        return t != null && t.has("min_y") ? t.get("min_y").getAsInt() : 0;
    }

    private static JsonObject read(String resource) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }
}
