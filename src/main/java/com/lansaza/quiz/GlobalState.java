/*
 * Holds every quiz-wide setting as mutable static fields, plus the shared cycle state and event
 * progress, and persists them all to one JSON file. load() first resets each field to its default,
 * then reads whatever keys the file has, clamping numbers into fixed ranges and isolating each key
 * so one bad value cannot wipe out the rest. save() writes the full current state back, but only
 * after a load() has run, and unload() blocks saving again until the next load(). The small
 * helpers turn difficulty and mode numbers into effective mine settings, grade checks and display
 * names.
 */
package com.lansaza.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Общие настройки и состояние режимов викторины, хранятся в lansaza/global.json.
 */
public final class GlobalState {

    // ── настройки режимов ────────────────────────────────────────────────
    public static final int SOLO = 0, TEAM = 1, FFA = 2;

    /**
     * The private constructor means the class is only ever used through its static members.
     */
    private GlobalState() {}

    /**
     * One of SOLO, TEAM or FFA; load() clamps any stored number into that range, so 7 becomes FFA
     * and -1 becomes SOLO.
     */
    public static int quizMode = SOLO;
    /** Длина цикла по умолчанию, дней. */
    public static final int DEFAULT_CYCLE_DAYS = 3;
    /** Длина одного цикла в днях (мин. 1). */
    public static int cycleDays = DEFAULT_CYCLE_DAYS;
    /**
     * Reset to true on every load() and written back by save() under the key "remindersOn".
     */
    public static boolean remindersOn = true;
    /**
     * After load() this is at least 1, because the stored value passes through Math.max(1, ...).
     */
    public static int runnerRegenEvery = 40;
    /** Следующий свободный слот зоны Бегуна. */
    public static int nextRunnerSlot = 0;
    /** Подсказки включены. */
    public static boolean hintsEnabled = true;
    /** Показывать правильный ответ. */
    public static boolean showCorrect = true;
    /** Сложность. */
    public static final int EASY = 0, MEDIUM = 1, HARD = 2, NIGHTMARE = 3;
    /**
     * load() clamps this to EASY..NIGHTMARE, and blastKind() and blastCount() read it whenever
     * chestBlastMode is BLAST_AUTO.
     */
    public static int difficulty = MEDIUM;
    /** Разрешённые классы. По умолчанию 7–9. */
    public static boolean grade7 = true, grade8 = true, grade9 = true;
    /**
     * Both start off, unlike grades 7 to 9; load() keeps at least one grade enabled by turning 7
     * to 9 back on when all five are false.
     */
    public static boolean grade5 = false, grade6 = false;
    /** Лаборатория — диапазон (сек) и шансы событий
     *  (индексы: 0 нич,1 слеп,2 темно,3 скрим→2ур,4 алмаз,5 ночь зрен,6 насыщ,7 регенер). */
    public static int labRushMin = 180, labRushMax = 300;
    /**
     * LAB_EVENT_KEYS, LAB_EVENT_NAMES, LAB_DEFAULT and labChances are parallel arrays of eight
     * entries that share one index per event.
     */
    public static final String[] LAB_EVENT_KEYS =
            {"nothing", "blindness", "darkness", "level2", "diamond", "nightvision", "saturation", "regeneration"};
    public static final String[] LAB_EVENT_NAMES =
            {"Ничего", "Слепота", "Темнота", "Скример → 2-й уровень", "Алмаз рядом в коридоре", "Ночное зрение",
                    "Насыщение", "Регенерация"};
    /**
     * The defaults add up to 100 (30+20+15+15+5+7+5+3), but load() only clamps each entry to
     * 0..100 and does not check the total.
     */
    public static final int[] LAB_DEFAULT = {30, 20, 15, 15, 5, 7, 5, 3};
    /**
     * A clone, so changing a chance never touches LAB_DEFAULT; the array is final and load()
     * refills it in place, so any reference held elsewhere keeps seeing current values.
     */
    public static final int[] labChances = LAB_DEFAULT.clone();
    /** Шансы видов падения (индексы: 0 Эндер-жемчуг, 1 Хорус, 2 Другое измерение). */
    public static final String[] HUNT_FALL_KEYS = {"pearl", "chorus", "portal"};
    public static final String[] HUNT_FALL_NAMES =
            {"Эндер-жемчуг", "Хорус", "Другое измерение"};
    /**
     * Each entry is its own percentage rather than a share of one whole, and these defaults add up
     * to 72.
     */
    public static final int[] HUNT_FALL_DEFAULT = {25, 7, 40};
    /**
     * Refilled in place from HUNT_FALL_DEFAULT on each load(), then overwritten by any
     * "huntFall_<key>" entries in the file.
     */
    public static final int[] huntFallPct = HUNT_FALL_DEFAULT.clone();
    /** Вкл/выкл каждый вид падения (индексы как HUNT_FALL_KEYS). */
    public static final boolean[] huntFallOn = {true, true, true};
    /** Первичная настройка выполнена. */
    public static boolean setupDone = false;
    /** Грейс в начале уровня, тиков (по умолч. 50 ≈ 2.5 с). */
    public static int graceTicks = 50;
    /**
     * Reset to false on every load() and stored under "pauseOnQuestion".
     */
    public static boolean pauseOnQuestion = false;
    /** Подсказки в лаборатории: кулдаун и максимум. */
    public static int labHintCooldown = 60, labHintMax = 2;
    /**
     * load() clamps both values to 0..100.
     */
    public static int laserPhrasePct = 10, laserFirstPct = 40;
    /** Запрещённые предметы (нормализованный id: «minecraft:crossbow»), общие для всех. */
    public static final java.util.Set<String> bannedItems = new java.util.LinkedHashSet<>();
    /**
     * These four flags are plain booleans that load() resets to true before it reads the file.
     */
    public static boolean afkToLevel2 = true;
    public static boolean chorusVoid = true;
    public static boolean laserRed = true;
    public static boolean laserPurple = true;

