/*
 * Holds everything the mod tracks for one player as plain public fields that other code reads and
 * changes directly: the cycle state, the capture quiz with its stored items and experience, the
 * death quiz, the runner, labyrinth and extended-task courses, counters, and the currently asked
 * question. toJson flattens a chosen subset into one JsonObject, writing CycleState's keys into
 * that same object first. fromJson rebuilds an instance from such an object and gives every absent
 * key a fallback, so partial files still load. Item lists go through the codec in
 * class_1799.field_24671, using the same ops in both directions.
 */
package com.lansaza.quiz;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansaza.LansaZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_6903;

// ===================== ОБЩЕЕ СОСТОЯНИЕ ИГРОКА =====================
// единый объект на игрока: цикл/захват/смерть/активный вопрос/таймер — здесь.
public class PlayerQuiz {
    public CycleState cyc = new CycleState();
    // захват
    public boolean capturing = false;
    /**
     * Items held while capturing; they are saved through encodeItems, so null entries and entries
     * for which method_7960 is true are not kept across a save.
     */
    public List<class_1799> storedItems = new ArrayList<>();
    /**
     * Experience kept alongside storedItems; the float progress is saved as a JSON number, and the
     * two ints are read back through readLong with a fallback of 0.
     */
    public int storedXpLevel = 0; public float storedXpProgress = 0f; public int storedXpTotal = 0;
    public boolean itemsWiped = false;
    /**
     * Positions are kept as opaque strings; toJson and fromJson copy them verbatim and in order.
     */
    public List<String> minedPositions = new ArrayList<>();
    public int captureIndex = 0, captureMistakes = 0;
    /**
     * capturePausedLeft rests at -1, and fromJson passes -1 as its fallback, so an absent key
     * matches a new instance.
     */
    public long captureEndTick = 0, capturePausedLeft = -1;
    // смерть
    public boolean deathQuizPending = false;
    public boolean deathQuiz = false, deathItemsPending = false;
    public int deathIndex = 0, deathMistakes = 0;
    /**
     * Same end-tick and paused-remainder pair as the capture fields, with the same -1 fallback on
     * load.
     */
    public long deathEndTick = 0, deathPausedLeft = -1;
    /**
     * Saved under the key bed only when non-null; an absent key leaves it null after loading.
     */
    public String bedKey = null;
    /**
     * Per-key integer counts saved as a JSON object; fromJson reads each value with getAsInt, so
     * every value must be a number.
     */
    public Map<String, Integer> chestUse = new HashMap<>();
    // напоминалка отключена
    public boolean reminderOff = false;
    // курс «бегун»
    public int runnerSlot = -1;
    public int runnerVisits = 0;
    public boolean runnerBuilt = false;
    public int runnerLayout = 0;
    public boolean runnerPending = false;
    public boolean runnerGoHome = false;
    /**
     * Each pile keeps its own coordinates and item list; both are saved in list order under
     * runnerPiles.
     */
    public List<Pile> runnerPiles = new ArrayList<>();

    // груда предметов: позиция + список предметов
    public static final class Pile {
        public double x, y, z; public List<class_1799> items = new ArrayList<>();
        public Pile(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    }

    // курс «лабиринт»
    public boolean labyrinthPending = false;
    public int airLevel = 0;
    public boolean restoreSurvival = false;
    public String restoreDim = null;
    /**
     * Return point: the dimension string is omitted when null, while the three coordinates are
     * always written and read back as 0 when absent.
     */
    public double restoreX, restoreY, restoreZ;
    public String labRetDim = null;
    /**
     * Second return point, saved and loaded by the same rules as restoreDim and restoreX to
     * restoreZ.
     */
    public double labRetX, labRetY, labRetZ;

