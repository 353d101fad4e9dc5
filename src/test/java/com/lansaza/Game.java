package com.lansaza;

import net.minecraft.client.main.Main;

/** The one stand-in game of the test run: booted once, as the start does, and shared by the tests. */
public final class Game {
    private static Main game;

    private Game() {}

    public static synchronized Main get() {
        if (game == null) game = Main.start();
        return game;
    }
}
