/*
 * Keeps per-player quiz statistics in memory, keyed by player UUID, with answered and correct
 * counts for each subject, and stores them as JSON in the world save. record() and touch() change
 * entries and raise a dirty flag, while resetAll() and reset() zero the counters. save() writes
 * the whole map only after load() has succeeded and only when something changed or the write is
 * forced. load() must run before any save, and unload() clears the map and stops saving until the
 * next load().
 */
package com.lansaza.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.LansaZa;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Журнал успеваемости: знание каждого ученика по каждому предмету.
 * Считается правильно/всего.
 * Хранится в папке мира, в lansaza/grades.json, переживает рестарты.
 */
public final class Grades {
    private Grades() {}

    /**
     * The position of each subject gives its index in the Entry arrays, and the names are the JSON
     * keys. If a subject is renamed, load() no longer finds its stored counts and they start at
     * zero.
     */
    public static final String[] SUBJECTS = {
            "Физика", "Алгебра", "Геометрия", "Химия", "Информатика",
            "Биология", "География", "Русский язык", "Литература",
            "История России", "Обществознание", "Математика", "Всеобщая история"
    };

    /**
     * answered[i] and correct[i] belong to SUBJECTS[i]. record() raises correct only together with
     * answered, so correct never exceeds answered through record().
     */
    public static final class Entry {
        public String name;
        public int[] answered = new int[SUBJECTS.length];
        public int[] correct = new int[SUBJECTS.length];
    }

    /**
     * The insertion order is kept, so save() writes players in the order they were first added or
     * read.
     */
    public static final Map<UUID, Entry> DATA = new LinkedHashMap<>();
    private static boolean loaded = false;
    /**
     * Set by every change, and cleared by a successful save() and by load().
     */
    private static boolean dirty = false;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * This is a linear search with exact, case-sensitive equality. The second name gives 1, and
     * any unknown or differently cased name gives -1.
     */
    public static int subjectIndex(String subject) {
        for (int i = 0; i < SUBJECTS.length; i++) if (SUBJECTS[i].equals(subject)) return i;
        return -1;
    }

    public static void record(UUID id, String name, String subject, boolean right) {
        int i = subjectIndex(subject);
        // An unknown subject is ignored: no entry is created and nothing becomes dirty.
        if (i < 0) return;
        // The first answer creates the entry, and the name is overwritten each time, so the latest
        // name wins. Two answers in subject 0, one of them right, give answered[0]=2 and
        // correct[0]=1.
        Entry e = DATA.computeIfAbsent(id, k -> new Entry());
        e.name = name;
        e.answered[i]++;
        if (right) e.correct[i]++;
        dirty = true;
    }

    public static void touch(UUID id, String name) {
        Entry e = DATA.computeIfAbsent(id, k -> new Entry());
        // A new entry starts with a null name, so it always marks the data dirty; an unchanged
        // name does not.
        if (e.name == null || !e.name.equals(name)) {
            e.name = name;
            dirty = true;
        }
    }

    public static void resetAll() {
        // Players and their names stay; only the counters are replaced with zeros.
        for (Entry e : DATA.values()) {
            e.answered = new int[SUBJECTS.length];
            e.correct = new int[SUBJECTS.length];
        }
        dirty = true;
    }

    public static void reset(UUID id) {
        Entry e = DATA.get(id);
        if (e != null) {
            e.answered = new int[SUBJECTS.length];
            e.correct = new int[SUBJECTS.length];
            dirty = true;
        }
    }

    private static Path file(MinecraftServer s) {
        return s.method_27050(class_5218.field_24188).resolve("lansaza").resolve("grades.json");
    }

    public static void load(MinecraftServer s) {
        // The map is emptied first, so data from an earlier world never mixes with this file.
        DATA.clear();
        try {
            Path f = file(s);
            if (Files.exists(f)) {
                JsonObject root = JsonParser.parseString(
                        Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> me : root.entrySet()) {
                    JsonObject o = me.getValue().getAsJsonObject();
                    Entry e = new Entry();
                    // A missing name becomes "?". A missing subjects object or subject key leaves
                    // that counter at zero.
                    e.name = o.has("name") ? o.get("name").getAsString() : "?";
                    JsonObject subj = o.has("subjects") ? o.getAsJsonObject("subjects") : new JsonObject();
                    for (int i = 0; i < SUBJECTS.length; i++) {
                        if (subj.has(SUBJECTS[i])) {
                            JsonArray a = subj.getAsJsonArray(SUBJECTS[i]);
                            // Each subject holds [answered, correct], the same layout that save()
                            // writes.
                            e.answered[i] = a.get(0).getAsInt();
                            e.correct[i] = a.get(1).getAsInt();
                        }
                    }
                    // Every key must be a UUID string; a malformed key throws and is logged below.
                    DATA.put(UUID.fromString(me.getKey()), e);
                }
            }
            // Set only after a full read: after a failed one save() leaves the file as it is.
            loaded = true;
        } catch (Exception ex) {
            LansaZa.LOGGER.error("[lansaza] Не удалось прочитать grades.json", ex);
        }
        // dirty is cleared even after a failed read, so nothing is written until a change is made
        // or force is passed.
        dirty = false;
    }

    public static void save(MinecraftServer s, boolean force) {
        // Nothing is written before load(), after a failed load() or after unload(), so an unread,
        // partly read or cleared DATA never replaces the file. force writes even when nothing changed.
        if (!loaded || (!dirty && !force)) return;
        try {
            JsonObject root = new JsonObject();
            for (Map.Entry<UUID, Entry> me : DATA.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", me.getValue().name);
                JsonObject subj = new JsonObject();
                // Every subject is written, zeros included, so the file always lists the full set.
                for (int i = 0; i < SUBJECTS.length; i++) {
                    JsonArray a = new JsonArray();
                    a.add(me.getValue().answered[i]);
                    a.add(me.getValue().correct[i]);
                    subj.add(SUBJECTS[i], a);
                }
                o.add("subjects", subj);
                root.add(me.getKey().toString(), o);
            }
            Path f = file(s);
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(root), StandardCharsets.UTF_8);
            // dirty is cleared only after the write succeeds, so a failed save is tried again on
            // the next call.
            dirty = false;
        } catch (Exception ex) {
            LansaZa.LOGGER.error("[lansaza] Не удалось сохранить grades.json", ex);
        }
    }

    public static void unload() {
        loaded = false;
        DATA.clear();
    }
}
