/*
 * Holds the client preferences in a single static INSTANCE, persisted as pretty-printed JSON named
 * lansaza-client.json in the Fabric config directory. load swaps in the parsed file when it exists
 * and save writes the current instance, and both run clamp so values from disk or from code are
 * pulled into range first. Read and write errors are swallowed, which leaves the defaults or the
 * current values in place. The volume accessors turn 0–100 percentages into 0–1 multipliers.
 */
package com.lansaza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Клиентские настройки: режим напоминания, громкости. */
public final class ClientConfig {
    /**
     * The reminder modes form the contiguous range 0–3, and clamp relies on this by using
     * REMIND_TITLE and REMIND_NONE as its bounds.
     */
    public static final int REMIND_TITLE = 0, REMIND_SUBTITLE = 1, REMIND_CHAT = 2, REMIND_NONE = 3;

    public int reminderMode = REMIND_TITLE;
    public int musicVolume = 100;
    public int screamerVolume = 100;
    public int voiceVolume = 100;
    public boolean afk = false;
    /** Показывать мини-статистику при входе. */
    public boolean statsOnJoin = false;
    /** Масштаб текста подсказок (1–4). */
    public int hintScale = 3;

    /**
     * load replaces this object outright, so a reference taken before load keeps pointing at the
     * old settings.
     */
    public static ClientConfig INSTANCE = new ClientConfig();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static java.nio.file.Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("lansaza-client.json");
    }

    public static void load() {
        try {
            java.nio.file.Path f = file();
            if (Files.exists(f)) {
                ClientConfig c = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), ClientConfig.class);
                // Gson returns null for an empty file, and then the defaults stay. Fields missing
                // from the JSON keep their declared defaults because the class has a no-argument
                // constructor.
                if (c != null) INSTANCE = c;
            }
        } catch (Exception ignored) {}
        // Runs even when reading or parsing failed, so INSTANCE is always in range after load.
        INSTANCE.clamp();
    }

    public static void save() {
        INSTANCE.clamp();
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(INSTANCE), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }

    /**
     * Clips each field into its range. For example, hintScale 7 becomes 4, musicVolume -5 becomes
     * 0 and reminderMode 9 becomes REMIND_NONE.
     */
    void clamp() {
        reminderMode = Math.max(REMIND_TITLE, Math.min(REMIND_NONE, reminderMode));
        musicVolume = Math.max(0, Math.min(100, musicVolume));
        screamerVolume = Math.max(0, Math.min(100, screamerVolume));
        voiceVolume = Math.max(0, Math.min(100, voiceVolume));
        hintScale = Math.max(1, Math.min(4, hintScale));
    }

    /**
     * For example, musicVolume 75 gives 0.75.
     */
    public float music() { return musicVolume / 100f; }
    public float screamer() { return screamerVolume / 100f; }
    public float voice() { return voiceVolume / 100f; }
}