    /** 0..2. */
    public static int laserBlueMode = 0;

    public static boolean stalinAnarchist = false;

    // Режим мин в сундуке (chestBlastMode) и их число chestBlastCount (0 = по сложности).
    public static final int BLAST_AUTO = 0, BLAST_DESTROY = 1, BLAST_KEEP = 2, BLAST_OFF = 3;
    /**
     * BLAST_AUTO defers the choice to difficulty through blastKind(); any other value overrides
     * it.
     */
    public static int chestBlastMode = BLAST_AUTO;
    /**
     * load() clamps this to 0..20, and blastCount() treats 0 as "use the count for the
     * difficulty".
     */
    public static int chestBlastCount = 0;

    /** Фактический режим: ручная установка либо по сложности. */
    public static int blastKind() {
        // A manual mode wins. For example, BLAST_DESTROY stays BLAST_DESTROY even on EASY.
        if (chestBlastMode != BLAST_AUTO) return chestBlastMode;
        switch (difficulty) {
            case EASY: return BLAST_OFF;
            case MEDIUM: return BLAST_KEEP;
            case NIGHTMARE: return BLAST_DESTROY;
            // HARD has no case of its own, so it reaches this default and gets BLAST_KEEP, the
            // same as MEDIUM.
            default: return BLAST_KEEP;
        }
    }

    /** Сколько мин в одном сундуке. */
    public static int blastCount() {
        // No mines when the effective mode is off, whatever chestBlastCount holds.
        if (blastKind() == BLAST_OFF) return 0;
        if (chestBlastCount > 0) return chestBlastCount;
        // Used only when chestBlastCount is 0. MEDIUM gives 5, HARD and NIGHTMARE give 7, and EASY
        // gives 0. That last case still matters when chestBlastMode is set by hand: EASY with
        // BLAST_KEEP and a count of 0 yields 0 mines.
        return difficulty == MEDIUM ? 5 : difficulty == EASY ? 0 : 7;
    }

