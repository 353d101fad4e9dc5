/*
 * Keeps a mutable quiz configuration for each game event, seeded from the fixed DEFS table, and
 * decides on each event whether to ask questions. A caller passes an event key to fire; fire calls
 * roll to draw against that event's chance and, on success, passes the question count and delay to
 * QuizManager.triggerDelayed. set clamps every value into range, and toJson and fromJson save and
 * restore the whole table. All state lives in static fields shared by every caller.
 */
package com.lansaza.quiz;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_3222;

// ===================== СОБЫТИЯ КВИЗА (конфигурируемые) =====================
// Каждое событие: вкл · вероятность(0..1) · кол-во вопросов · задержка · шаг.
public final class QuizEvents {
    private QuizEvents() {}
    // настройки одного события
    public static final class Cfg { public boolean enabled; public double chance; public int count; public int delay; public int step;
        /**
         * Mutable: set writes into the instance held in CFG, which is why defaults are only ever
         * handed out as copies.
         */
        public Cfg(boolean enabled, double chance, int count, int delay, int step) { this.enabled = enabled; this.chance = chance; this.count = count; this.delay = delay; this.step = step; }
        /**
         * Used by reset so that later calls to set never change the Cfg stored inside a Def.
         */
        Cfg copy() { return new Cfg(enabled, chance, count, delay, step); }
    }
    // определение события: ключ · название · настройки по умолчанию (step 0 = без шага)
    public record Def(String key, String name, Cfg defaults) {}
    /**
     * reset inserts entries in this order and the LinkedHashMap keeps it, so toJson writes keys in
     * the same order. Only place, break and walk have a nonzero default step, so only they keep a
     * step after set.
     */
    public static final List<Def> DEFS = List.of(
        new Def("container", "Сундук / бочка / шалкер / верстак / печь", new Cfg(true, 0.05, 1, 0, 0)),
        new Def("sleep", "Проснулся утром в кровати", new Cfg(true, 0.90, 1, 30, 0)),
        new Def("place", "Поставленные блоки", new Cfg(true, 0.30, 1, 5, 100)),
        new Def("break", "Сломанные блоки", new Cfg(true, 0.30, 1, 5, 100)),
        new Def("tame", "Приручил моба", new Cfg(true, 0.40, 1, 10, 0)),
        new Def("eat", "Съел еду", new Cfg(true, 0.05, 1, 5, 0)),
        new Def("walk", "Прошёл пешком (блоков)", new Cfg(true, 0.20, 1, 0, 500)),
        new Def("dimension", "Переход в другое измерение", new Cfg(true, 1.0, 1, 60, 0)),
        new Def("death", "Смерть (после возрождения)", new Cfg(true, 1.0, 3, 40, 0)),
        new Def("jump", "Прыжок", new Cfg(false, 0.01, 1, 2, 0)),
        new Def("trade", "Торговля с жителем", new Cfg(true, 0.15, 1, 5, 0)),
        new Def("barter", "Бартер с пиглином", new Cfg(true, 0.15, 1, 5, 0)),
        new Def("advancement", "Новое достижение", new Cfg(true, 0.50, 1, 20, 0)),
        new Def("biome", "Переход в другой биом", new Cfg(true, 0.05, 1, 5, 0))
    );
    /**
     * Upper bounds used by set; the lower bounds there are 1 for count, 0 for delay and 10 for a
     * nonzero step.
     */
    public static final int MAX_COUNT = 10, MAX_DELAY = 12000, MAX_STEP = 10000;
    private static final Map<String, Cfg> CFG = new LinkedHashMap<>();
    private static final Random RND = new Random();
    static { reset(); }
    /**
     * Copies every default into CFG, discarding earlier values and any keys that get has added.
     */
    public static void reset() {
        CFG.clear();
        for (Def d : DEFS) CFG.put(d.key(), d.defaults().copy());
    }
    /**
     * An unknown key is stored as a disabled Cfg, so roll returns 0 for it, and from then on the
     * key also appears in toJson.
     */
    public static Cfg get(String key) { return CFG.computeIfAbsent(key, k -> new Cfg(false, 0, 1, 0, 0)); }
    private static Def def(String key) { for (Def d : DEFS) if (d.key().equals(key)) return d; return null; }
    /** Обновить настройки события; значения ограничиваются, шаг есть только у событий с шагом по умолчанию. */
    public static void set(String key, boolean enabled, double chance, int count, int delay, int step) {
        // Keys not listed in DEFS are ignored.
        Def d = def(key); if (d == null) return;
        Cfg c = get(key);
        c.enabled = enabled;
        // Example: chance 1.5 becomes 1, count 0 becomes 1, and delay 20000 becomes 12000.
        c.chance = Math.max(0, Math.min(1, chance));
        c.count = Math.max(1, Math.min(MAX_COUNT, count));
        c.delay = Math.max(0, Math.min(MAX_DELAY, delay));
        // For sleep, whose default step is 0, any step is stored as 0; for walk, step 5 becomes 10
        // and step 50000 becomes 10000.
        c.step = d.defaults().step <= 0 ? 0 : Math.max(10, Math.min(MAX_STEP, step));
    }
    /** шаг события; если не задан — шаг по умолчанию, не меньше 1 */
    public static int step(String key) { int s = get(key).step; return s > 0 ? s : Math.max(1, def(key) != null ? def(key).defaults().step : 1); }
    /** Бросок: сколько вопросов (0 = не сработало). */
    public static int roll(String key) {
        Cfg c = get(key);
        // nextDouble returns a value in [0,1), so a chance of 1.0 always passes and 0 never does;
        // with the death defaults this returns 3.
        if (!c.enabled || RND.nextDouble() >= c.chance) return 0;
        return c.count;
    }
    /** Бросок; если выпало — отложенно выдать вопросы игроку. */
    public static boolean fire(class_3222 p, String key) {
        int n = roll(key);
        if (n <= 0) return false;
        // The configured delay is passed on unchanged; its unit is up to triggerDelayed.
        QuizManager.triggerDelayed(p, n, get(key).delay);
        return true;
    }
    public static JsonObject toJson() {
        JsonObject o = new JsonObject();
        for (var e : CFG.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("enabled", e.getValue().enabled);
            c.addProperty("chance", e.getValue().chance);
            c.addProperty("count", e.getValue().count);
            c.addProperty("delay", e.getValue().delay);
            c.addProperty("step", e.getValue().step);
            o.add(e.getKey(), c);
        }
        return o;
    }
    public static void fromJson(JsonObject o) {
        // Resetting first means that events missing from o, and entries that fail to read, end up
        // with their defaults.
        reset();
        if (o == null) return;
        for (Def d : DEFS) {
            if (!o.has(d.key())) continue;
            // enabled, chance and count are required: a missing one throws before set runs, and
            // that event keeps its reset defaults. delay and step fall back to the defaults, and
            // all values still pass through set's clamping.
            try { JsonObject c = o.getAsJsonObject(d.key());
                  Cfg def = d.defaults();
                  set(d.key(), c.get("enabled").getAsBoolean(), c.get("chance").getAsDouble(), c.get("count").getAsInt(),
                      c.has("delay") ? c.get("delay").getAsInt() : def.delay,
                      c.has("step") ? c.get("step").getAsInt() : def.step);
            } catch (Exception ignored) {
                // неверная запись — остаются значения по умолчанию
            }
        }
    }
}
