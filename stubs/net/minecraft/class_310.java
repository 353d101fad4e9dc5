/**
 * Stand-in for Minecraft's client.MinecraftClient: the local player and world, options, HUD, sound,
 * music, language, network handler and the open screen. Tasks given to execute run on the next tick.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724; // player
    public class_638 field_1687; // world
    public final class_315 field_1690 = new class_315(); // options
    public final class_329 field_1705 = new class_329(); // inGameHud
    public final class_327 field_1772 = new class_327(); // textRenderer
    public class_437 field_1755; // currentScreen
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_1076 languageManager = new class_1076();
    private class_634 networkHandler;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public int width = 427, height = 240;

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; } // getInstance
    public class_1144 method_1483() { return soundManager; } // getSoundManager
    public class_1142 method_1538() { return musicTracker; } // getMusicTracker
    public class_1076 method_1526() { return languageManager; } // getLanguageManager
    public class_634 method_1562() { return networkHandler; } // getNetworkHandler
    public void setNetworkHandler(class_634 h) { networkHandler = h; }
    public boolean method_1542() { return true; } // isInSingleplayer
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { Runnable r; while ((r = tasks.poll()) != null) r.run(); }

    /** Opens a screen (or none; the death screen while the player is dead): the old one is removed, the new one is initialised at the window size. */
    public void method_1507(class_437 screen) { // setScreen
        // As in the game, closing every screen while the player is dead shows the death screen.
        class_3222 local = net.fabricmc.fabric.impl.networking.NetworkingImpl.local();
        if (screen == null && local != null && !local.method_5805()) screen = new class_418(class_2561.method_43470("You died"), false);
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, width, height);
    }
}
