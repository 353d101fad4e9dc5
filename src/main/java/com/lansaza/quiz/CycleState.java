/*
 * Holds the state of one quiz-and-hunt cycle as public fields and converts it to and from a Gson
 * JsonObject. writeTo stores scalar fields as properties and each name set as a JSON array.
 * readFrom builds a fresh instance and reads every key through readLong or readBoolean, so a
 * missing key falls back to the same value as the field's initializer. checkNow, anthemNextTick,
 * stalinMissingSince, stalinKilled, nextApparitionRoll and the follow fields are never written, so
 * a save and load round trip resets them to their initial values.
 */
package com.lansaza.quiz;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Состояние одного цикла викторины и охоты; сохраняется в JSON и читается из него.
 */
public class CycleState {
    /**
     * The only two phase values; readFrom maps a legacy "mode" of 1 to PHASE_PUNISH and any other
     * mode to PHASE_NORMAL, but a present "phase" key is taken as-is.
     */
    public static final int PHASE_NORMAL = 0;
    public static final int PHASE_PUNISH = 1;

    public long points = 0;
    public long potential = 0;
    /** День, на котором начался цикл. */
    public long cycleStartDay = -1;
    /** /quiz check: проверка на следующем тике, в любой день (не сохраняется). */
    public boolean checkNow;

    public int phase = PHASE_NORMAL;
    public long punishDay = -1;
    public long huntAtTick = -1;
    public long warnAtTick = -1;
    public boolean warned = false;
    public boolean screamerDone = false;

    /** Сталин появился. */
    public boolean stalinSpawned = false;
    /** Тик, когда он появился. */
    public long stalinSpawnAtTick = -1;
    /** Тик окончания охоты. */
    public long huntEndTick = 0;
    public int huntPlayers = 1;
    /**
     * Name sets are HashSets, so duplicates collapse and their JSON array order follows hash
     * iteration, not insertion.
     */
    public Set<String> deadDuringHunt = new HashSet<>();
    public Set<String> leftDuringHunt = new HashSet<>();
    public Set<String> huntParticipants = new HashSet<>();
    public Set<String> leftPunishDay = new HashSet<>();

    public boolean chestsBlown = false;

    public int answered = 0;
    public int correct = 0;
    public int lastPct = 0;

    public long anthemNextTick = -1;
    public long stalinMissingSince = -1;
    public boolean stalinKilled = false;

    /**
     * Not persisted, so after loading it is 0 again.
     */
    public long nextApparitionRoll = 0;

    public long followAt = -1;
    public String followDim = null;
    public double followX, followY, followZ;

    /** Идёт охота: фаза наказания и Сталин уже появился. */
    public boolean hunting() {
        // Needs both conditions: stalinSpawned left true while phase is PHASE_NORMAL still reports
        // no hunt.
        return phase == PHASE_PUNISH && stalinSpawned;
    }

    public void writeTo(JsonObject o) {
        o.addProperty("points", points);
        o.addProperty("potential", potential);
        o.addProperty("cycleStartDay", cycleStartDay);
        o.addProperty("phase", phase);
        o.addProperty("punishDay", punishDay);
        o.addProperty("huntAtTick", huntAtTick);
        o.addProperty("warnAtTick", warnAtTick);
        o.addProperty("warned", warned);
        o.addProperty("screamerDone", screamerDone);
        o.addProperty("stalinSpawned", stalinSpawned);
        o.addProperty("stalinSpawnAtTick", stalinSpawnAtTick);
        o.addProperty("huntEndTick", huntEndTick);
        o.addProperty("huntPlayers", huntPlayers);
        // An empty set is still written as an empty array, so the key is always present after
        // writeTo.
        JsonArray dd = new JsonArray(); for (String n : deadDuringHunt) dd.add(n); o.add("deadDuringHunt", dd);
        JsonArray lh = new JsonArray(); for (String n : leftDuringHunt) lh.add(n); o.add("leftDuringHunt", lh);
        JsonArray pt = new JsonArray(); for (String n : huntParticipants) pt.add(n); o.add("huntParticipants", pt);
        JsonArray lp = new JsonArray(); for (String n : leftPunishDay) lp.add(n); o.add("leftPunishDay", lp);
        o.addProperty("chestsBlown", chestsBlown);
        o.addProperty("answered", answered);
        o.addProperty("correct", correct);
        o.addProperty("lastPct", lastPct);
    }

    /**
     * Returns a new object rather than filling an existing one, so unsaved fields start from their
     * initializers.
     */
    public static CycleState readFrom(JsonObject o) {
        CycleState c = new CycleState();
        c.points = readLong(o, "points", 0);
        c.potential = readLong(o, "potential", 0);
        c.cycleStartDay = readLong(o, "cycleStartDay", -1);
        // Старые сохранения хранили фазу в ключе "mode".
        c.phase = o.has("phase") ? o.get("phase").getAsInt()
                : (readLong(o, "mode", 0) == PHASE_PUNISH ? PHASE_PUNISH : PHASE_NORMAL);
        c.punishDay = readLong(o, "punishDay", -1);
        c.huntAtTick = readLong(o, "huntAtTick", -1);
        c.warnAtTick = readLong(o, "warnAtTick", -1);
        c.warned = readBoolean(o, "warned");
        c.screamerDone = readBoolean(o, "screamerDone");
        c.stalinSpawned = readBoolean(o, "stalinSpawned");
        c.stalinSpawnAtTick = readLong(o, "stalinSpawnAtTick", -1);
        c.huntEndTick = readLong(o, "huntEndTick", 0);
        // The long is cast to int, so a stored value outside int range wraps instead of failing.
        c.huntPlayers = (int) readLong(o, "huntPlayers", 1);
        // An absent key leaves the set empty; each element is read with getAsString, so a
        // non-array value makes Gson throw.
        if (o.has("deadDuringHunt")) {
            for (JsonElement e : o.getAsJsonArray("deadDuringHunt")) c.deadDuringHunt.add(e.getAsString());
        }
        if (o.has("leftDuringHunt")) {
            for (JsonElement e : o.getAsJsonArray("leftDuringHunt")) c.leftDuringHunt.add(e.getAsString());
        }
        if (o.has("leftPunishDay")) {
            for (JsonElement e : o.getAsJsonArray("leftPunishDay")) c.leftPunishDay.add(e.getAsString());
        }
        if (o.has("huntParticipants")) {
            for (JsonElement e : o.getAsJsonArray("huntParticipants")) c.huntParticipants.add(e.getAsString());
        }
        c.chestsBlown = readBoolean(o, "chestsBlown");
        c.answered = (int) readLong(o, "answered", 0);
        c.correct = (int) readLong(o, "correct", 0);
        c.lastPct = (int) readLong(o, "lastPct", 0);
        return c;
    }

    /**
     * A present key is converted with getAsLong, so a non-numeric value throws instead of
     * returning def; def is used only when the key is absent.
     */
    static long readLong(JsonObject o, String key, long def) { return o.has(key) ? o.get(key).getAsLong() : def; }
    /**
     * An absent key gives false, matching the default of every boolean field read with it.
     */
    static boolean readBoolean(JsonObject o, String key) { return o.has(key) && o.get(key).getAsBoolean(); }
}