    // курс «расширенные задания»
    public boolean rqPending = false;
    public boolean rqActive = false;
    public int rqIndex = 0, rqMistakes = 0;
    public List<class_1799> rqItems = new ArrayList<>();
    public double rqX, rqY, rqZ;
    public String rqOwner = null;
    // сколько блоков поставлено и сломано
    public long blocksPlaced = 0, blocksBroken = 0;
    // пройдено пешком (блоков)
    public double walked = 0;
    // активный вопрос
    public boolean hasActive = false;
    public int activeQid = -1, activeCorrect = -1;
    public String activeSubject = "";
    public long deadlineTick = 0;
    /**
     * Marked transient like the fields below; toJson skips them regardless, because it picks
     * fields by hand.
     */
    public transient long deadlineMs = 0;
    // ручной АФК
    public transient boolean afkManual = false;
    public transient long setupPromptAt = -1;
    public transient long lastActiveMs = 0;
    public transient double actX, actY, actZ;
    public transient float actYaw, actPitch;
    public transient long graceUntil = 0;
    public int pendingNormal = 0;
    public boolean protectedNow = false;
    /**
     * delayedCount is saved but delayedAt is not, so after a reload the count survives while
     * delayedAt is back at 0.
     */
    public int delayedCount = 0;
    public long delayedAt = 0;
    /**
     * Starts null, unlike the other lists here, and neither toJson nor fromJson touches it.
     */
    public transient List<long[]> laterQ;
    /**
     * Saved as a JSON array; a HashSet has no fixed order, so the array order can differ between
     * saves.
     */
    public Set<String> quizzedLootChests = new HashSet<>();
    public String lastQuizBlockKey = null;
    public long lastQuizBlockUntil = 0;
    // последняя позиция
    public double lastX, lastZ; public String lastWorld = null;
    public long lastStatsDay = -1;
    /**
     * lastReminderDay is saved with -1 as its load fallback, while lastStatsDay and rqNextAt are
     * not saved.
     */
    public long lastReminderDay = -1;
    public long rqNextAt = -1;
    // последний биом
    public String lastBiome = null;
    // варианты ответов активного вопроса
    public List<String> activeOptions = List.of();
    public int hintUsedQid = -1;
    public long musicResumeAt = -1;
    public long labyrinthAt = -1;
    /**
     * True for a newly built instance; fromJson clears it only after every field has been
     * assigned.
     */
    public boolean dirty = true;

    // === Сериализация предметов через кодек ===
    static JsonArray encodeItems(class_6903<JsonElement> ops, List<class_1799> items) {
        // Encodes each non-null item for which method_7960 is false; an item whose encodeStart
        // gives no result is logged and dropped, so list positions are not kept. For example,
        // three items with one failing give a two-element array.
        JsonArray arr = new JsonArray();
        for (class_1799 st : items) if (st != null && !st.method_7960())
            class_1799.field_24671.encodeStart(ops, st).result().ifPresentOrElse(arr::add, () ->
                LansaZa.LOGGER.error("[lansaza] Не удалось сохранить предмет {}", st));
        return arr;
    }
    static List<class_1799> decodeItems(class_6903<JsonElement> ops, JsonElement el) {
        List<class_1799> out = new ArrayList<>();
        // A missing or non-array element yields an empty list instead of an error, so callers can
        // pass o.get(key) as is.
        if (el == null || !el.isJsonArray()) return out;
        // Entries that fail to parse are logged and skipped, in the same way encodeItems drops
        // items it cannot encode.
        for (JsonElement e : el.getAsJsonArray())
            class_1799.field_24671.parse(ops, e).result().ifPresentOrElse(out::add,
                () -> LansaZa.LOGGER.error("[lansaza] Не удалось прочитать предмет {}", e));
        return out;
    }