    public static boolean gradeAllowed(int g) {
        switch (g) {
            case 5: return grade5;
            case 6: return grade6;
            case 7: return grade7;
            case 8: return grade8;
            case 9: return grade9;
            // Any grade outside 5..9 counts as allowed.
            default: return true;
        }
    }

    public static boolean anyGrade() {
        return grade5 || grade6 || grade7 || grade8 || grade9;
    }

    public static String difficultyName(int d) {
        switch (d) {
            case EASY: return "Лёгкий";
            case HARD: return "Сложный";
            case NIGHTMARE: return "Кошмар";
            default: return "Средний";
        }
    }

    /** Общее состояние цикла. */
    public static CycleState shared = new CycleState();

    private static java.nio.file.Path file(MinecraftServer s) {
        // The file is "lansaza/global.json" under the directory that the server call returns;
        // load() and save() both build the path here.
        return s.method_27050(class_5218.field_24188).resolve("lansaza").resolve("global.json");
    }

    /**
     * This flag is set at the end of load() and cleared by unload(), and save() checks it.
     */
    private static boolean loaded = false; // не трогаем файл, пока не прочитан

    /** Читает файл, если есть; иначе остаются значения по умолчанию. */
    public static void load(MinecraftServer s) {
        // Restoring every default first means a key absent from the file, or a missing file, never
        // keeps a value from an earlier load().
        quizMode = SOLO;
        cycleDays = DEFAULT_CYCLE_DAYS;
        remindersOn = true;
        runnerRegenEvery = 40;
        nextRunnerSlot = 0;
        hintsEnabled = true;
        showCorrect = true;
        difficulty = MEDIUM;
        grade7 = grade8 = grade9 = true;
        grade5 = false;
        grade6 = false;
        labRushMin = 180;
        labRushMax = 300;
        // arraycopy and fill overwrite the final arrays in place instead of replacing them.
        System.arraycopy(LAB_DEFAULT, 0, labChances, 0, LAB_DEFAULT.length);
        System.arraycopy(HUNT_FALL_DEFAULT, 0, huntFallPct, 0, HUNT_FALL_DEFAULT.length);
        java.util.Arrays.fill(huntFallOn, true);
        setupDone = false;
        graceTicks = 50;
        pauseOnQuestion = false;
        labHintCooldown = 60;
        labHintMax = 2;
        laserPhrasePct = 10;
        laserFirstPct = 40;
        bannedItems.clear();
        afkToLevel2 = true;
        chorusVoid = true;
        laserPurple = true;
        stalinAnarchist = false;
        laserRed = true;
        laserBlueMode = 0;
        chestBlastMode = BLAST_AUTO;
        chestBlastCount = 0;
        // Прогресс событий тоже сбрасывается перед чтением.
        QuizEvents.reset();
        // If the file has no "shared" object, this fresh instance is the one that remains.
        shared = new CycleState();
        try {
            java.nio.file.Path f = file(s);
            // With no file, every field keeps the defaults just assigned, and loaded still becomes
            // true below.
            if (java.nio.file.Files.exists(f)) {
                // Text that is not a JSON object makes this throw into the outer catch, which logs
                // the error and leaves all defaults in place.
                JsonObject o = JsonParser.parseString(java.nio.file.Files.readString(f, java.nio.charset.StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // Each key is read inside its own safe() call, so a wrong type such as a string
                // where a number belongs skips only that key.
                safe(() -> {if (o.has("shared")) shared = CycleState.readFrom(o.getAsJsonObject("shared"));});
                safe(() -> {if (o.has("events")) QuizEvents.fromJson(o.getAsJsonObject("events"));});
                safe(() -> {if (o.has("quizMode")) quizMode = clamp(o.get("quizMode").getAsInt(), SOLO, FFA);});
                // A value of 0 or less becomes 1, so a cycle is never shorter than one day.
                safe(() -> {if (o.has("cycleDays")) cycleDays = Math.max(1, o.get("cycleDays").getAsInt());});
                safe(() -> {if (o.has("remindersOn")) remindersOn = o.get("remindersOn").getAsBoolean();});
                safe(() -> {if (o.has("runnerRegenEvery")) runnerRegenEvery = Math.max(1, o.get("runnerRegenEvery").getAsInt());});
                // Unlike most numbers here, this one is read without a range check.
                safe(() -> {if (o.has("nextRunnerSlot")) nextRunnerSlot = o.get("nextRunnerSlot").getAsInt();});
                safe(() -> {if (o.has("hintsEnabled")) hintsEnabled = o.get("hintsEnabled").getAsBoolean();});
                safe(() -> {if (o.has("showCorrect")) showCorrect = o.get("showCorrect").getAsBoolean();});
                safe(() -> {if (o.has("difficulty")) difficulty = clamp(o.get("difficulty").getAsInt(), EASY, NIGHTMARE);});
                safe(() -> {if (o.has("grade7")) grade7 = o.get("grade7").getAsBoolean();});
                safe(() -> {if (o.has("grade8")) grade8 = o.get("grade8").getAsBoolean();});
                safe(() -> {if (o.has("grade9")) grade9 = o.get("grade9").getAsBoolean();});
                safe(() -> {if (o.has("grade5")) grade5 = o.get("grade5").getAsBoolean();});
                safe(() -> {if (o.has("grade6")) grade6 = o.get("grade6").getAsBoolean();});
                safe(() -> {if (o.has("labRushMin")) labRushMin = clamp(o.get("labRushMin").getAsInt(), 10, 3600);});
                // This must run after labRushMin is read, because labRushMin is its lower bound.
                // For example, min 400 and max 200 load as 400 and 400.
                safe(() -> {if (o.has("labRushMax")) labRushMax = clamp(o.get("labRushMax").getAsInt(), labRushMin, 3600);});
                safe(() -> {if (o.has("labChances") && o.get("labChances").isJsonArray()) {
                    JsonArray a = o.getAsJsonArray("labChances");
                    for (int i = 0; i < Math.min(a.size(), labChances.length); i++) {
                        // The inner try lets one bad element keep its default while the others
                        // still load. Extra elements are ignored, and a short array leaves the
                        // remaining slots at their defaults.
                        try {labChances[i] = clamp(a.get(i).getAsInt(), 0, 100);} catch (Exception ignored) {}}}});
                safe(() -> {if (o.has("setupDone")) setupDone = o.get("setupDone").getAsBoolean();});
                // The range 0..60 covers the default of 50.
                safe(() -> {if (o.has("graceTicks")) graceTicks = clamp(o.get("graceTicks").getAsInt(), 0, 60);});
                safe(() -> {if (o.has("pauseOnQuestion")) pauseOnQuestion = o.get("pauseOnQuestion").getAsBoolean();});
                safe(() -> {if (o.has("labHintCooldown")) labHintCooldown = clamp(o.get("labHintCooldown").getAsInt(), 0, 600);});
                safe(() -> {if (o.has("labHintMax")) labHintMax = clamp(o.get("labHintMax").getAsInt(), 0, 20);});
                safe(() -> {if (o.has("afkToLevel2")) afkToLevel2 = o.get("afkToLevel2").getAsBoolean();});
                safe(() -> {if (o.has("chorusVoid")) chorusVoid = o.get("chorusVoid").getAsBoolean();});
                safe(() -> {if (o.has("laserRed")) laserRed = o.get("laserRed").getAsBoolean();});
                safe(() -> {if (o.has("laserPurple")) laserPurple = o.get("laserPurple").getAsBoolean();});
                safe(() -> {if (o.has("laserBlueMode")) laserBlueMode = clamp(o.get("laserBlueMode").getAsInt(), 0, 2);});
                safe(() -> {if (o.has("stalinAnarchist")) stalinAnarchist = o.get("stalinAnarchist").getAsBoolean();});
                safe(() -> {if (o.has("chestBlastMode")) chestBlastMode = clamp(o.get("chestBlastMode").getAsInt(), BLAST_AUTO, BLAST_OFF);});
                safe(() -> {if (o.has("chestBlastCount")) chestBlastCount = clamp(o.get("chestBlastCount").getAsInt(), 0, 20);});
                // A value that is not an array fails the whole key. A bad element stops the loop,
                // but items added before it stay in the set.
                safe(() -> {if (o.has("bannedItems")) for (JsonElement e : o.getAsJsonArray("bannedItems")) {
                    String id = ItemBans.normalize(e.getAsString());
                    // Без дублей и слишком длинных id.
                    if (id != null && id.length() <= 100 && !bannedItems.contains(id)) bannedItems.add(id);
                }});
                safe(() -> {if (o.has("laserPhrasePct")) laserPhrasePct = clamp(o.get("laserPhrasePct").getAsInt(), 0, 100);});
                safe(() -> {if (o.has("laserFirstPct")) laserFirstPct = clamp(o.get("laserFirstPct").getAsInt(), 0, 100);
                else if (laserPhrasePct == 40) laserPhrasePct = 10;}); // без laserFirstPct в файле: значение 40 заменяется на 10
                // Ни один класс не выбран — возвращаем 7–9.
                if (!anyGrade()) grade7 = grade8 = grade9 = true;
                // This covers a file that has labRushMin but no labRushMax. For example, min 400
                // with the default max of 300 raises max to 400.
                if (labRushMax < labRushMin) labRushMax = labRushMin;
                // k is a final copy of i, so the lambdas can capture it. The keys read are
                // "huntFall_pearl", "huntFallOn_pearl" and so on, matching what save() writes.
                for (int i = 0; i < HUNT_FALL_KEYS.length; i++) {
                    final int k = i;
                    safe(() -> {if (o.has("huntFall_" + HUNT_FALL_KEYS[k]))
                        huntFallPct[k] = clamp(o.get("huntFall_" + HUNT_FALL_KEYS[k]).getAsInt(), 0, 100);});
                    safe(() -> {if (o.has("huntFallOn_" + HUNT_FALL_KEYS[k]))
                        huntFallOn[k] = o.get("huntFallOn_" + HUNT_FALL_KEYS[k]).getAsBoolean();});
                }
            }
        } catch (Exception e) {
            // A failure here still reaches loaded = true, so a later save() writes the values held
            // in memory over the unreadable file.
            com.lansaza.LansaZa.LOGGER.error("[lansaza] Не удалось прочитать global.json", e);
        }
        // It is set after the try, so saving is allowed whether the read succeeded, failed or
        // found no file.
        loaded = true;
    }

    /** Читает поле: порча в одном не обнуляет остальные настройки. */
    private static void safe(Runnable r) {
        // The exception is logged as a warning and swallowed, so load() goes on to the next key.
        try { r.run(); }
        catch (Exception e) { com.lansaza.LansaZa.LOGGER.warn("[lansaza] Битое поле в global.json пропущено: {}", e.toString()); }
    }

    public static void save(MinecraftServer s) {
        if (!loaded) return; // настройки не загружены — не затираем файл дефолтами
        try {
            java.nio.file.Path f = file(s);
            // This creates the "lansaza" folder the first time a save runs.
            java.nio.file.Files.createDirectories(f.getParent());
            // Every setting is written on each save, so the file always holds a complete set of
            // keys even if it once had only some.
            JsonObject o = new JsonObject();
            o.addProperty("quizMode", quizMode);
            o.addProperty("cycleDays", cycleDays);
            o.addProperty("remindersOn", remindersOn);
            o.addProperty("runnerRegenEvery", runnerRegenEvery);
            o.addProperty("nextRunnerSlot", nextRunnerSlot);
            o.addProperty("hintsEnabled", hintsEnabled);
            o.addProperty("showCorrect", showCorrect);
            o.addProperty("difficulty", difficulty);
            o.addProperty("grade7", grade7);
            o.addProperty("grade8", grade8);
            o.addProperty("grade9", grade9);
            o.addProperty("grade5", grade5);
            o.addProperty("grade6", grade6);
            o.addProperty("labRushMin", labRushMin);
            o.addProperty("labRushMax", labRushMax);
            JsonArray lc = new JsonArray();
            // The array is written in index order, and load() reads it back by the same index.
            for (int v : labChances) lc.add(v);
            o.add("labChances", lc);
            // The hunt settings use flat key pairs, "huntFall_<key>" and "huntFallOn_<key>",
            // instead of arrays.
            for (int i = 0; i < HUNT_FALL_KEYS.length; i++) {
                o.addProperty("huntFall_" + HUNT_FALL_KEYS[i], huntFallPct[i]);
                o.addProperty("huntFallOn_" + HUNT_FALL_KEYS[i], huntFallOn[i]);
            }
            o.addProperty("setupDone", setupDone);
            o.addProperty("graceTicks", graceTicks);
            o.addProperty("pauseOnQuestion", pauseOnQuestion);
            o.addProperty("labHintCooldown", labHintCooldown);
            o.addProperty("labHintMax", labHintMax);
            o.addProperty("laserPhrasePct", laserPhrasePct);
            o.addProperty("laserFirstPct", laserFirstPct);
            JsonArray bans = new JsonArray();
            // bannedItems is a LinkedHashSet, so the ids are written in the order they were added.
            for (String id : bannedItems) bans.add(id);
            o.add("bannedItems", bans);
            o.addProperty("afkToLevel2", afkToLevel2);
            o.addProperty("chorusVoid", chorusVoid);
            o.addProperty("laserRed", laserRed);
            o.addProperty("laserPurple", laserPurple);
            o.addProperty("laserBlueMode", laserBlueMode);
            o.addProperty("stalinAnarchist", stalinAnarchist);
            o.addProperty("chestBlastMode", chestBlastMode);
            o.addProperty("chestBlastCount", chestBlastCount);
            // Event progress and the shared cycle state are nested as objects under "events" and
            // "shared", the same keys load() hands back to QuizEvents.fromJson and
            // CycleState.readFrom.
            o.add("events", QuizEvents.toJson());
            JsonObject c = new JsonObject();
            shared.writeTo(c);
            o.add("shared", c);
            // writeString replaces the whole file with the pretty-printed JSON.
            java.nio.file.Files.writeString(f, GSON.toJson(o), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            // An error here is logged, and the settings in memory stay as they were.
            com.lansaza.LansaZa.LOGGER.error("[lansaza] Не удалось сохранить global.json", e);
        }
    }

    /** Сброс флага загрузки: до следующего load() save() файл не трогает. */
    public static void unload() {
        // After this, save() returns without writing until load() runs again.
        loaded = false;
    }

    /**
     * Pretty printing puts the saved file on several indented lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * True for TEAM and FFA. This static method shares its name with the field shared, which Java
     * allows because methods and fields live in separate namespaces.
     */
    public static boolean shared() {return quizMode != SOLO;}

    public static String modeName(int m) {
        switch (m) {
            case FFA:
                return "Каждый сам за себя (общий цикл)";
            case TEAM:
                return "Викторина (общие вопросы, голосование)";
            default:
                // Any mode value other than FFA or TEAM, SOLO included, gets the solo name.
                return "Одиночный (у каждого свой цикл)";
        }
    }

    /**
     * For example, clamp(70, 0, 60) gives 60. When lo is above hi, lo wins: clamp(5, 10, 3) gives
     * max(10, 3), which is 10.
     */
    public static int clamp(int v, int lo, int hi) {return Math.max(lo, Math.min(hi, v));}
}
