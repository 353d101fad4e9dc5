/*
 * Runs the server side of the quiz. It keeps one PlayerQuiz per online player in a map keyed by
 * UUID, loads it from QuizStorage on first access, and saves and drops it when the player leaves.
 * Game events either open questions at once or queue them as delayed series. serverTick fires
 * series that are due, expires unanswered normal questions, then hands off to the hunt, team,
 * labyrinth and runner tickers. Answers come back through onAnswer, which routes them by the
 * player's current mode and adds points to a CycleState. In team mode one shared question goes to
 * every eligible player, the group answer is decided by vote, and it scores the shared cycle.
 */
package com.lansaza.quiz;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.question.Question;
import com.lansaza.question.QuestionBank;
import com.lansaza.stalin.StalinEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * All state lives in static fields, so every method works on the same maps, counters and team
 * round for the whole server, and the class is never instantiated.
 */
public final class QuizManager {

    /**
     * Answer window in seconds for a normal question. It is also the cap on points per question
     * and the amount added to potential for each counted question, whether that answer was right
     * or wrong.
     */
    public static final int QUESTION_SECONDS = 20;

    /**
     * Mode codes go into the second field of OpenQuiz and the last field of Result, so the client
     * can tell which kind of question is open or finished.
     */
    public static final int MODE_NORMAL_Q = 0;
    public static final int MODE_CAPTURE_Q = 2;
    public static final int MODE_TEAM_Q = 3;
    public static final int MODE_DEATH_Q = 4;
    public static final int MODE_RUNNER_Q = 5;

    private QuizManager() {}

    /** Пауза в тиках перед следующим вопросом после ответа. */
    static int reaskTicks() {
        // Never less than 50 ticks: graceTicks 10 gives max(10,35)+15 = 50, and the 60 that
        // saveEventConfig allows gives 75. The result is always at least graceTicks+15. Queued
        // questions and the next team round therefore start only after the grace window that
        // endProtection just opened.
        return Math.max(GlobalState.graceTicks, 35) + 15;
    }

    /**
     * Holds entries for online players only. get creates them lazily and onPlayerLeave removes
     * them after saving. isProtected, onAnswer and onPlayerLeave use STATE.get so that a missing
     * entry stays missing instead of being loaded.
     */
    private static final Map<UUID, PlayerQuiz> STATE = new HashMap<>();
    /**
     * One counter issues ids for normal, capture, death, runner and team questions. Answers are
     * matched by id, so an answer to an older question no longer matches once a newer id has taken
     * the slot.
     */
    private static final AtomicInteger QID = new AtomicInteger(1);
    private static final Random RND = new Random();
    /** AFK для голосования: вручную, либо 5 мин без движения/взгляда. */
    public static final long AFK_AFTER_MS = 300000L;
    /** Сколько ждать, когда не проголосовали только AFK-игроки. */
    public static final long AFK_VOTE_WAIT_MS = 5000L;

    /**
     * Tick clock used for every deadline kept in ticks (graceUntil, delayedAt, labyrinthAt,
     * nextStartAt, the block cooldown). Answer deadlines and AFK use wall-clock milliseconds
     * instead, so the two kinds of value must not be compared with each other.
     */
    public static long now(MinecraftServer s) { return s.method_30002().method_8510(); }

    /**
     * Whole day index, the counter divided by 24000: a value of 50000 gives day 2. Cycle, stats
     * and reminder logic compare these integers.
     */
    public static long day(MinecraftServer s) { return s.method_30002().method_8532() / 24000L; }

    public static PlayerQuiz get(class_3222 p) {
        // Loads saved state once per session. When nothing is stored, a fresh PlayerQuiz starts
        // its personal cycle on the current day. Any method that calls get therefore also creates
        // the entry.
        return STATE.computeIfAbsent(p.method_5667(), uuid -> {
            MinecraftServer s = p.method_5682();
            PlayerQuiz q = QuizStorage.load(s, uuid);
            if (q == null) {
                q = new PlayerQuiz();
                q.cyc.cycleStartDay = day(s);
            }
            return q;
        });
    }

    public static boolean isProtected(class_3222 p) {
        PlayerQuiz q = STATE.get(p.method_5667());
        if (q == null) return false;
        // Protection covers the open question and, after it, the time until graceUntil. A
        // graceUntil of 0 means there is no grace window. A player with no loaded entry is
        // reported as unprotected, and no entry is created.
        return q.protectedNow || (q.graceUntil > 0 && now(p.method_5682()) < q.graceUntil);
    }

    static void endProtection(class_3222 p, PlayerQuiz q) {
        q.protectedNow = false;
        // With graceTicks 20 at tick 1000, the player stays protected until tick 1020. With
        // graceTicks 0 the window is cleared, so isProtected turns false at once.
        q.graceUntil = GlobalState.graceTicks > 0 ? now(p.method_5682()) + GlobalState.graceTicks : 0L;
    }

    public static boolean isAfk(class_3222 p) {
        PlayerQuiz q = get(p);
        // The manual flag takes priority. Otherwise a player counts as AFK once 300000 ms have
        // passed since trackActivity last saw activity. A lastActiveMs of 0, meaning never
        // tracked, counts as active.
        return q.afkManual || (q.lastActiveMs > 0
                && System.currentTimeMillis() - q.lastActiveMs >= AFK_AFTER_MS);
    }

    private static void trackActivity(class_3222 p, PlayerQuiz q) {
        double x = p.method_23317(), y = p.method_23318(), z = p.method_23321();
        float yaw = p.method_36454(), pitch = p.method_36455();
        // Activity means a Manhattan position change above 0.05, or yaw plus pitch change above
        // 0.5. The reference values move only when activity is seen, so slow drift builds up
        // against the old reference until it crosses a threshold.
        if (q.lastActiveMs == 0
                || Math.abs(x - q.actX) + Math.abs(y - q.actY) + Math.abs(z - q.actZ) > 0.05
                || Math.abs(yaw - q.actYaw) + Math.abs(pitch - q.actPitch) > 0.5) {
            q.lastActiveMs = System.currentTimeMillis();
            q.actX = x; q.actY = y; q.actZ = z; q.actYaw = yaw; q.actPitch = pitch;
        }
    }

    public static void setAfkManual(class_3222 p, boolean on) {
        get(p).afkManual = on;
        // Checking the votes again at once lets an open team question start its short AFK wait
        // when this player was the last holdout. It also cancels that wait when the flag is
        // cleared.
        if (Team.active) Team.checkAllVoted(p.method_5682());
    }