    /**
     * CycleState writes its keys first into this same object, so its key names share one namespace
     * with the keys written below.
     */
    public JsonObject toJson(class_6903<JsonElement> ops) {
        JsonObject o = new JsonObject();
        cyc.writeTo(o);
        o.addProperty("capturing", capturing);
        o.add("storedItems", encodeItems(ops, storedItems));
        o.addProperty("storedXpLevel", storedXpLevel); o.addProperty("storedXpProgress", storedXpProgress);
        o.addProperty("storedXpTotal", storedXpTotal); o.addProperty("itemsWiped", itemsWiped);
        JsonArray mined = new JsonArray(); for (String s : minedPositions) mined.add(s);
        o.add("mined", mined);
        o.addProperty("captureIndex", captureIndex); o.addProperty("captureMistakes", captureMistakes);
        o.addProperty("captureEndTick", captureEndTick); o.addProperty("capturePausedLeft", capturePausedLeft);
        o.addProperty("deathQuizPending", deathQuizPending);
        o.addProperty("deathQuiz", deathQuiz); o.addProperty("deathItemsPending", deathItemsPending);
        o.addProperty("deathIndex", deathIndex); o.addProperty("deathMistakes", deathMistakes);
        o.addProperty("deathEndTick", deathEndTick); o.addProperty("deathPausedLeft", deathPausedLeft);
        if (bedKey != null) o.addProperty("bed", bedKey);
        JsonObject chests = new JsonObject();
        for (var e : chestUse.entrySet()) chests.addProperty(e.getKey(), e.getValue());
        o.add("chests", chests);
        o.addProperty("reminderOff", reminderOff);
        o.addProperty("lastReminderDay", lastReminderDay);
        JsonArray loot = new JsonArray(); for (String k : quizzedLootChests) loot.add(k);
        o.add("quizzedLootChests", loot);
        o.addProperty("delayedCount", delayedCount);
        o.addProperty("runnerSlot", runnerSlot); o.addProperty("runnerVisits", runnerVisits);
        o.addProperty("runnerBuilt", runnerBuilt); o.addProperty("runnerLayout", runnerLayout);
        o.addProperty("runnerPending", runnerPending); o.addProperty("runnerGoHome", runnerGoHome);
        // Each pile becomes an object holding x, y, z and its own encoded items array.
        JsonArray piles = new JsonArray();
        for (Pile pl : runnerPiles) { JsonObject po = new JsonObject();
            po.addProperty("x", pl.x); po.addProperty("y", pl.y); po.addProperty("z", pl.z);
            po.add("items", encodeItems(ops, pl.items)); piles.add(po); }
        o.add("runnerPiles", piles);
        o.addProperty("rqPending", rqPending); o.addProperty("rqActive", rqActive);
        o.addProperty("rqIndex", rqIndex); o.addProperty("rqMistakes", rqMistakes);
        o.add("rqItems", encodeItems(ops, rqItems));
        if (rqOwner != null) o.addProperty("rqOwner", rqOwner);
        o.addProperty("rqX", rqX); o.addProperty("rqY", rqY); o.addProperty("rqZ", rqZ);
        o.addProperty("blocksPlaced", blocksPlaced); o.addProperty("blocksBroken", blocksBroken);
        o.addProperty("walked", walked);
        o.addProperty("labyrinthPending", labyrinthPending); o.addProperty("airLevel", airLevel);
        o.addProperty("restoreSurvival", restoreSurvival);
        if (restoreDim != null) o.addProperty("restoreDim", restoreDim);
        o.addProperty("restoreX", restoreX); o.addProperty("restoreY", restoreY); o.addProperty("restoreZ", restoreZ);
        if (labRetDim != null) o.addProperty("labRetDim", labRetDim);
        o.addProperty("labRetX", labRetX); o.addProperty("labRetY", labRetY); o.addProperty("labRetZ", labRetZ);
        return o;
    }

