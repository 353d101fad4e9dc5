/*
 * Defines every custom network payload the mod exchanges between server and client. Each payload
 * is a record paired with a type id and a hand-written codec over class_9129. Each codec's decode
 * reads fields in exactly the order its encode writes them, and lists go on the wire as a count
 * followed by that many elements, so the two halves of a codec must always change together. The
 * event-settings payloads share the static readRows/writeRows helpers and General.read/write,
 * which bound list counts while decoding. registerTypes binds each id and codec in the
 * server-to-client or client-to-server registry.
 */
package com.lansaza.net;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Все пакеты мода.
 */
public final class Payloads {
    /**
     * Never instantiated: the class only groups the payload records, the id helper and the shared
     * row codecs.
     */
    private Payloads() {}
    /**
     * Every payload id shares the "lansaza" namespace, so each path passed here must be unique
     * across this class or two payload types collide.
     */
    private static class_2960 id(String path) { return class_2960.method_60655("lansaza", path); }

    /** S2C: открыть квиз. */
    public record OpenQuiz(int qid, int mode, int qNum, int qTotal, int seconds, int mistakes,
                           String subject, String text, List<String> options) implements class_8710 {
        /**
         * Pairs this record with CODEC in registerTypes; method_56479 below hands the same ID
         * back, so an instance reports which codec serializes it.
         */
        public static final class_8710.class_9154<OpenQuiz> ID = new class_8710.class_9154<>(id("open_quiz"));
        /**
         * Wire order is qid, mode, qNum, qTotal, seconds, mistakes, subject, text, then the option
         * count and that many option strings; swapping any two reads or writes shifts every field
         * after them.
         */
        public static final class_9139<class_9129, OpenQuiz> CODEC = new class_9139<>() {
            public OpenQuiz decode(class_9129 b) {
                int qid = b.method_10816(); int mode = b.method_10816(); int qNum = b.method_10816(); int qTotal = b.method_10816();
                int seconds = b.method_10816(); int mistakes = b.method_10816(); String subject = b.method_19772(); String text = b.method_19772();
                // The count read first sizes the list and bounds the loop; a count of 0 gives an
                // empty option list and nothing more is read.
                int n = b.method_10816(); List<String> opts = new ArrayList<>(n);
                for (int i = 0; i < n; i++) opts.add(b.method_19772());
                return new OpenQuiz(qid, mode, qNum, qTotal, seconds, mistakes, subject, text, opts);
            }
            public void encode(class_9129 b, OpenQuiz v) {
                b.method_10804(v.qid); b.method_10804(v.mode); b.method_10804(v.qNum); b.method_10804(v.qTotal);
                b.method_10804(v.seconds); b.method_10804(v.mistakes); b.method_10814(v.subject); b.method_10814(v.text);
                // Size goes before the strings so decode knows when to stop; three options encode
                // as 3 followed by three strings.
                b.method_10804(v.options.size()); for (String s : v.options) b.method_10814(s);
            }
        };
        /**
         * Returning ID ties each instance to the codec registered under it; every record in this
         * class implements this the same way.
         */
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S: ответ на вопрос qid. */
    public record Answer(int qid, int chosen) implements class_8710 {
        /**
         * Client-to-server reply; its two ints are written and read in the order qid, chosen.
         */
        public static final class_8710.class_9154<Answer> ID = new class_8710.class_9154<>(id("answer"));
        public static final class_9139<class_9129, Answer> CODEC = new class_9139<>() {
            // Java evaluates constructor arguments left to right, so the first int read becomes
            // qid and the second chosen, matching encode.
            public Answer decode(class_9129 b) { return new Answer(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, Answer v) { b.method_10804(v.qid); b.method_10804(v.chosen); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: результат ответа и правильный вариант.
     */
    public record Result(boolean correct, int correctIndex, int awarded, long totalPoints, int mode) implements class_8710 {
        /**
         * Mixes field kinds, so each read must pair with the write at the same position or the
         * long and booleans are misread.
         */
        public static final class_8710.class_9154<Result> ID = new class_8710.class_9154<>(id("result"));
        public static final class_9139<class_9129, Result> CODEC = new class_9139<>() {
            // Order is boolean correct, int correctIndex, int awarded, long totalPoints, int mode;
            // readLong here lines up with method_52974 in encode, as readBoolean lines up with
            // method_52964.
            public Result decode(class_9129 b) { return new Result(b.readBoolean(), b.method_10816(),
                    b.method_10816(), b.readLong(), b.method_10816()); }
            public void encode(class_9129 b, Result v) { b.method_52964(v.correct); b.method_10804(v.correctIndex);
                b.method_10804(v.awarded); b.method_52974(v.totalPoints); b.method_10804(v.mode); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: закрыть экран. */
    public record CloseScreen(int reason) implements class_8710 {
        /**
         * One-int payload; reason is passed through as written, and its meaning is left to the
         * sender and the receiving side.
         */
        public static final class_8710.class_9154<CloseScreen> ID = new class_8710.class_9154<>(id("close_screen"));
        public static final class_9139<class_9129, CloseScreen> CODEC = new class_9139<>() {
            public CloseScreen decode(class_9129 b) { return new CloseScreen(b.method_10816()); }
            public void encode(class_9129 b, CloseScreen v) { b.method_10804(v.reason); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: скример на клиенте. */
    public record Screamer(int ignored) implements class_8710 {
        /**
         * The ignored field is still written and read so the payload has a body; nothing in the
         * codec looks at its value.
         */
        public static final class_8710.class_9154<Screamer> ID = new class_8710.class_9154<>(id("screamer"));
        public static final class_9139<class_9129, Screamer> CODEC = new class_9139<>() {
            public Screamer decode(class_9129 b) { return new Screamer(b.method_10816()); }
            public void encode(class_9129 b, Screamer v) { b.method_10804(v.ignored); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: музыка ивента. */
    public record Music(int action, int track) implements class_8710 {
        /**
         * Two ints in the order action, track, decoded in the same order.
         */
        public static final class_8710.class_9154<Music> ID = new class_8710.class_9154<>(id("music"));
        public static final class_9139<class_9129, Music> CODEC = new class_9139<>() {
            public Music decode(class_9129 b) { return new Music(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, Music v) { b.method_10804(v.action); b.method_10804(v.track); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: статистика игроку.
     */
    public record Stats(long points, long potential, int worldDay, int cycleDay, int mode,
                        boolean stalin, int daysLeft, int huntLeft, int quizMode) implements class_8710 {
        /**
         * Stats puts its two longs first; the boolean stalin sits between mode and daysLeft.
         */
        public static final class_8710.class_9154<Stats> ID = new class_8710.class_9154<>(id("stats"));
        public static final class_9139<class_9129, Stats> CODEC = new class_9139<>() {
            // Reads longs points and potential, ints worldDay, cycleDay and mode, boolean stalin,
            // then ints daysLeft, huntLeft and quizMode; encode below follows the same sequence.
            public Stats decode(class_9129 b) { return new Stats(b.readLong(), b.readLong(), b.method_10816(),
                    b.method_10816(), b.method_10816(), b.readBoolean(), b.method_10816(), b.method_10816(),
                    b.method_10816()); }
            public void encode(class_9129 b, Stats v) { b.method_52974(v.points); b.method_52974(v.potential);
                b.method_10804(v.worldDay); b.method_10804(v.cycleDay); b.method_10804(v.mode);
                b.method_52964(v.stalin); b.method_10804(v.daysLeft); b.method_10804(v.huntLeft);
                b.method_10804(v.quizMode); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: строки информации о захвате. */
    public record CaptureInfo(List<String> lines) implements class_8710 {
        /**
         * Carries only a count-prefixed list of strings; an empty list encodes as a single count
         * of 0.
         */
        public static final class_8710.class_9154<CaptureInfo> ID = new class_8710.class_9154<>(id("capture_info"));
        public static final class_9139<class_9129, CaptureInfo> CODEC = new class_9139<>() {
            // The count sizes the list up front and the loop reads exactly that many strings.
            public CaptureInfo decode(class_9129 b) { int n = b.method_10816(); List<String> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(b.method_19772()); return new CaptureInfo(l); }
            public void encode(class_9129 b, CaptureInfo v) { b.method_10804(v.lines.size());
                for (String s : v.lines) b.method_10814(s); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: ответы участников — пары (uuid, вариант) и число участников. */
    public record Votes(int qid, int participants, List<String> uuids, List<Integer> choices) implements class_8710 {
        /**
         * Two parallel lists: entry i of uuids pairs with entry i of choices.
         */
        public static final class_8710.class_9154<Votes> ID = new class_8710.class_9154<>(id("votes"));
        public static final class_9139<class_9129, Votes> CODEC = new class_9139<>() {
            // qid and participants are read before the entry count, matching the first two writes
            // of encode.
            public Votes decode(class_9129 b) { int qid = b.method_10816(); int part = b.method_10816();
                int n = b.method_10816(); List<String> u = new ArrayList<>(n); List<Integer> c = new ArrayList<>(n);
                // Each entry is read as one uuid string then its choice int, so both lists always
                // come out with the same length n.
                for (int i = 0; i < n; i++) { u.add(b.method_19772()); c.add(b.method_10816()); }
                return new Votes(qid, part, u, c); }
            public void encode(class_9129 b, Votes v) { b.method_10804(v.qid); b.method_10804(v.participants);
                b.method_10804(v.uuids.size());
                // Only uuids.size() drives the loop, so choices must hold at least that many
                // entries or get(i) throws; with uuids [a, b] and choices [1, 3], the body after
                // qid and participants is 2, a, 1, b, 3.
                for (int i = 0; i < v.uuids.size(); i++) { b.method_10814(v.uuids.get(i)); b.method_10804(v.choices.get(i)); } }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: воспроизвести звук на клиенте. */
    public record PlaySound(int sound) implements class_8710 {
        /**
         * One int identifying the sound, passed through unchanged.
         */
        public static final class_8710.class_9154<PlaySound> ID = new class_8710.class_9154<>(id("play_sound"));
        public static final class_9139<class_9129, PlaySound> CODEC = new class_9139<>() {
            public PlaySound decode(class_9129 b) { return new PlaySound(b.method_10816()); }
            public void encode(class_9129 b, PlaySound v) { b.method_10804(v.sound); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: зафиксировать камеру игрока на сущности на ticks тиков. */
    public record CameraLock(int entityId, int ticks) implements class_8710 {
        /**
         * Two ints, entityId then ticks, in that order both ways.
         */
        public static final class_8710.class_9154<CameraLock> ID = new class_8710.class_9154<>(id("camera_lock"));
        public static final class_9139<class_9129, CameraLock> CODEC = new class_9139<>() {
            public CameraLock decode(class_9129 b) { return new CameraLock(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, CameraLock v) { b.method_10804(v.entityId); b.method_10804(v.ticks); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: показать картинку на весь экран. millis=длительность. */
    public record FullscreenImage(int kind, int millis) implements class_8710 {
        /**
         * Two ints, kind then millis.
         */
        public static final class_8710.class_9154<FullscreenImage> ID = new class_8710.class_9154<>(id("fullscreen_image"));
        public static final class_9139<class_9129, FullscreenImage> CODEC = new class_9139<>() {
            public FullscreenImage decode(class_9129 b) { return new FullscreenImage(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, FullscreenImage v) { b.method_10804(v.kind); b.method_10804(v.millis); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: заморозить клиентское движение раннера. */
    public record RunnerFreeze(int on) implements class_8710 {
        /**
         * on travels as an int rather than a boolean, so any value the sender writes reaches the
         * client unchanged.
         */
        public static final class_8710.class_9154<RunnerFreeze> ID = new class_8710.class_9154<>(id("runner_freeze"));
        public static final class_9139<class_9129, RunnerFreeze> CODEC = new class_9139<>() {
            public RunnerFreeze decode(class_9129 b) { return new RunnerFreeze(b.method_10816()); }
            public void encode(class_9129 b, RunnerFreeze v) { b.method_10804(v.on); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * C2S: раннер готов.
     */
    public record RunReady(int ignored) implements class_8710 {
        /**
         * Client-to-server signal whose only field is an ignored int, kept so the payload has a
         * body.
         */
        public static final class_8710.class_9154<RunReady> ID = new class_8710.class_9154<>(id("run_ready"));
        public static final class_9139<class_9129, RunReady> CODEC = new class_9139<>() {
            public RunReady decode(class_9129 b) { return new RunReady(b.method_10816()); }
            public void encode(class_9129 b, RunReady v) { b.method_10804(v.ignored); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Строка настроек случайного события (S2C+C2S, один формат).
     */
    public record EventRow(String key, String name, boolean enabled, int permille, int count, int delay, int step) {}

    /**
     * Shared by EventConfig and SaveEvents, so a change to the row format here changes both
     * directions at once.
     */
    private static List<EventRow> readRows(class_9129 b) {
        int n = b.method_10816();
        // Rejects a count outside 0..64 before allocating, so a negative or oversized count fails
        // with IllegalArgumentException instead of sizing the list; 64 passes and 65 throws.
        if (n < 0 || n > 64) throw new IllegalArgumentException("too many event rows: " + n);
        List<EventRow> rows = new ArrayList<>(n);
        // Fields are read in record-component order: key and name via method_10800 with 64 and
        // 256, then enabled, permille, count, delay and step.
        for (int i = 0; i < n; i++) rows.add(new EventRow(b.method_10800(64), b.method_10800(256), b.readBoolean(),
            b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816()));
        return rows;
    }

    /**
     * Writes rows in the order readRows reads them; the sender must keep the list at 64 rows or
     * fewer, since readRows throws on a larger count.
     */
    private static void writeRows(class_9129 b, List<EventRow> rows) {
        // The size prefix is what readRows checks against its 0..64 range.
        b.method_10804(rows.size());
        for (EventRow r : rows) {
            b.method_10814(r.key()); b.method_10814(r.name()); b.method_52964(r.enabled());
            b.method_10804(r.permille()); b.method_10804(r.count()); b.method_10804(r.delay()); b.method_10804(r.step());
        }
    }

    /** Общие настройки рядом со строками. */
    public record General(
        int difficulty,
        boolean g7, boolean g8, boolean g9,
        int graceTicks, boolean pause,
        int labHintCd, int labHintMax,
        int laserPct, boolean hints, boolean showCorrect, boolean firstSetup,
        List<String> banned, boolean afkToLevel2, boolean chorusVoid,
        int laserFirstPct, boolean laserRed, boolean laserPurple, boolean anarchist, int laserBlueMode,
        boolean g5, boolean g6, int labRushMin, int labRushMax,
        List<Integer> labChances, List<Integer> huntFall, int huntFallOff,
        int chestBlastMode, int chestBlastCount) {

        /**
         * Reads the settings in General's component order, with the three lists banned, labChances
         * and huntFall each count-prefixed and bounded before any element is read.
         */
        static General read(class_9129 b) {
            int difficulty = b.method_10816();
            boolean g7 = b.readBoolean(); boolean g8 = b.readBoolean(); boolean g9 = b.readBoolean();
            int grace = b.method_10816(); boolean pause = b.readBoolean(); int cd = b.method_10816(); int max = b.method_10816();
            int laser = b.method_10816(); boolean hints = b.readBoolean(); boolean show = b.readBoolean(); boolean first = b.readBoolean();
            int n = b.method_10816();
            // banned accepts 0..256 entries; a count of 257 throws before any item string is read.
            if (n < 0 || n > 256) throw new IllegalArgumentException("too many banned items: " + n);
            List<String> banned = new ArrayList<>(n);
            // Each banned entry is read through method_10800 with 128.
            for (int i = 0; i < n; i++) banned.add(b.method_10800(128));
            boolean afk2 = b.readBoolean(); boolean chorus = b.readBoolean();
            int laserFirst = b.method_10816(); boolean red = b.readBoolean(); boolean purple = b.readBoolean();
            boolean anarchist = b.readBoolean(); int blue = b.method_10816();
            boolean g5 = b.readBoolean(); boolean g6 = b.readBoolean();
            int rushMin = b.method_10816(); int rushMax = b.method_10816();
            int cn = b.method_10816();
            // labChances is capped at 32 entries; a count of 33 throws.
            if (cn < 0 || cn > 32) throw new IllegalArgumentException("too many chances: " + cn);
            List<Integer> ch = new ArrayList<>(cn);
            for (int i = 0; i < cn; i++) ch.add(b.method_10816());
            int hn = b.method_10816();
            // huntFall has the same 0..32 bound as labChances.
            if (hn < 0 || hn > 32) throw new IllegalArgumentException("too many hunt falls: " + hn);
            List<Integer> hf = new ArrayList<>(hn);
            for (int i = 0; i < hn; i++) hf.add(b.method_10816());
            // These three ints follow the huntFall list on the wire and are the last fields of
            // General.
            int hfOff = b.method_10816();
            int blastMode = b.method_10816();
            int blastCount = b.method_10816();
            // Local names differ from component names (grace, cd, max, laser), so this argument
            // list must follow the record's component order exactly.
            return new General(difficulty, g7, g8, g9, grace, pause, cd, max, laser, hints, show, first,
                banned, afk2, chorus, laserFirst, red, purple, anarchist, blue, g5, g6,
                rushMin, rushMax, ch, hf, hfOff, blastMode, blastCount);
        }

        /**
         * Mirrors read field for field; a new setting has to go in at the same position here, in
         * read, and in read's constructor call.
         */
        void write(class_9129 b) {
            b.method_10804(difficulty);
            b.method_52964(g7); b.method_52964(g8); b.method_52964(g9);
            b.method_10804(graceTicks); b.method_52964(pause);
            b.method_10804(labHintCd); b.method_10804(labHintMax);
            b.method_10804(laserPct); b.method_52964(hints); b.method_52964(showCorrect); b.method_52964(firstSetup);
            // Sizes are written without the bounds read applies, so a sender with more than 256
            // banned items, or more than 32 labChances or huntFall values, makes the receiving
            // read throw.
            b.method_10804(banned.size()); for (String s : banned) b.method_10814(s);
            b.method_52964(afkToLevel2); b.method_52964(chorusVoid);
            b.method_10804(laserFirstPct); b.method_52964(laserRed); b.method_52964(laserPurple);
            b.method_52964(anarchist); b.method_10804(laserBlueMode);
            b.method_52964(g5); b.method_52964(g6);
            b.method_10804(labRushMin); b.method_10804(labRushMax);
            // Each integer list is written as its size followed by its values, so an empty list is
            // a single 0.
            b.method_10804(labChances.size()); for (int v : labChances) b.method_10804(v);
            b.method_10804(huntFall.size()); for (int v : huntFall) b.method_10804(v);
            b.method_10804(huntFallOff);
            b.method_10804(chestBlastMode);
            b.method_10804(chestBlastCount);
        }
    }

    /** S2C: конфиг событий. */
    public record EventConfig(List<EventRow> rows, General general) implements class_8710 {
        /**
         * Rows are written before General on the wire; EventConfig and SaveEvents share this body
         * and differ only in id and direction.
         */
        public static final class_8710.class_9154<EventConfig> ID = new class_8710.class_9154<>(id("event_config"));
        public static final class_9139<class_9129, EventConfig> CODEC = new class_9139<>() {
            // readRows must run before General.read because the rows come first in the buffer.
            public EventConfig decode(class_9129 b) { List<EventRow> r = readRows(b); return new EventConfig(r, General.read(b)); }
            public void encode(class_9129 b, EventConfig v) { writeRows(b, v.rows); v.general.write(b); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S: сохранить конфиг событий, тот же формат, отдельный id. */
    public record SaveEvents(List<EventRow> rows, General general) implements class_8710 {
        /**
         * Same body as EventConfig under its own id, registered client-to-server, so the two
         * directions stay separate payload types.
         */
        public static final class_8710.class_9154<SaveEvents> ID = new class_8710.class_9154<>(id("save_events"));
        public static final class_9139<class_9129, SaveEvents> CODEC = new class_9139<>() {
            public SaveEvents decode(class_9129 b) { List<EventRow> r = readRows(b); return new SaveEvents(r, General.read(b)); }
            public void encode(class_9129 b, SaveEvents v) { writeRows(b, v.rows); v.general.write(b); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: состояние подсказки текущего вопроса и голосования за неё.
     */
    public record HintInfo(int qid, int count, boolean voteActive,
                           int yes, int no, int total, int myVote, boolean used)
            implements class_8710 {
        public static final class_8710.class_9154<HintInfo> ID = new class_8710.class_9154<>(id("hint_info"));
        public static final class_9139<class_9129, HintInfo> CODEC = new class_9139<>() {
            // Eight fields in order qid, count, voteActive, yes, no, total, myVote, used; the two
            // booleans sit third and last and must match encode by position.
            public HintInfo decode(class_9129 b) { return new HintInfo(b.method_10816(), b.method_10816(),
                b.readBoolean(), b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816(), b.readBoolean()); }
            public void encode(class_9129 b, HintInfo v) { b.method_10804(v.qid); b.method_10804(v.count);
                b.method_52964(v.voteActive); b.method_10804(v.yes); b.method_10804(v.no); b.method_10804(v.total);
                b.method_10804(v.myVote); b.method_52964(v.used); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: показать текст подсказки на millis мс.
     */
    public record HintReveal(int qid, String text, int millis) implements class_8710 {
        public static final class_8710.class_9154<HintReveal> ID = new class_8710.class_9154<>(id("hint_reveal"));
        public static final class_9139<class_9129, HintReveal> CODEC = new class_9139<>() {
            // Order is qid, text, millis, with the string between the two ints.
            public HintReveal decode(class_9129 b) { return new HintReveal(b.method_10816(), b.method_19772(), b.method_10816()); }
            public void encode(class_9129 b, HintReveal v) { b.method_10804(v.qid); b.method_10814(v.text); b.method_10804(v.millis); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * C2S: использовать подсказку или проголосовать за неё.
     */
    public record UseHint(int qid, int vote) implements class_8710 {
        public static final class_8710.class_9154<UseHint> ID = new class_8710.class_9154<>(id("use_hint"));
        public static final class_9139<class_9129, UseHint> CODEC = new class_9139<>() {
            // Two ints, qid then vote, in the same order both ways.
            public UseHint decode(class_9129 b) { return new UseHint(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, UseHint v) { b.method_10804(v.qid); b.method_10804(v.vote); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: напоминание, сколько дней осталось.
     */
    public record Reminder(int daysLeft) implements class_8710 {
        public static final class_8710.class_9154<Reminder> ID = new class_8710.class_9154<>(id("reminder"));
        public static final class_9139<class_9129, Reminder> CODEC = new class_9139<>() {
            // Single int daysLeft, passed through unchanged.
            public Reminder decode(class_9129 b) { return new Reminder(b.method_10816()); }
            public void encode(class_9129 b, Reminder v) { b.method_10804(v.daysLeft); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Строка журнала. answered и correct идут парами в порядке subjects.
     */
    public record GradeRow(String uuid, String name, int[] answered, int[] correct) {}

    /**
     * Rows carry no length of their own: each row writes exactly subjects.size() answered/correct
     * pairs, so every row's arrays must be at least that long.
     */
    public record GradesData(List<String> subjects, List<GradeRow> rows,
                             boolean canResetAll, boolean open) implements class_8710 {
        public static final class_8710.class_9154<GradesData> ID = new class_8710.class_9154<>(id("grades_data"));
        public static final class_9139<class_9129, GradesData> CODEC = new class_9139<>() {
            public GradesData decode(class_9129 b) {
                // ns is both the subject count and the pair count of every row that follows.
                int ns = b.method_10816(); List<String> subj = new ArrayList<>(ns);
                for (int i = 0; i < ns; i++) subj.add(b.method_19772());
                int nr = b.method_10816(); List<GradeRow> rows = new ArrayList<>(nr);
                for (int r = 0; r < nr; r++) {
                    String u = b.method_19772(); String name = b.method_19772();
                    // Arrays are sized from ns; with two subjects a row reads uuid, name, then
                    // a[0], c[0], a[1], c[1].
                    int[] a = new int[ns]; int[] c = new int[ns];
                    for (int i = 0; i < ns; i++) { a[i] = b.method_10816(); c[i] = b.method_10816(); }
                    rows.add(new GradeRow(u, name, a, c));
                }
                // Both booleans come after all rows; by left-to-right evaluation the first becomes
                // canResetAll and the second open.
                return new GradesData(subj, rows, b.readBoolean(), b.readBoolean());
            }
            public void encode(class_9129 b, GradesData v) {
                b.method_10804(v.subjects.size()); for (String s : v.subjects) b.method_10814(s);
                b.method_10804(v.rows.size());
                for (GradeRow r : v.rows) {
                    b.method_10814(r.uuid); b.method_10814(r.name);
                    // Interleaves answered[i] and correct[i] per subject, the order decode fills a
                    // and c.
                    for (int i = 0; i < v.subjects.size(); i++) { b.method_10804(r.answered[i]); b.method_10804(r.correct[i]); }
                }
                // Written after the rows to match the two final reads in decode.
                b.method_52964(v.canResetAll); b.method_52964(v.open);
            }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S: запросить журнал. */
    public record RequestGrades(int ignored) implements class_8710 {
        /**
         * Body is a single ignored int; the request is carried by the payload type itself.
         */
        public static final class_8710.class_9154<RequestGrades> ID = new class_8710.class_9154<>(id("request_grades"));
        public static final class_9139<class_9129, RequestGrades> CODEC = new class_9139<>() {
            public RequestGrades decode(class_9129 b) { return new RequestGrades(b.method_10816()); }
            public void encode(class_9129 b, RequestGrades v) { b.method_10804(v.ignored); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
    /**
     * Client-to-server payload with the same one-ignored-int shape as RequestGrades, told apart
     * only by its id.
     */
    public record ResetGrades(int ignored) implements class_8710 {
        public static final class_8710.class_9154<ResetGrades> ID = new class_8710.class_9154<>(id("reset_grades"));
        public static final class_9139<class_9129, ResetGrades> CODEC = new class_9139<>() {
            public ResetGrades decode(class_9129 b) { return new ResetGrades(b.method_10816()); }
            public void encode(class_9129 b, ResetGrades v) { b.method_10804(v.ignored); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S: попросить статистику. */
    public record RequestStats(int ignored) implements class_8710 {
        /**
         * Same ignored-int body as the other request payloads.
         */
        public static final class_8710.class_9154<RequestStats> ID = new class_8710.class_9154<>(id("request_stats"));
        public static final class_9139<class_9129, RequestStats> CODEC = new class_9139<>() {
            public RequestStats decode(class_9129 b) { return new RequestStats(b.method_10816()); }
            public void encode(class_9129 b, RequestStats v) { b.method_10804(v.ignored); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * S2C: озвучка сущности entityId, kind — вид реплики.
     */
    public record Voice(int entityId, int kind) implements class_8710 {
        /**
         * Named values for kind, from 0 to 3; the codec sends kind as a plain int, so values
         * outside these pass through unchanged.
         */
        public static final int GREET = 0, SHOUT = 1, LASER = 2, END = 3;
        public static final class_8710.class_9154<Voice> ID = new class_8710.class_9154<>(id("voice"));
        public static final class_9139<class_9129, Voice> CODEC = new class_9139<>() {
            public Voice decode(class_9129 b) { return new Voice(b.method_10816(), b.method_10816()); }
            public void encode(class_9129 b, Voice v) { b.method_10804(v.entityId); b.method_10804(v.kind); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: битовые флаги. */
    public record Flags(int bits) implements class_8710 {
        /**
         * All flags travel packed in one int.
         */
        public static final class_8710.class_9154<Flags> ID = new class_8710.class_9154<>(id("flags"));
        public static final class_9139<class_9129, Flags> CODEC = new class_9139<>() {
            public Flags decode(class_9129 b) { return new Flags(b.method_10816()); }
            public void encode(class_9129 b, Flags v) { b.method_10804(v.bits); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** C2S: переключить АФК. */
    public record SetAfk(boolean on) implements class_8710 {
        /**
         * The single boolean is written with method_52964 and read back with readBoolean.
         */
        public static final class_8710.class_9154<SetAfk> ID = new class_8710.class_9154<>(id("set_afk"));
        public static final class_9139<class_9129, SetAfk> CODEC = new class_9139<>() {
            public SetAfk decode(class_9129 b) { return new SetAfk(b.readBoolean()); }
            public void encode(class_9129 b, SetAfk v) { b.method_52964(v.on); }
        };
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Registers 19 server-to-client and 8 client-to-server types, one per payload record;
     * EventConfig and SaveEvents share a format but are registered in opposite directions.
     */
    public static void registerTypes() {
        // Both registries are typed on class_9129, the buffer type every CODEC in this class reads
        // and writes.
        PayloadTypeRegistry<class_9129> s2c = PayloadTypeRegistry.playS2C();
        PayloadTypeRegistry<class_9129> c2s = PayloadTypeRegistry.playC2S();
        s2c.register(OpenQuiz.ID, OpenQuiz.CODEC); s2c.register(Result.ID, Result.CODEC);
        s2c.register(CloseScreen.ID, CloseScreen.CODEC); s2c.register(Screamer.ID, Screamer.CODEC);
        s2c.register(Music.ID, Music.CODEC); s2c.register(Stats.ID, Stats.CODEC);
        s2c.register(CaptureInfo.ID, CaptureInfo.CODEC); s2c.register(Votes.ID, Votes.CODEC);
        s2c.register(PlaySound.ID, PlaySound.CODEC); s2c.register(GradesData.ID, GradesData.CODEC);
        s2c.register(CameraLock.ID, CameraLock.CODEC); s2c.register(FullscreenImage.ID, FullscreenImage.CODEC);
        s2c.register(EventConfig.ID, EventConfig.CODEC);
        s2c.register(HintInfo.ID, HintInfo.CODEC); s2c.register(HintReveal.ID, HintReveal.CODEC);
        s2c.register(Reminder.ID, Reminder.CODEC);
        // Client-to-server registrations are interleaved with server-to-client ones, and the s2c
        // or c2s variable on each call sets the direction.
        c2s.register(SaveEvents.ID, SaveEvents.CODEC);
        c2s.register(UseHint.ID, UseHint.CODEC);
        s2c.register(RunnerFreeze.ID, RunnerFreeze.CODEC);
        c2s.register(RunReady.ID, RunReady.CODEC);
        c2s.register(RequestGrades.ID, RequestGrades.CODEC); c2s.register(ResetGrades.ID, ResetGrades.CODEC);
        c2s.register(Answer.ID, Answer.CODEC); c2s.register(RequestStats.ID, RequestStats.CODEC);
        s2c.register(Voice.ID, Voice.CODEC);
        s2c.register(Flags.ID, Flags.CODEC);
        c2s.register(SetAfk.ID, SetAfk.CODEC);
    }
}