    /** Язык клиента для вопросов/экранов. */
    public static boolean english(class_3222 p) {
        // Only a language code starting with "en", in any case, selects English. A null code, or
        // any failure while reading it, gives false.
        try {
            String lang = p.method_53823().comp_1951();
            return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("en");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Индекс правильного ответа для отправки клиенту: реальный либо −1 (выключенный «показ
     * правильного ответа»).
     */
    public static int shownIdx(int correctIdx) {
        return GlobalState.showCorrect ? correctIdx : -1;
    }

    /**
     * Снимает защиту сразу, без окна grace (в отличие от {@link #endProtection}).
     */
    public static void dropProtection(class_3222 p) {
        PlayerQuiz q = get(p);
        q.protectedNow = false;
        q.graceUntil = 0L;
    }

    /**
     * true с указанной вероятностью.
     */
    private static boolean roll(double chance) {
        return RND.nextDouble() < chance;
    }

    // Место: измерение и позиция блока.
    public record Loc(class_5321<class_1937> dim, class_2338 pos) {}

    public static String worldKey(class_1937 w) {
        // Text form of the world's registry id. It is the first field of locKey and the prefix of
        // lastBiome.
        return w.method_27983().method_29177().toString();
    }

    public static class_5321<class_1937> parseWorld(String id) {
        // Inverse of worldKey: builds a world registry key from the stored id text. parseLoc uses
        // it for the key's first field.
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
    }

    /** Ключ блока: мир|x|y|z. */
    public static String locKey(class_1937 w, class_2338 pos) {
        // A block at 10, 64, -5 in a world whose key text is W becomes "W|10|64|-5".
        // recordChestUse, recordBed and the container cooldown all store this form.
        return worldKey(w) + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    public static Loc parseLoc(String key) {
        try {
            // The pipe is escaped because split takes a regular expression. Any failure inside the
            // try, such as too few fields or a non-numeric coordinate, returns null, so callers
            // must handle null.
            String[] parts = key.split("\\|");
            return new Loc(parseWorld(parts[0]),
                    new class_2338(
                            Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3])));
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Короткое русское имя измерения. */
    public static String dimName(class_5321<class_1937> dim) {
        // Compares by reference against three fixed world keys. Any other dimension falls back to
        // its raw id.
        if (dim == class_1937.field_25179) return "Верхний мир";
        if (dim == class_1937.field_25180) return "Незер";
        if (dim == class_1937.field_25181) return "Энд";
        return dim.method_29177().toString();
    }

    private static String name(class_3222 p) {
        return p.method_5477().getString();
    }

    /** Может ли игрок получить обычный вопрос прямо сейчас: жив и ни в каком событии. */
    private static boolean canAsk(class_3222 p) {
        if (!p.method_5805() || p.method_7325() || Labyrinth.inSession(p)) return false;
        PlayerQuiz q = get(p);
        // Capture, runner test and death quiz each hold the active-question slot, so a normal
        // question must not overwrite their state.
        if (q.capturing || q.rqActive || q.deathQuiz) return false;
        // вопросы задаются только в мирной фазе цикла
        return HuntManager.cycle(p).phase == CycleState.PHASE_NORMAL;
    }

    public static boolean triggerQuestion(class_3222 p) {
        if (!canAsk(p)) return false;
        // Team mode ignores the per-player slot. The trigger only feeds the shared round, which
        // either starts now or is counted in Team.pending.
        if (GlobalState.quizMode == GlobalState.TEAM) {
            Team.trigger(p.method_5682());
            return true;
        }
        PlayerQuiz q = get(p);
        // While a question is open, extra triggers are counted up to 10 and turned into a delayed
        // series by finishNormal. The call still returns true because the trigger was accepted.
        if (q.hasActive) {
            if (q.pendingNormal < 10) q.pendingNormal++;
            return true;
        }
        askNormal(p, q);
        return true;
    }

    public static void triggerQuestions(class_3222 p, int count) {
        // In solo mode the first accepted call usually opens a question and the rest land in
        // pendingNormal. A count of 4 thus becomes one question now and three queued.
        for (int i = 0; i < count; i++) triggerQuestion(p);
    }

    /** Отложить count вопросов на delayTicks (всего в очереди не больше 10). */
    public static void triggerDelayed(class_3222 p, int count, int delayTicks) {
        PlayerQuiz q = get(p);
        // A negative delay counts as 0. Free room is 10 minus the active series minus every later
        // series: an active series of 4 plus a later one of 3 leaves room 3, so a request for 5 is
        // cut to 3.
        long due = now(p.method_5682()) + Math.max(0, delayTicks);
        int room = 10 - q.delayedCount;
        if (q.laterQ != null) for (long[] e : q.laterQ) room -= (int) e[1];
        count = Math.min(count, Math.max(0, room));
        if (count <= 0) return;
        if (q.delayedCount <= 0) {
            q.delayedCount = count;
            q.delayedAt = due;
        } else if (Math.abs(due - q.delayedAt) <= 40) {
            q.delayedCount += count;
            q.delayedAt = Math.max(q.delayedAt, due);
        } else {
            // другая серия: активной станет более ранняя, остальные ждут очереди «после»
            if (q.laterQ == null) q.laterQ = new ArrayList<>();
            // Each laterQ entry is {dueTick, count}. A new series due earlier than the active one
            // pushes the active one into laterQ and takes its place. A later one simply waits in
            // laterQ.
            if (due < q.delayedAt) {
                q.laterQ.add(new long[]{q.delayedAt, q.delayedCount});
                q.delayedCount = count;
                q.delayedAt = due;
            } else {
                q.laterQ.add(new long[]{due, count});
            }
        }
    }

    /** Самая ранняя серия из очереди «после» становится активной. */
    private static void pullLater(PlayerQuiz q) {
        // Runs only when no active series is left. It takes the entry with the smallest due tick,
        // so entries added in any order fire earliest first; on equal ticks the first in list
        // order wins.
        if (q.delayedCount > 0 || q.laterQ == null || q.laterQ.isEmpty()) return;
        long[] best = null;
        for (long[] e : q.laterQ) if (best == null || e[0] < best[0]) best = e;
        q.laterQ.remove(best);
        q.delayedCount = (int) best[1];
        q.delayedAt = best[0];
    }

    /** Отменить все ожидающие вопросы (активную серию и очередь «после»). */
    public static void clearDelayed(PlayerQuiz q) {
        // delayedAt is left unchanged because it is read only while delayedCount is positive.
        q.delayedCount = 0;
        if (q.laterQ != null) q.laterQ.clear();
    }

    private static void askNormal(class_3222 p, PlayerQuiz q) {
        // The same language flag picks the question and its options, and activeOptions keeps the
        // same localised list that goes to the client.
        boolean en = english(p);
        Question question = QuestionBank.random(RND, en);
        int qid = QID.getAndIncrement();
        q.hasActive = true;
        q.activeQid = qid;
        q.activeCorrect = question.correctIndex();
        q.activeSubject = question.subject();
        q.activeOptions = question.options(en);
        q.protectedNow = true;
        // Two deadlines are set. onAnswer scores against the millisecond one and serverTick
        // expires questions by it, so points follow real seconds even if the tick rate drops.
        q.deadlineTick = now(p.method_5682()) + 400;
        q.deadlineMs = System.currentTimeMillis() + QUESTION_SECONDS * 1000L;
        ServerPlayNetworking.send(p,
                new Payloads.OpenQuiz(qid, MODE_NORMAL_Q, 0, 0, QUESTION_SECONDS, 0, question.subject(en),
                        question.text(en), question.options(en)));
        Hints.sendOwn(p, q);
    }

    /**
     * Fills the slot like askNormal but sets no deadline of its own. The timer shown is what is
     * left of the whole capture, from captureEndTick: 610 ticks left shows 30 seconds because the
     * division truncates. The client gets the 1-based step out of HuntManager.CAPTURE_QUESTIONS
     * and the mistake count.
     */
    public static void askCapture(class_3222 p, PlayerQuiz q) {
        boolean en = english(p);
        Question question = QuestionBank.random(RND, en);
        int qid = QID.getAndIncrement();
        q.hasActive = true;
        q.activeQid = qid;
        q.activeCorrect = question.correctIndex();
        q.activeSubject = question.subject();
        q.activeOptions = question.options(en);
        q.protectedNow = true;
        int capSec = (int) (Math.max(0L, q.captureEndTick - now(p.method_5682())) / 20L);
        ServerPlayNetworking.send(p,
                new Payloads.OpenQuiz(qid, MODE_CAPTURE_Q, q.captureIndex + 1, HuntManager.CAPTURE_QUESTIONS, capSec, q.captureMistakes,
                        question.subject(en), question.text(en), question.options(en)));
        Hints.sendOwn(p, q);
    }

    /**
     * Works like askCapture but times against deathEndTick and counts deathIndex and
     * deathMistakes. onAnswer checks deathQuiz first, so these answers always go to
     * HuntManager.deathAnswer.
     */
    public static void askDeath(class_3222 p, PlayerQuiz q) {
        boolean en = english(p);
        Question question = QuestionBank.random(RND, en);
        int qid = QID.getAndIncrement();
        q.hasActive = true;
        q.activeQid = qid;
        q.activeCorrect = question.correctIndex();
        q.activeSubject = question.subject();
        q.activeOptions = question.options(en);
        // наблюдателя не защищаем
        q.protectedNow = !p.method_7325();
        int dSec = (int) (Math.max(0L, q.deathEndTick - now(p.method_5682())) / 20L);
        ServerPlayNetworking.send(p,
                new Payloads.OpenQuiz(qid, MODE_DEATH_Q, q.deathIndex + 1, HuntManager.DEATH_QUESTIONS, dSec, q.deathMistakes,
                        question.subject(en), question.text(en), question.options(en)));
        Hints.sendOwn(p, q);
    }

    /**
     * Sets a tick deadline 410 ticks ahead but leaves deadlineMs alone, and the client timer comes
     * from Runner.TEST_SECONDS. serverTick's expiry check skips rqActive, so that check does not
     * end this question.
     */
    public static void askRunnerTest(class_3222 p, PlayerQuiz q) {
        boolean en = english(p);
        Question question = QuestionBank.random(RND, en);
        int qid = QID.getAndIncrement();
        q.hasActive = true;
        q.activeQid = qid;
        q.activeCorrect = question.correctIndex();
        q.activeSubject = question.subject();
        q.activeOptions = question.options(en);
        q.protectedNow = true;
        q.deadlineTick = now(p.method_5682()) + 400 + 10;
        ServerPlayNetworking.send(p,
                new Payloads.OpenQuiz(qid, MODE_RUNNER_Q, q.rqIndex + 1, Runner.TEST_QUESTIONS, Runner.TEST_SECONDS, q.rqMistakes,
                        question.subject(en), question.text(en), question.options(en)));
        Hints.sendOwn(p, q);
    }

    /** Закрывает общий вопрос командного режима у всех. */
    public static void cancelTeamQuestion(MinecraftServer s) { Team.cancel(s); }

    /** Закрыть все обычные вопросы (кроме захвата, вопросов смерти и теста бегуна) и очистить очередь. */
    public static void closeAllQuestions(MinecraftServer s) {
        // The team round is cancelled first. For each player only a plain normal question is
        // closed and unprotected, with no scoring and no grace. Queued and delayed questions are
        // dropped for everyone, including players in capture, death or runner mode.
        Team.cancel(s);
        for (class_3222 p : s.method_3760().method_14571()) {
            PlayerQuiz q = get(p);
            if (q.hasActive && !q.capturing && !q.deathQuiz && !q.rqActive) {
                ServerPlayNetworking.send(p, new Payloads.CloseScreen(0));
                q.hasActive = false;
                q.protectedNow = false;
            }
            q.pendingNormal = 0;
            clearDelayed(q);
        }
    }

    public static void onAnswer(class_3222 p, Payloads.Answer ans) {
        // ответ на общий вопрос командного режима
        if (Team.active && Team.qid == ans.qid()) {
            Team.vote(p, ans.chosen());
            return;
        }
        PlayerQuiz q = STATE.get(p.method_5667());
        // Drops answers that no longer fit: after finishNormal sets activeQid to -1, or after a
        // newer question takes the slot, an older id no longer matches.
        if (q == null || !q.hasActive || q.activeQid != ans.qid()) return;
        boolean correct = ans.chosen() == q.activeCorrect;
        // The grade is recorded for every matching personal answer, in any mode, before the answer
        // is routed on.
        Grades.record(p.method_5667(), name(p), q.activeSubject, correct);

        // Routing order is death quiz, then runner test, then capture. Only answers outside all
        // three are scored as normal questions.
        if (q.deathQuiz) {
            HuntManager.deathAnswer(p, q, correct);
            return;
        }
        if (q.rqActive) {
            Runner.testAnswer(p, q, correct);
            return;
        }
        if (q.capturing) {
            HuntManager.captureAnswer(p, q, correct);
            return;
        }

        // очки = оставшиеся секунды, не больше 20
        long msLeft = Math.max(0, q.deadlineMs - System.currentTimeMillis());
        // Rounded up: with 12300 ms left, ceil(12.3) gives 13 points. A correct answer that
        // arrives after the deadline, inside serverTick's 1500 ms slack, scores 0 but still counts
        // as correct.
        int timeSec = (int) Math.min(QUESTION_SECONDS, Math.ceil(msLeft / 1000.0));
        finishNormal(p, q, correct, correct ? timeSec : 0);
    }

    /**
     * Potential rises by 20 on every call, including timeouts that serverTick reports with 0
     * awarded. Answered and correct counts move together with it.
     */
    private static void finishNormal(class_3222 p, PlayerQuiz q, boolean correct, int awarded) {
        CycleState c = HuntManager.cycle(p);
        c.potential += QUESTION_SECONDS;
        c.points += awarded;
        c.answered++;
        if (correct) c.correct++;

        // The correct index is copied before the slot is cleared so that Result can still report
        // it.
        int correctIdx = q.activeCorrect;
        q.hasActive = false;
        q.activeQid = -1;
        ServerPlayNetworking.send(p,
                new Payloads.Result(correct, shownIdx(correctIdx), awarded, c.points, MODE_NORMAL_Q));

        // Protection gives way to the grace window. Queued triggers become one delayed series due
        // reaskTicks later, and triggerDelayed may shrink that series if the queue is close to 10.
        endProtection(p, q);
        sendStats(p);
        if (q.pendingNormal > 0) {
            triggerDelayed(p, q.pendingNormal, reaskTicks());
            q.pendingNormal = 0;
        }
    }

    // ---- командный режим: один вопрос на всех ----

    static final class Team {
        static boolean active = false;
        static int qid = -1;
        static int correct = -1;
        static String subject = "";
        static List<String> options = List.of();
        static Question question = null;
        static long deadline = 0;                   // срок ответа, мс
        static long afkWaitUntil = 0;               // не проголосовали только AFK — ждём до этого момента
        /** Поставили ли мы мир на паузу на время вопроса. */
        static boolean frozeWorld = false;
        static int seconds = QUESTION_SECONDS;
        /**
         * Time scale for the round. resolve divides the seconds left by it again, so a larger
         * group gets a longer timer but not more points.
         */
        static double mult = 1.0;
        static final Set<UUID> participants = new LinkedHashSet<>();
        static final LinkedHashMap<UUID, Integer> votes = new LinkedHashMap<>();
        static int pending = 0;
        static long nextStartAt = 0;

        /**
         * A trigger during a round or before the cooldown ends is only counted. tick later starts
         * one round per pending unit, each after its own cooldown.
         */
        static void trigger(MinecraftServer s) {
            if (!active && now(s) >= nextStartAt) start(s);
            else pending++;
        }

        static void start(MinecraftServer s) {
            // Eligibility repeats canAsk's player checks except the phase check, and also leaves
            // out anyone with an open personal question.
            participants.clear();
            votes.clear();
            for (class_3222 p : s.method_3760().method_14571()) {
                PlayerQuiz pq = get(p);
                if (p.method_5805() && !p.method_7325() && !Labyrinth.inSession(p)
                        && !pq.capturing && !pq.hasActive && !pq.rqActive && !pq.deathQuiz) {
                    participants.add(p.method_5667());
                }
            }
            // With nobody eligible, all pending triggers are dropped as well, so they are not
            // replayed later.
            if (participants.isEmpty()) { pending = 0; return; }
            int n = participants.size();
            mult = 1.0 + 0.5 * (n - 1);
            // время умножается на (1 + 0.5·(n−1)): 1 игрок 20 с, 2 — 30, 3 — 40 …
            seconds = (int) Math.round(QUESTION_SECONDS * mult);
            // The draw uses the English flag if any participant uses English. Each player then
            // gets subject, text and options in their own language.
            boolean anyEn = false;
            for (UUID u : participants) {
                class_3222 pp = s.method_3760().method_14602(u);
                if (pp != null && english(pp)) { anyEn = true; break; }
            }
            Question q = QuestionBank.random(RND, anyEn);
            question = q;
            qid = QID.getAndIncrement();
            correct = q.correctIndex();
            subject = q.subject();
            options = q.options();
            // Wall-clock deadline for the round: with 2 participants it is 30000 ms ahead.
            deadline = System.currentTimeMillis() + seconds * 1000L;
            afkWaitUntil = 0;
            active = true;
            for (UUID u : participants) {
                class_3222 p = s.method_3760().method_14602(u);
                if (p == null) continue;
                get(p).protectedNow = true;
                boolean en = english(p);
                ServerPlayNetworking.send(p,
                        new Payloads.OpenQuiz(qid, MODE_TEAM_Q, 0, n, seconds, 0, q.subject(en), q.text(en),
                                q.options(en)));
            }
            Hints.onTeamQuestion(s, qid);
            // пауза мира на время вопроса — только если включена и мир ещё не стоит
            if (GlobalState.pauseOnQuestion && !s.method_54833().method_54754()) {
                // frozeWorld records that this round set the pause, so unfreeze never lifts a
                // pause that was already on before the question.
                s.method_54833().method_54675(true);
                frozeWorld = true;
            }
        }

        /**
         * Only the first vote of each participant counts. Every accepted vote is broadcast and may
         * end the round at once.
         */
        static void vote(class_3222 p, int chosen) {
            if (!participants.contains(p.method_5667()) || votes.containsKey(p.method_5667())) return;
            votes.put(p.method_5667(), chosen);
            broadcastVotes(p.method_5682());
            checkAllVoted(p.method_5682());
        }

        /** Можно считать исход: все проголосовали, ИЛИ не проголосовали только AFK/вышедшие. */
        static void checkAllVoted(MinecraftServer s) {
            if (!active) return;
            // Full turnout resolves at once. If every missing voter is offline or AFK, a 5000 ms
            // wait starts once and later calls do not extend it. One missing voter who is not AFK
            // cancels the wait.
            if (votes.size() >= participants.size()) { resolve(s); return; }
            boolean onlyAfkLeft = true;
            for (UUID id : participants) {
                if (votes.containsKey(id)) continue;
                class_3222 p = s.method_3760().method_14602(id);
                if (p != null && !isAfk(p)) { onlyAfkLeft = false; break; }
            }
            if (!onlyAfkLeft) { afkWaitUntil = 0; return; }
            // некого ждать — считаем результат спустя короткую паузу
            if (afkWaitUntil == 0) afkWaitUntil = System.currentTimeMillis() + AFK_VOTE_WAIT_MS;
        }

        /** Шлёт всем участникам список проголосовавших — чтобы экран показал, кто уже отметился. */
        static void broadcastVotes(MinecraftServer s) {
            // Ids are sent as strings and paired by index with choices, in vote order. The
            // participant total lets the client show progress such as 2 of 3.
            List<String> ids = new ArrayList<>();
            List<Integer> choices = new ArrayList<>();
            for (var e : votes.entrySet()) {
                ids.add(e.getKey().toString());
                choices.add(e.getValue());
            }
            Payloads.Votes v = new Payloads.Votes(qid, participants.size(), ids, choices);
            for (UUID id : participants) {
                class_3222 pp = s.method_3760().method_14602(id);
                if (pp != null) ServerPlayNetworking.send(pp, v);
            }
        }

        static void resolve(MinecraftServer s) {
            if (!active) return;
            // Plurality over options 0 to 3; choices outside that range are ignored. A tie goes to
            // the tied option voted first: votes 1,2,2,1 pick 1. With no valid votes, chosen stays
            // -1 and the round counts as wrong.
            int[] cnt = new int[4];
            for (int v : votes.values()) if (v >= 0 && v < 4) cnt[v]++;
            int chosen = -1;
            int best = 0;
            for (int v : votes.values()) {
                if (v >= 0 && v < 4 && cnt[v] > best) { best = cnt[v]; chosen = v; }
            }
            boolean right = chosen == correct;
            // Points are the seconds left, rounded up, divided by mult and capped at 20. Three
            // players (mult 2.0) with 25 s left earn round(12.5) = 13.
            long msLeft = Math.max(0, deadline - System.currentTimeMillis());
            int qSec = (int) Math.ceil(msLeft / 1000.0);
            int awarded = right ? (int) Math.min(QUESTION_SECONDS,
                    Math.round(qSec / mult)) : 0;

            // Results go to GlobalState.shared, not to personal cycles. Each voter is graded on
            // their own choice, so a voter can get a correct grade while the group answer is
            // wrong.
            CycleState c = GlobalState.shared;
            c.points += awarded;
            c.potential += QUESTION_SECONDS;
            c.answered++;
            if (right) c.correct++;

            for (var e : votes.entrySet()) {
                class_3222 pp = s.method_3760().method_14602(e.getKey());
                // For a voter who is no longer found online, the name falls back to the stored
                // grade record, then to "?".
                String nm = pp != null ? name(pp) : null;
                if (nm == null && Grades.DATA.containsKey(e.getKey())) {
                    nm = Grades.DATA.get(e.getKey()).name;
                }
                Grades.record(e.getKey(), nm == null ? "?" : nm, subject, e.getValue().intValue() == correct);
            }

            // Only participants still online receive the Result, the grace window and stats. The
            // round is then cleared, any pause it set is lifted, and the next start waits
            // reaskTicks.
            for (UUID id : participants) {
                class_3222 p = s.method_3760().method_14602(id);
                if (p == null) continue;
                ServerPlayNetworking.send(p,
                        new Payloads.Result(right, shownIdx(correct), awarded, c.points, MODE_TEAM_Q));
                endProtection(p, get(p));
                sendStats(p);
            }
            active = false;
            participants.clear();
            votes.clear();
            unfreeze(s);
            nextStartAt = now(s) + reaskTicks();
        }

        /** Снимает паузу мира, если её ставил вопрос. */
        static void unfreeze(MinecraftServer s) {
            if (frozeWorld) {
                frozeWorld = false;
                s.method_54833().method_54675(false);
            }
        }

        /** Тик сервера: проверяет срок ответа и запускает отложенные вопросы. */
        static void tick(MinecraftServer s) {
            // Order of steps: refresh the AFK check, resolve on the deadline or when the AFK wait
            // runs out, lift any pause left over, then start one pending round once the cooldown
            // has passed. A pending unit is dropped, along with all the rest, if the mode is no
            // longer team or the shared cycle is outside its normal phase.
            long now = now(s);
            long ms = System.currentTimeMillis();
            if (active) checkAllVoted(s);
            if (active && (ms >= deadline || (afkWaitUntil > 0 && ms >= afkWaitUntil))) resolve(s);
            if (!active) unfreeze(s);
            if (!active && pending > 0 && now >= nextStartAt) {
                pending--;
                if (GlobalState.quizMode == GlobalState.TEAM
                        && GlobalState.shared.phase == CycleState.PHASE_NORMAL) {
                    start(s);
                } else {
                    pending = 0;
                }
            }
        }

        /** Игрок вышел — убираем из голосования; без участников вопрос снимается. */
        static void onLeave(class_3222 p) {
            // Removing the vote keeps votes.size() comparable with participants.size(). If the
            // last participant leaves, the round ends without scoring and without a cooldown.
            if (!active) return;
            participants.remove(p.method_5667());
            votes.remove(p.method_5667());
            if (participants.isEmpty()) {
                active = false;
                votes.clear();
                unfreeze(p.method_5682());
                return;
            }
            Hints.onTeamLeave(p.method_5682(), p.method_5667());
            checkAllVoted(p.method_5682());
        }

        /**
         * Closes screens and drops protection for online participants, with no grace and no
         * scoring. It then resets pending and the cooldown, so the next trigger can start a round
         * immediately.
         */
        static void cancel(MinecraftServer s) {
            if (active) {
                for (UUID id : participants) {
                    class_3222 p = s.method_3760().method_14602(id);
                    if (p == null) continue;
                    ServerPlayNetworking.send(p, new Payloads.CloseScreen(0));
                    get(p).protectedNow = false;
                }
            }
            active = false;
            participants.clear();
            votes.clear();
            pending = 0;
            nextStartAt = 0;
            unfreeze(s);
        }
    }

    // ---- вспомогательные триггеры событий ----

    /**
     * ПКМ по контейнеру: может задать вопрос. true — вопрос задан сразу.
     */
    public static boolean onBlockInteract(class_3222 p, class_1937 world,
                                          class_2338 pos, boolean lootChest) {
        PlayerQuiz q = get(p);
        long now = now(p.method_5682());
        String key = locKey(world, pos);
        // повторный клик по тому же блоку в течение 600 тиков не считается
        if (key.equals(q.lastQuizBlockKey) && now < q.lastQuizBlockUntil) return false;
        // QuizEvents gives the number of questions for this click (0 means none) and the delay
        // configured for container events.
        int n = QuizEvents.roll("container");
        int delay = QuizEvents.get("container").delay;
        // с задержкой — вопросы уходят отложенной серией
        if (n > 0 && delay > 0) {
            // With a delay the whole batch is queued and the block cooldown starts, even though
            // nothing has been asked yet. The return is false because no question opened now.
            triggerDelayed(p, n, delay);
            q.lastQuizBlockKey = key;
            q.lastQuizBlockUntil = now + 600;
            return false;
        }
        // Without a delay the first question is asked now and the rest follow 40 ticks later. The
        // cooldown starts only if the trigger was accepted, so a click refused by canAsk can be
        // retried at once.
        if (n > 0 && triggerQuestion(p)) {
            if (n > 1) triggerDelayed(p, n - 1, 40);
            q.lastQuizBlockKey = key;
            q.lastQuizBlockUntil = now + 600;
            return true;
        }
        return false;
    }

    /** Сон: проснулся утром (время суток меньше 2000). */
    public static void onWake(class_3222 p) {
        // Time of day is the counter modulo 24000: 50500 gives 2500, which is not below 2000, so
        // nothing fires.
        long t = p.method_51469().method_8532() % 24000L;
        if (t < 2000) QuizEvents.fire(p, "sleep");
    }

    /** Поставил блок: каждые step("place") блоков — событие. */
    public static void onBlockPlaced(class_3222 p) {
        PlayerQuiz q = get(p);
        q.blocksPlaced++;
        // The counter is never reset, so with a step of 50 the event fires on the 50th, 100th and
        // every later multiple.
        if (q.blocksPlaced % QuizEvents.step("place") == 0) QuizEvents.fire(p, "place");
    }

    /** Сломал блок: каждые step("break") блоков — событие. */
    public static void onBlockBroken(class_3222 p) {
        PlayerQuiz q = get(p);
        q.blocksBroken++;
        if (q.blocksBroken % QuizEvents.step("break") == 0) QuizEvents.fire(p, "break");
    }

    public static void onTame(class_3222 p) { QuizEvents.fire(p, "tame"); }

    public static void onEat(class_3222 p) { QuizEvents.fire(p, "eat"); }

    public static void onJump(class_3222 p) { QuizEvents.fire(p, "jump"); }

    public static void onTrade(class_3222 p) { QuizEvents.fire(p, "trade"); }

    public static void onBarter(class_3222 p) { QuizEvents.fire(p, "barter"); }

    public static void onAdvancement(class_3222 p) { QuizEvents.fire(p, "advancement"); }

    /** Учёт смены биома (вне лабиринта). */
    private static void trackBiome(class_3222 p, PlayerQuiz q) {
        if (!p.method_5805() || p.method_7325() || p.method_51469().method_27983() == Labyrinth.LAB) return;
        // The stored key is "world|biome". The world prefix lets the next call tell a real biome
        // change from a world switch. The very first sample only records.
        String wk = worldKey(p.method_51469()) + "|";
        String b = wk + p.method_51469().method_23753(p.method_24515()).method_55840();
        // смену биома между разными мирами не считаем
        if (q.lastBiome != null && q.lastBiome.startsWith(wk) && !q.lastBiome.equals(b)) {
            QuizEvents.fire(p, "biome");
        }
        q.lastBiome = b;
    }

    /** Учёт пройденного пути и триггер «прошёл X блоков». */
    private static void trackWalking(class_3222 p, PlayerQuiz q) {
        String w = worldKey(p.method_51469());
        double x = p.method_23317(), z = p.method_23321();
        // Only horizontal distance is summed. Each full step fires one event and keeps the
        // remainder: step 100 with walked at 100.7 fires once and leaves 0.7. The position is
        // updated on every call, even in excluded states, so the gap is never counted when walking
        // resumes.
        if (w.equals(q.lastWorld) && p.method_5805()
                && !p.method_5765() && !p.method_31549().field_7479 && !p.method_6128()
                && !p.method_7325()) {
            double d = Math.sqrt((x - q.lastX) * (x - q.lastX) + (z - q.lastZ) * (z - q.lastZ));
            if (d < 2.0) { // скачки от 2 блоков (телепорты) не считаем
                q.walked += d;
                int walkStep = QuizEvents.step("walk");
                if (q.walked >= walkStep) {
                    q.walked -= walkStep;
                    QuizEvents.fire(p, "walk");
                }
            }
        }
        q.lastWorld = w;
        q.lastX = x;
        q.lastZ = z;
    }

    /** Счётчик открытий конкретного контейнера. */
    public static void recordChestUse(class_3222 p, class_1937 w, class_2338 pos) {
        PlayerQuiz q = get(p);
        // Once more than 64 blocks are tracked, one entry with the lowest count is removed, which
        // brings the map back to 64. The block just added, with its count of 1, can be the one
        // removed.
        q.chestUse.merge(locKey(w, pos), 1, Integer::sum);
        // не разрастаемся бесконечно — чистим редкие записи
        if (q.chestUse.size() > 64) {
            String min = null; int mv = Integer.MAX_VALUE;
            for (var e : q.chestUse.entrySet()) {
                if (e.getValue() < mv) { mv = e.getValue(); min = e.getKey(); }
            }
            q.chestUse.remove(min);
        }
    }

    /** Запоминает кровать игрока. */
    public static void recordBed(class_3222 p, class_2338 pos) {
        get(p).bedKey = locKey(p.method_51469(), pos);
    }

    // ---- тиковый цикл ----

    public static void serverTick(MinecraftServer s) {
        // The loop runs over a copy of the player list, so changes made to that list during the
        // loop do not disturb iteration.
        long now = now(s);
        long day = day(s);

        for (class_3222 p : new ArrayList<>(s.method_3760().method_14571())) {
            PlayerQuiz q = get(p);
            // Считаем лишь «обычную» прогулку: не верхом, не в полёте, не на элитре, не наблюдателем.
            trackWalking(p, q);

            // активность = любое движение или поворот головы (голосование не ждём вечно)
            trackActivity(p, q);
            // запретные предметы
            if (s.method_3780() % 10 == 3) ItemBans.enforce(p);

            // учёт смены биома — раз в секунду
            if (s.method_3780() % 20 == 7) trackBiome(p, q);

            // поднимаем следующую серию, когда активная отстрелялась
            pullLater(q);
            // отложенные вопросы
            if (q.delayedCount > 0 && now >= q.delayedAt && p.method_5805()) {
                // The count is cleared before triggering so the series fires only once. Because
                // only the first trigger opens a question, the rest go to pendingNormal and come
                // back after the answer with the reask delay.
                int n = q.delayedCount;
                q.delayedCount = 0;
                triggerQuestions(p, n);
            }

            // обычный вопрос просрочен — засчитываем как неверный
            if (q.hasActive && !q.capturing && !q.deathQuiz && !q.rqActive
                    && System.currentTimeMillis() >= q.deadlineMs + 1500) {
                // The 1500 ms slack past the deadline gives a late answer time to arrive. After
                // that the question is graded wrong and closed with 0 points.
                Grades.record(p.method_5667(), name(p), q.activeSubject, false);
                finishNormal(p, q, false, 0);
            }

            // первый запуск: подсказка админу настроить события; если он занят — откладываем
            if (q.setupPromptAt > 0 && now >= q.setupPromptAt) {
                // The prompt fires once: it is cleared first and set again 100 ticks later only
                // while the player is busy and setup is still not done.
                q.setupPromptAt = -1;
                boolean busy = q.hasActive || q.capturing || q.deathQuiz || q.rqActive
                        || (Team.active && Team.participants.contains(p.method_5667()));
                if (busy && !GlobalState.setupDone) {
                    q.setupPromptAt = now + 100;
                } else if (!GlobalState.setupDone && isAdmin(p)) {
                    p.method_7353(class_2561.method_43470(
                            "§6[Квиз] §fПервый запуск: выбери классы (5–9) и сложность вопросов."), false);
                    sendEventConfig(p);
                }
            }

            // отложенный телепорт: бегуна домой либо в лабиринт/Раннер
            if (q.labyrinthAt > 0 && now >= q.labyrinthAt) {
                // A one-shot tick timer. A pending trip home wins over labyrinth entry. The runner
                // start is used only when the lookup for Labyrinth.LAB returns a world, and a
                // plain labyrinth entry happens otherwise.
                q.labyrinthAt = -1;
                if (q.runnerGoHome) {
                    q.runnerGoHome = false;
                    Runner.goHome(p);
                    QuizStorage.save(s, p.method_5667(), q);
                } else if (q.labyrinthPending) {
                    class_3218 lab = s.method_3847(Labyrinth.LAB);
                    if (q.runnerPending && lab != null) {
                        Runner.start(p, lab, true);
                    } else {
                        Labyrinth.enter(p);
                    }
                }
            }

            // обновляем статистику при смене игрового дня
            if (day != q.lastStatsDay) {
                // onPlayerJoin sets lastStatsDay to -1, so the first tick after joining also sends
                // stats.
                q.lastStatsDay = day;
                sendStats(p);
            }

            // напоминание о днях до конца цикла — при смене дня
            if (q.lastReminderDay < 0) {
                // A negative value only records a baseline, so the first observed day sends no
                // reminder. Each later day change calls remindDays.
                q.lastReminderDay = day;
            } else if (day != q.lastReminderDay) {
                q.lastReminderDay = day;
                remindDays(p, q, day);
            }
        }

        // Subsystem ticks run after the per-player loop, so they see this tick's delayed questions
        // and expiries already applied.
        HuntManager.tick(s, now, day);
        Team.tick(s);
        Labyrinth.tick(s);
        Runner.tick(s);
        Apparitions.tick(s);

        // периодическое сохранение — раз в минуту
        if (s.method_3780() % 1200 == 0) {
            for (class_3222 p : s.method_3760().method_14571()) {
                QuizStorage.save(s, p.method_5667(), get(p));
            }
            GlobalState.save(s);
            Grades.save(s, false);
        }
    }

    // ---- lifecycle ----

    public static void onServerStarted(MinecraftServer s) {
        // Loads global settings, grades and labyrinth data. Per-player state is loaded later, on
        // the first get for each player.
        GlobalState.load(s);
        Grades.load(s);
        Labyrinth.load(s);
    }

    public static void onPlayerJoin(class_3222 p) {
        PlayerQuiz q = get(p);
        MinecraftServer s = p.method_5682();
        long now = now(s);
        Grades.touch(p.method_5667(), name(p));
        sendFlags(p);

        // первый запуск — подсказка админу настроить события, с задержкой
        if (!GlobalState.setupDone && isAdmin(p)) {
            // serverTick shows the setup prompt once the tick counter reaches this value, 80 ticks
            // after joining.
            q.setupPromptAt = now + 80;
        }

        // A negative stored start day means no personal cycle has begun, so it begins today.
        if (q.cyc.cycleStartDay < 0) q.cyc.cycleStartDay = day(s);

        if (q.restoreSurvival) HuntManager.restorePlayer(p, q);

        // A pending trip home cancels any labyrinth plan and runs 2 ticks later through
        // serverTick. Otherwise the player is marked for the labyrinth, 2 ticks later when already
        // in Labyrinth.LAB or 40 otherwise, if entry was already pending or they stand in
        // Labyrinth.LAB with method_5805 true. Anyone else resumes capture or gets the hunt state.
        if (q.runnerGoHome) {
            q.labyrinthPending = false;
            q.runnerPending = false;
            q.labyrinthAt = now + 2;
        } else if (!q.labyrinthPending
                && (p.method_51469().method_27983() != Labyrinth.LAB || !p.method_5805())) {
            if (q.capturing) {
                HuntManager.resumeCapture(p, q);
            } else {
                CycleState c = HuntManager.cycle(p);
                if (c.hunting()) {
                    // погибший в общей охоте получает другой режим игры
                    if (GlobalState.shared() && c.deadDuringHunt.contains(p.method_5667().toString())) {
                        p.method_7336(class_1934.field_9219);
                    }
                    ServerPlayNetworking.send(p, new Payloads.Music(0, 0));
                }
            }
        } else {
            // ожидает лабиринта или зашёл живым прямо в лабиринт — отложенный вход
            q.labyrinthPending = true;
            q.labyrinthAt = now + (p.method_51469().method_27983() == Labyrinth.LAB ? 2 : 40);
        }

        if (q.deathQuiz) {
            HuntManager.resumeDeathQuiz(p, q);
        }
        if (q.rqActive) Runner.resumeTest(p, q);
        // отложенные вопросы — через 3 секунды после входа
        if (q.delayedCount > 0) q.delayedAt = now + 60;
        q.lastStatsDay = -1;
        sendStats(p);
    }

    public static void onPlayerLeave(class_3222 p) {
        onPlayerLeave(p, false);
    }

    /**
     * STATE.get avoids creating state for a player who has none. Team.onLeave runs first so the
     * vote count adjusts before this player's slot is released.
     */
    public static void onPlayerLeave(class_3222 p, boolean stopping) {
        PlayerQuiz q = STATE.get(p.method_5667());
        if (q == null) return;
        MinecraftServer s = p.method_5682();
        long now = now(s);

        Team.onLeave(p);

        if (q.deathQuiz) {
            // The time left of a death quiz or capture is frozen in ticks only if not already
            // frozen (negative), so repeated leaves do not shrink it. An end at tick 5000 and a
            // leave at 4400 store 600.
            if (q.deathPausedLeft < 0) q.deathPausedLeft = Math.max(0, q.deathEndTick - now);
            q.hasActive = false;
        }
        if (q.rqActive) q.hasActive = false;
        // By this point death and runner slots are cleared, so this only catches an abandoned
        // normal question. It adds 20 to potential with no answer and no grade. A capture keeps
        // its slot.
        if (q.hasActive && !q.capturing) {
            HuntManager.cycle(p).potential += QUESTION_SECONDS;
            q.hasActive = false;
        }
        q.delayedCount += q.pendingNormal;   // ожидающие вопросы переносим в отложенные
        q.pendingNormal = 0;

        CycleState c = HuntManager.cycle(p);
        // вышел во время охоты
        if (!stopping && c.hunting() && !q.capturing && !p.method_7325()
                && !Labyrinth.inSession(p) && !q.labyrinthPending
                && !c.deadDuringHunt.contains(p.method_5667().toString())) {
            q.labyrinthPending = true;
            if (GlobalState.shared()) c.leftDuringHunt.add(p.method_5667().toString());
            if (!GlobalState.shared()) {
                HuntManager.blowSolo(s, q);
                HuntManager.discardStalins(s, p.method_5667());
                ServerPlayNetworking.send(p, new Payloads.Music(1, 0));
                HuntManager.endPunishment(s, p.method_5667(), q.cyc, day(s), null);
            }
        }
        // вышел во время наказания, пока Сталин не появился
        else if (!stopping && c.phase == CycleState.PHASE_PUNISH && !c.stalinSpawned
                && !q.capturing && !p.method_7325() && !Labyrinth.inSession(p)) {
            // During punishment, before the entity has spawned, only a leave after screamerDone
            // marks the labyrinth. In shared mode every such leave is also recorded in
            // leftPunishDay.
            if (c.screamerDone) {
                q.labyrinthPending = true;
                if (!GlobalState.shared()) {
                    ServerPlayNetworking.send(p, new Payloads.Music(1, 0));
                    HuntManager.endPunishment(s, p.method_5667(), q.cyc, day(s), null);
                }
            }
            if (GlobalState.shared()) c.leftPunishDay.add(p.method_5667().toString());
        }

        if (q.capturing && q.capturePausedLeft < 0) {
            q.capturePausedLeft = Math.max(0, q.captureEndTick - now);
        }
        // захват не закрываем — при следующем входе он продолжится
        if (q.capturing) HuntManager.discardStalins(s, p.method_5667());

        Labyrinth.end(p, false);
        Runner.end(p, false);
        Apparitions.remove(p);

        AirDefense.clearPlayer(p.method_5667());

        // Protection is cleared and the state saved after all other changes. Removing the entry
        // makes the next join reload it from storage through get.
        q.protectedNow = false;
        QuizStorage.save(s, p.method_5667(), q);
        STATE.remove(p.method_5667());
    }

    public static void onServerStopping(MinecraftServer s) {
        // на выделенном сервере выход при остановке не считается уходом с охоты/наказания
        boolean dedicated = s.method_3816();
        // Each online player goes through onPlayerLeave, so their state is saved before global
        // data is saved and unloaded. STATE is cleared last.
        for (class_3222 p : new ArrayList<>(s.method_3760().method_14571())) {
            onPlayerLeave(p, dedicated);
        }
        // убираем всех Сталиных во всех мирах
        for (class_3218 w : s.method_3738()) {
            // Removes every entity of the LansaZa.STALIN type in each world.
            for (StalinEntity st : w.method_18198(LansaZa.STALIN, e -> true)) {
                st.method_31472();
            }
        }
        Team.cancel(s);
        Labyrinth.endAll(s);
        Runner.endAll(s);
        Apparitions.clearAll();
        AirDefense.clearAll();
        LabProtect.adminEdit = false;
        GlobalState.save(s);
        Grades.save(s, true);
        GlobalState.unload();
        Grades.unload();
        STATE.clear();
    }

    // ---- форматирование и отправка ----

    /** «N дней» с правильным склонением. */
    public static String daysWord(long n) {
        // Uses the last two digits for the 11 to 14 exception and the last digit otherwise: 21
        // gives день, 23 gives дня, 12 and 105 give дней.
        long a = Math.abs(n) % 100;
        long b = a % 10;
        if (a >= 11 && a <= 14) return "дней";
        if (b == 1) return "день";
        if (b >= 2 && b <= 4) return "дня";
        return "дней";
    }

    private static void remindDays(class_3222 p, PlayerQuiz q, long day) {
        // Days left is cycleDays minus the days elapsed since the cycle started. With cycleDays 7,
        // start day 10 and day 13 the client is told 4. Nothing is sent once no days remain.
        if (!GlobalState.remindersOn || q.reminderOff || Labyrinth.inSession(p)) return;
        CycleState c = HuntManager.cycle(p);
        if (c.phase != CycleState.PHASE_NORMAL || q.capturing) return;
        long left = GlobalState.cycleDays - (day - c.cycleStartDay);
        if (left <= 0) return;
        ServerPlayNetworking.send(p, new Payloads.Reminder((int) left));
    }

    public static void sendStats(class_3222 p) {
        PlayerQuiz q = get(p);
        CycleState c = HuntManager.cycle(p);
        MinecraftServer s = p.method_5682();
        long day = day(s);
        long now = now(s);
        // Same days-left formula as remindDays, clamped at 0. Hunt seconds are the ticks left
        // divided by 20. mode is 2 during capture and the cycle phase number otherwise.
        int daysLeft = (int) Math.max(0, GlobalState.cycleDays - (day - c.cycleStartDay));
        int huntLeft = 0;
        if (c.hunting()) {
            huntLeft = (int) Math.max(0, (c.huntEndTick - now) / 20);
        }
        int mode = q.capturing ? 2 : c.phase;
        ServerPlayNetworking.send(p,
                new Payloads.Stats(c.points, c.potential, (int) day,
                        (int) (day - c.cycleStartDay), mode, c.hunting(), daysLeft, huntLeft,
                        GlobalState.quizMode));
    }

    public static void sendGrades(class_3222 p, boolean open) {
        List<Payloads.GradeRow> rows =
                new ArrayList<>();
        // Count arrays are cloned so the payload does not share the live grade counters.
        // canResetAll also tells the client whether to offer the reset-everyone choice.
        for (var e : Grades.DATA.entrySet()) {
            rows.add(new Payloads.GradeRow(
                    e.getKey().toString(),
                    e.getValue().name == null ? "?" : e.getValue().name,
                    e.getValue().answered.clone(),
                    e.getValue().correct.clone()));
        }
        ServerPlayNetworking.send(p,
                new Payloads.GradesData(List.of(Grades.SUBJECTS), rows,
                        canResetAll(p), open));
    }

    public static void sendEventConfig(class_3222 p) {
        List<Payloads.EventRow> rows =
                new ArrayList<>();
        for (QuizEvents.Def d : QuizEvents.DEFS) {
            QuizEvents.Cfg c = QuizEvents.get(d.key());
            rows.add(new Payloads.EventRow(
                    d.key(), d.name(), c.enabled, (int) Math.round(c.chance * 1000),
                    c.count, c.delay, c.step));
        }
        ServerPlayNetworking.send(p,
                new Payloads.EventConfig(rows, general(!GlobalState.setupDone)));
    }

    public static boolean isAdmin(class_3222 p) {
        MinecraftServer s = p.method_5682();
        return s.method_3835(p.method_7334()) >= 2
                || s.method_19466(p.method_7334());
    }

    static Payloads.General general(boolean firstSetup) {
        // Argument order must match Payloads.General. The banned set and both arrays go out as new
        // lists.
        return new Payloads.General(GlobalState.difficulty,
                GlobalState.grade7, GlobalState.grade8, GlobalState.grade9, GlobalState.graceTicks,
                GlobalState.pauseOnQuestion, GlobalState.labHintCooldown, GlobalState.labHintMax,
                GlobalState.laserPhrasePct, GlobalState.hintsEnabled, GlobalState.showCorrect, firstSetup,
                new ArrayList<>(GlobalState.bannedItems), GlobalState.afkToLevel2,
                GlobalState.chorusVoid, GlobalState.laserFirstPct, GlobalState.laserRed,
                GlobalState.laserPurple, GlobalState.stalinAnarchist, GlobalState.laserBlueMode,
                GlobalState.grade5, GlobalState.grade6, GlobalState.labRushMin,
                GlobalState.labRushMax, Arrays.stream(GlobalState.labChances).boxed().toList(),
                Arrays.stream(GlobalState.huntFallPct).boxed().toList(), huntFallOffBits(),
                GlobalState.chestBlastMode, GlobalState.chestBlastCount);
    }

    /** Отключённые стадии huntFall: бит = 1. */
    static int huntFallOffBits() {
        // Bit i is set for each disabled stage. Stages 1 and 3 off gives 2 + 8 = 10.
        // saveEventConfig decodes the mask the same way.
        int m = 0;
        for (int i = 0; i < GlobalState.huntFallOn.length; i++) {
            if (!GlobalState.huntFallOn[i]) m |= 1 << i;
        }
        return m;
    }

    /** Битовая маска флагов для клиента: бит 0 — пауза на время вопроса. */
    static int flagBits() {
        return (GlobalState.pauseOnQuestion ? 1 : 0);
    }

    public static void sendFlags(class_3222 p) {
        ServerPlayNetworking.send(p, new Payloads.Flags(flagBits()));
    }

    public static void broadcastFlags(MinecraftServer s) {
        for (class_3222 p : s.method_3760().method_14571()) sendFlags(p);
    }

    public static void saveEventConfig(class_3222 p, Payloads.SaveEvents msg) {
        // Non-admins are rejected before any setting changes.
        if (!isAdmin(p)) {
            p.method_7353(class_2561.method_43470(
                    "§cНастройки событий может менять только админ."), false);
            return;
        }
        for (Payloads.EventRow r : msg.rows()) {
            QuizEvents.set(r.key(), r.enabled(), r.permille() / 1000.0, r.count(), r.delay(), r.step());
        }
        Payloads.General g = msg.general();
        GlobalState.hintsEnabled = g.hints();
        GlobalState.showCorrect = g.showCorrect();
        // Numeric fields are clamped to their ranges. The rush maximum is clamped after the
        // minimum, with the new minimum as its floor, so the maximum never falls below the
        // minimum.
        GlobalState.difficulty = GlobalState.clamp(g.difficulty(), GlobalState.EASY, GlobalState.NIGHTMARE);
        GlobalState.grade7 = g.g7();
        GlobalState.grade8 = g.g8();
        GlobalState.grade9 = g.g9();
        GlobalState.grade5 = g.g5();
        GlobalState.grade6 = g.g6();
        GlobalState.labRushMin = GlobalState.clamp(g.labRushMin(), 10, 3600);
        GlobalState.labRushMax = GlobalState.clamp(g.labRushMax(), GlobalState.labRushMin, 3600);
        // Only as many entries as both lists hold are copied, so a shorter list from the client
        // leaves the remaining slots unchanged.
        for (int i = 0; i < Math.min(g.labChances().size(), GlobalState.labChances.length); i++)
            GlobalState.labChances[i] = GlobalState.clamp(g.labChances().get(i), 0, 100);
        for (int i = 0; i < Math.min(g.huntFall().size(), GlobalState.huntFallPct.length); i++)
            GlobalState.huntFallPct[i] = GlobalState.clamp(g.huntFall().get(i), 0, 100);
        for (int i = 0; i < GlobalState.huntFallOn.length; i++)
            GlobalState.huntFallOn[i] = (g.huntFallOff() & (1 << i)) == 0;
        // When anyGrade reports no grade enabled, grades 7, 8 and 9 are switched back on and the
        // admin is told.
        if (!GlobalState.anyGrade()) { // хоть один класс должен остаться
            GlobalState.grade9 = true;
            GlobalState.grade8 = true;
            GlobalState.grade7 = true;
            p.method_7353(class_2561.method_43470(
                    "§e[Квиз] Хотя бы один класс должен быть включён — включил все."), false);
        }
        GlobalState.graceTicks = GlobalState.clamp(g.graceTicks(), 0, 60);
        GlobalState.pauseOnQuestion = g.pause();
        GlobalState.labHintCooldown = GlobalState.clamp(g.labHintCd(), 0, 600);
        GlobalState.labHintMax = GlobalState.clamp(g.labHintMax(), 0, 20);
        GlobalState.laserPhrasePct = GlobalState.clamp(g.laserPct(), 0, 100);
        GlobalState.laserFirstPct = GlobalState.clamp(g.laserFirstPct(), 0, 100);
        GlobalState.laserRed = g.laserRed();
        GlobalState.laserPurple = g.laserPurple();
        GlobalState.stalinAnarchist = g.anarchist();
        GlobalState.chestBlastMode = GlobalState.clamp(g.chestBlastMode(), GlobalState.BLAST_AUTO, GlobalState.BLAST_OFF);
        GlobalState.chestBlastCount = GlobalState.clamp(g.chestBlastCount(), 0, 20);
        GlobalState.laserBlueMode = GlobalState.clamp(g.laserBlueMode(), 0, 2);
        GlobalState.afkToLevel2 = g.afkToLevel2();
        GlobalState.chorusVoid = g.chorusVoid();
        // The banned set is rebuilt from scratch. Each id goes through ItemBans.normalize, and ids
        // for which it returns null are dropped.
        GlobalState.bannedItems.clear();
        for (String id : g.banned()) {
            String n = ItemBans.normalize(id);
            if (n != null) GlobalState.bannedItems.add(n);
        }
        // Marks first setup as done, sends the pause flag to every client and saves GlobalState.
        GlobalState.setupDone = true;
        broadcastFlags(p.method_5682());
        GlobalState.save(p.method_5682());
        p.method_7353(class_2561.method_43470(
                "§a[Квиз] Настройки событий сохранены."), false);
    }

    private static boolean canResetAll(class_3222 p) {
        return p.method_5682().method_3760().method_14569(p.method_7334())
                || p.method_5682().method_19466(p.method_7334());
    }

    public static void resetGrades(class_3222 p) {
        // Players allowed by canResetAll wipe every record; others reset only their own. The
        // grades are saved and the refreshed table is sent with open set to false.
        if (canResetAll(p)) {
            Grades.resetAll();
            p.method_7353(class_2561.method_43470("§eВсе оценки сброшены."), false);
        } else {
            Grades.reset(p.method_5667());
            p.method_7353(class_2561.method_43470("§eТвои оценки сброшены."), false);
        }
        Grades.save(p.method_5682(), true);
        sendGrades(p, false);
    }

    /** Отладка: задать обычный вопрос вне расписания. */
    public static void debugAsk(class_3222 p) {
        if (!triggerQuestion(p)) {
            p.method_7353(class_2561.method_43470(
                    "§7Сейчас вопросы не задаются (наказание/охота/захват/лабиринт)."), false);
        }
    }

    /** Отладка: проверка цикла на следующем тике, в любой день. */
    public static void debugCheck(class_3222 p) {
        HuntManager.cycle(p).checkNow = true;
    }

    public static void setQuizMode(MinecraftServer s, int mode) {
        // Does nothing when the mode is unchanged. Before the switch it cancels the team round,
        // removes shared and personal entities, switches each player's music, ends personal
        // punishments, and ends the shared hunt or punishment, so neither mode's events carry
        // over.
        if (GlobalState.quizMode == mode) return;
        Team.cancel(s);
        // убираем Сталиных общего цикла и каждого игрока
        HuntManager.discardStalins(s, HuntManager.TEAM_UUID);
        // личные наказания завершаем, музыку переключаем
        for (class_3222 p : s.method_3760().method_14571()) {
            PlayerQuiz q = get(p);
            HuntManager.discardStalins(s, p.method_5667());
            ServerPlayNetworking.send(p, new Payloads.Music(1, 0));
            if (q.cyc.phase == CycleState.PHASE_PUNISH) {
                HuntManager.endPunishment(s, p.method_5667(), q.cyc, day(s), null);
            }
        }
        if (GlobalState.shared.hunting()) {
            HuntManager.forceEnd(s, HuntManager.TEAM_UUID, GlobalState.shared);
        } else if (GlobalState.shared.phase == CycleState.PHASE_PUNISH) {
            HuntManager.endPunishment(s, HuntManager.TEAM_UUID, GlobalState.shared,
                    day(s), null);
        }
        GlobalState.quizMode = mode;
        // The shared cycle gets today as its start day if it never had one, so sendStats counts
        // days left from now.
        if (GlobalState.shared.cycleStartDay < 0) GlobalState.shared.cycleStartDay = day(s);
        GlobalState.save(s);
        for (class_3222 p : s.method_3760().method_14571()) {
            p.method_7353(class_2561.method_43470(
                    "§6[Квиз] §fРежим: §e" + GlobalState.modeName(mode)), false);
            sendStats(p);
        }
    }
}
