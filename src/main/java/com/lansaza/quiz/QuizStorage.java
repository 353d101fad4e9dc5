/*
 * Stores each player's quiz state as one pretty-printed JSON file per UUID, in a lansaza subfolder
 * of a directory the server returns. load reads and parses that file, then hands it to
 * PlayerQuiz.fromJson along with serialization ops taken from the server. save runs the reverse
 * path through toJson. Both methods catch exceptions and log them instead of throwing.
 */
package com.lansaza.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.lansaza.LansaZa;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.class_6903;
import net.minecraft.server.MinecraftServer;

public final class QuizStorage {
    private QuizStorage() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path dir(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("lansaza");
    }

    private static class_6903<JsonElement> ops(MinecraftServer server) {
        return server.method_30611().method_57093(JsonOps.INSTANCE);
    }

    /**
     * Returns null both for a missing file and for any read or parse failure, so callers must
     * handle null.
     */
    public static PlayerQuiz load(MinecraftServer server, UUID id) {
        try {
            Path f = dir(server).resolve(id + ".json");
            if (!Files.exists(f)) return null;
            // getAsJsonObject throws when the top-level value is not an object; the catch below
            // turns that into null.
            JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            return PlayerQuiz.fromJson(o, ops(server));
        } catch (Exception e) {
            LansaZa.LOGGER.error("[lansaza] Не удалось прочитать данные игрока {}", id, e);
            return null;
        }
    }

    public static void save(MinecraftServer server, UUID id, PlayerQuiz q) {
        try {
            Path d = dir(server);
            // Creates the folder before the first write and does nothing when it already exists.
            Files.createDirectories(d);
            Path f = d.resolve(id + ".json");
            Path tmp = d.resolve(id + ".json.tmp");
            Files.writeString(tmp, GSON.toJson(q.toJson(ops(server))), StandardCharsets.UTF_8);
            // Write to a temp file first, then replace; fall back to a plain move if atomic moves are unsupported
            try {
                Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicFail) {
                Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
            }
            // Runs only after a move succeeds; after any earlier failure, dirty keeps its previous
            // value.
            q.dirty = false;
        } catch (Exception e) {
            LansaZa.LOGGER.error("[lansaza] Не удалось сохранить данные игрока {}", id, e);
        }
    }
}
