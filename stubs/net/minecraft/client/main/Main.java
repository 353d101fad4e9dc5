/**
 * Stand-in for Minecraft's client launcher (net.minecraft.client.main.Main), running single-player:
 * one JVM with the integrated server and the client, one local operator player. It boots the
 * stand-in Fabric Loader, then reads the console: a line starting with / is the player's chat
 * command, `click TEXT` presses the open screen's button whose label holds TEXT, `key K` presses a
 * key binding, `tick N` runs N ticks. After each line it prints what the player received.
 */
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1113;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3222;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_8791;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;

public class Main {
    public final class_310 client;
    public final MinecraftServer server;
    public final class_3222 player;
    private int chatSeen, actionSeen, titleSeen, clientChatSeen, soundSeen;
    private class_2561 hudTitle, hudSubtitle, hudOverlay;
    private List<String> lastScreen = List.of("[no screen]");

    private Main() {
        // The game's Bootstrap fills the block and item registries before the loader or a server starts.
        class_2246.field_10124.method_9564(); class_1802.AIR.method_8389();
        client = new class_310();
        FabricLoaderImpl.boot();
        server = new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("world"));
        server.start();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = server.join(profile);
        class_638 world = new class_638(player.method_37908().method_27983());
        client.field_1687 = world;
        client.field_1724 = new class_746(world, profile, 4);
        world.method_8649(client.field_1724);
        class_634 handler = new class_634();
        handler.players.put(profile.getId(), new class_640(profile));
        client.setNetworkHandler(handler);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, client);
        client.runTasks();
    }

    /** Boots the loader, the server and the client, and has the local player join. */
    public static Main start() { return new Main(); }

    /** Runs n ticks of the server (unless the open screen pauses the game), then of the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The movement packet carries the client's view to the server player.
            player.method_36456(client.field_1724.method_36454()); player.method_36457(client.field_1724.method_36455());
            // Single-player pauses the integrated server while the open screen asks for it.
            if (client.field_1755 == null || !client.field_1755.method_25421()) server.tick();
            client.field_1724.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            client.runTasks();
            if (client.field_1755 != null) client.field_1755.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** Moves the mouse: the view turns as the game's Mouse turns it, through the player's changeLookDirection. */
    public void mouseMove(double dx, double dy) { client.field_1724.method_5872(dx, dy); }

    /** The player types a chat command; what the client was sent is then handled. */
    public int command(String line) {
        int r = server.runCommand(player, line.startsWith("/") ? line.substring(1) : line);
        client.runTasks();
        return r;
    }

    /** What tab completion offers for the last word of a chat command. */
    public List<String> suggest(String line) {
        try {
            return server.getCommandManager().suggest(line.startsWith("/") ? line.substring(1) : line, new class_2168(server, player, server.method_3835(player.method_7334())));
        } catch (CommandSyntaxException e) {
            return List.of();
        }
    }

    /** Another player joins (their client is not in this JVM); the local client lists them. */
    public class_3222 join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        client.method_1562().players.put(profile.getId(), new class_640(profile));
        return server.join(profile);
    }

    /** A player leaves; the local client drops them from its list. */
    public void leave(class_3222 p) {
        server.leave(p);
        client.method_1562().players.remove(p.method_5667());
    }

    /** The client's language changes; it tells the server its options, as the game does. */
    public void language(String code) {
        client.method_1526().method_4667(code);
        player.clientOptions = new class_8791(code);
    }

    /** Clicks into the open screen's text field number n (from 0), empties it and types text. */
    public void type(int n, String text) {
        class_437 s = client.field_1755;
        class_342 f = s.method_25396().stream().filter(c -> c instanceof class_342).map(c -> (class_342) c).toList().get(n);
        s.method_25402(f.method_46426() + 1, f.method_46427() + 1, 0);
        while (!f.method_1882().isEmpty()) s.method_25404(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        for (char c : text.toCharArray()) s.method_25400(c, 0);
        client.runTasks();
    }

    /** Draws one frame: the HUD, then the open screen. */
    public class_332 render() {
        class_332 ctx = new class_332(client.width, client.height);
        HudElementRegistry.renderAll(ctx, new class_9779() {});
        class_437 s = client.field_1755;
        if (s != null) { s.method_25420(ctx, 0, 0, 0f); s.method_25394(ctx, 0, 0, 0f); }
        return ctx;
    }

    /** Clicks the middle of the open screen's first button whose label holds text; false if there is none. */
    public boolean click(String text) {
        class_437 s = client.field_1755;
        if (s == null) return false;
        for (class_364 c : new ArrayList<>(s.method_25396())) {
            if (c instanceof class_339 w && w.field_22764 && w.method_25369().getString().contains(text)) {
                s.method_25402(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0, 0);
                client.runTasks();
                return true;
            }
        }
        return false;
    }

    /** Presses the key binding bound to the key (a letter, or a GLFW code); false if none is. */
    public boolean key(String key) {
        int code = key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        for (var kb : KeyBindingHelper.registered()) {
            if (kb.code() == code) { kb.press(); return true; }
        }
        return false;
    }

    /** What the player received since the last call: chat, action bar, titles, sounds and the open screen's text. */
    public List<String> received() {
        List<String> out = new ArrayList<>();
        for (; chatSeen < player.chat.size(); chatSeen++) out.add("[chat] " + player.chat.get(chatSeen));
        for (; clientChatSeen < client.field_1724.chat.size(); clientChatSeen++) out.add("[chat] " + client.field_1724.chat.get(clientChatSeen));
        for (; actionSeen < player.actionBar.size(); actionSeen++) out.add("[action bar] " + player.actionBar.get(actionSeen));
        for (; titleSeen < player.titles.size(); titleSeen++) out.add("[title] " + player.titles.get(titleSeen));
        var hud = client.field_1705;
        if (hud.title != hudTitle && hud.title != null) out.add("[title] " + hud.title.getString());
        if (hud.subtitle != hudSubtitle && hud.subtitle != null) out.add("[subtitle] " + hud.subtitle.getString());
        if (hud.overlay != hudOverlay && hud.overlay != null) out.add("[action bar] " + hud.overlay.getString());
        hudTitle = hud.title; hudSubtitle = hud.subtitle; hudOverlay = hud.overlay;
        List<class_1113> played = client.method_1483().played;
        for (; soundSeen < played.size(); soundSeen++) out.add("[sound] " + played.get(soundSeen).method_4775() + " volume " + played.get(soundSeen).method_4781());
        List<String> screen = new ArrayList<>();
        class_332 hudFrame = new class_332(client.width, client.height);
        HudElementRegistry.renderAll(hudFrame, new class_9779() {});
        for (String d : hudFrame.drawn) if (d.startsWith("texture ")) screen.add("[hud] " + d);
        for (String t : hudFrame.texts()) screen.add("[hud] " + t);
        if (client.field_1755 != null) {
            screen.add("[screen " + client.field_1755.getClass().getSimpleName() + "]");
            class_332 ctx = new class_332(client.width, client.height);
            client.field_1755.method_25420(ctx, 0, 0, 0f);
            client.field_1755.method_25394(ctx, 0, 0, 0f);
            for (String d : ctx.drawn) if (d.startsWith("text ") || d.startsWith("widget ") || d.startsWith("field ")) screen.add("  " + d);
        } else {
            screen.add("[no screen]");
        }
        if (!screen.equals(lastScreen)) out.addAll(screen);
        lastScreen = screen;
        return out;
    }

    public void stop() { server.stop(); }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Main game = start();
        out.println("Ready. Type /quiz help, click TEXT, key K, tick N.");
        for (String s : game.received()) out.println(s.replaceAll("§.", ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("/")) game.command(line);
            else if (line.startsWith("click ")) { if (!game.click(line.substring(6))) out.println("No button \"" + line.substring(6) + "\""); }
            else if (line.startsWith("key ")) { if (!game.key(line.substring(4).strip())) out.println("No key binding " + line.substring(4)); }
            else if (line.startsWith("tick")) for (int i = line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1; i > 0; i--) { game.tick(1); Thread.sleep(50); }
            else out.println("Unknown input: a /command, click TEXT, key K or tick N");
            for (String s : game.received()) out.println(s.replaceAll("§.", ""));
        }
        game.stop();
        System.exit(0);
    }
}