    /**
     * Starts from a new instance, so any key absent from o leaves its field at the initial value,
     * except where a different fallback is passed.
     */
    public static PlayerQuiz fromJson(JsonObject o, class_6903<JsonElement> ops) {
        PlayerQuiz q = new PlayerQuiz();
        q.cyc = CycleState.readFrom(o);
        // обратная совместимость: старый файл хранил захват как mode=2
        q.capturing = o.has("capturing") ? o.get("capturing").getAsBoolean() : CycleState.readLong(o, "mode", 0) == 2L;
        if (o.has("storedItems")) q.storedItems = decodeItems(ops, o.get("storedItems"));
        q.storedXpLevel = (int) CycleState.readLong(o, "storedXpLevel", 0);
        q.storedXpProgress = o.has("storedXpProgress") ? o.get("storedXpProgress").getAsFloat() : 0f;
        q.storedXpTotal = (int) CycleState.readLong(o, "storedXpTotal", 0);
        q.itemsWiped = CycleState.readBoolean(o, "itemsWiped");
        // Each string is appended, in order, to the list, which starts empty.
        if (o.has("mined")) for (JsonElement e : o.getAsJsonArray("mined")) q.minedPositions.add(e.getAsString());
        q.captureIndex = (int) CycleState.readLong(o, "captureIndex", 0);
        q.captureMistakes = (int) CycleState.readLong(o, "captureMistakes", 0);
        q.captureEndTick = CycleState.readLong(o, "captureEndTick", 0);
        q.capturePausedLeft = CycleState.readLong(o, "capturePausedLeft", -1);
        q.deathQuizPending = CycleState.readBoolean(o, "deathQuizPending");
        q.deathQuiz = CycleState.readBoolean(o, "deathQuiz");
        q.deathItemsPending = CycleState.readBoolean(o, "deathItemsPending");
        q.deathIndex = (int) CycleState.readLong(o, "deathIndex", 0);
        q.deathMistakes = (int) CycleState.readLong(o, "deathMistakes", 0);
        q.deathEndTick = CycleState.readLong(o, "deathEndTick", 0);
        q.deathPausedLeft = CycleState.readLong(o, "deathPausedLeft", -1);
        if (o.has("bed")) q.bedKey = o.get("bed").getAsString();
        if (o.has("chests")) for (var e : o.getAsJsonObject("chests").entrySet())
            q.chestUse.put(e.getKey(), e.getValue().getAsInt());
        q.reminderOff = CycleState.readBoolean(o, "reminderOff");
        q.lastReminderDay = CycleState.readLong(o, "lastReminderDay", -1);
        if (o.has("quizzedLootChests")) for (JsonElement e : o.getAsJsonArray("quizzedLootChests")) q.quizzedLootChests.add(e.getAsString());
        q.delayedCount = (int) CycleState.readLong(o, "delayedCount", 0);
        q.runnerSlot = (int) CycleState.readLong(o, "runnerSlot", -1);
        q.runnerVisits = (int) CycleState.readLong(o, "runnerVisits", 0);
        q.runnerBuilt = CycleState.readBoolean(o, "runnerBuilt");
        q.runnerLayout = (int) CycleState.readLong(o, "runnerLayout", 0);
        q.runnerPending = CycleState.readBoolean(o, "runnerPending");
        q.runnerGoHome = CycleState.readBoolean(o, "runnerGoHome");
        // x, y and z are read unconditionally from every pile object; items is optional, and
        // without it the pile's list stays empty.
        if (o.has("runnerPiles")) for (JsonElement e : o.getAsJsonArray("runnerPiles")) {
            JsonObject po = e.getAsJsonObject();
            Pile pl = new Pile(po.get("x").getAsDouble(), po.get("y").getAsDouble(), po.get("z").getAsDouble());
            if (po.has("items")) pl.items = decodeItems(ops, po.get("items"));
            q.runnerPiles.add(pl); }
        q.rqPending = CycleState.readBoolean(o, "rqPending");
        q.rqActive = CycleState.readBoolean(o, "rqActive");
        q.rqIndex = (int) CycleState.readLong(o, "rqIndex", 0);
        q.rqMistakes = (int) CycleState.readLong(o, "rqMistakes", 0);
        if (o.has("rqItems")) q.rqItems = decodeItems(ops, o.get("rqItems"));
        if (o.has("rqOwner")) q.rqOwner = o.get("rqOwner").getAsString();
        // Doubles use explicit has checks with 0 as the fallback, matching the field initializers.
        q.rqX = o.has("rqX") ? o.get("rqX").getAsDouble() : 0;
        q.rqY = o.has("rqY") ? o.get("rqY").getAsDouble() : 0;
        q.rqZ = o.has("rqZ") ? o.get("rqZ").getAsDouble() : 0;
        q.blocksPlaced = CycleState.readLong(o, "blocksPlaced", 0);
        q.blocksBroken = CycleState.readLong(o, "blocksBroken", 0);
        q.walked = o.has("walked") ? o.get("walked").getAsDouble() : 0;
        q.labyrinthPending = CycleState.readBoolean(o, "labyrinthPending");
        q.airLevel = (int) CycleState.readLong(o, "airLevel", 0);
        q.restoreSurvival = CycleState.readBoolean(o, "restoreSurvival");
        if (o.has("restoreDim")) q.restoreDim = o.get("restoreDim").getAsString();
        q.restoreX = o.has("restoreX") ? o.get("restoreX").getAsDouble() : 0;
        q.restoreY = o.has("restoreY") ? o.get("restoreY").getAsDouble() : 0;
        q.restoreZ = o.has("restoreZ") ? o.get("restoreZ").getAsDouble() : 0;
        if (o.has("labRetDim")) q.labRetDim = o.get("labRetDim").getAsString();
        q.labRetX = o.has("labRetX") ? o.get("labRetX").getAsDouble() : 0;
        q.labRetY = o.has("labRetY") ? o.get("labRetY").getAsDouble() : 0;
        q.labRetZ = o.has("labRetZ") ? o.get("labRetZ").getAsDouble() : 0;
        // Cleared last so that freshly loaded state does not count as unsaved.
        q.dirty = false;
        return q;
    }
}
