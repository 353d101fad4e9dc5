package com.lansaza;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

/**
 * The stand-in game of a test class: booted once per JVM, as the start does, on a fresh world and
 * config (each test class runs in its own JVM).
 */
public final class Game {
    private static Main game;

    private Game() {}

    public static synchronized Main get() {
        if (game == null) {
            delete(FabricLoader.getInstance().getGameDir());
            game = Main.start();
        }
        return game;
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
