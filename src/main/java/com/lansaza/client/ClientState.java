/*
 * Process-wide mutable state kept in public static fields, with a private constructor so the class
 * is never instantiated. The fields cover the open quiz with its result and votes, the grade data
 * and point totals, the game mode and hunt timing, timed overlays whose *Ms fields hold
 * millisecond timestamps, and the run and freeze flags. clearQuiz drops only the current quiz
 * round. reset calls clearQuiz and restores many of the other fields to their declared defaults.
 */
package com.lansaza.client;

import com.lansaza.net.Payloads;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Общее состояние клиентского HUD / экранов. */
public final class ClientState {
    private ClientState() {}

    /**
     * null means no quiz is open, and clearQuiz sets it back to null.
     */
    public static Payloads.OpenQuiz quiz = null;
    public static long quizDeadlineMs = 0L;
    public static boolean answered = false;     // отправил ответ
    public static boolean timeoutSent = false;  // timeout уже отправлен
    public static boolean resultShown = false;
    public static boolean resultCorrect = false;
    /**
     * -1 means no correct option is known yet, and clearQuiz restores it.
     */
    public static int resultCorrectIdx = -1;
    public static int resultAwarded = 0;
    public static long resultUntilMs = 0L;
    /** Голоса: uuid -> выбранный вариант. */
    public static final Map<UUID, Integer> votes = new LinkedHashMap<>();
    public static int voteParticipants = 0;

    public static Payloads.GradesData grades = null;
    /**
     * Starts as an empty immutable list rather than null, and reset restores that, so readers can
     * iterate without a null check.
     */
    public static List<String> captureInfo = List.of();
    public static long points = 0;
    public static long potential = 0;
    public static int worldDay = 0;
    public static int cycleDay = 0;

    public static int mode = 0;
    public static boolean stalin = false;
    /**
     * The default of 3 is also what reset restores.
     */
    public static int daysLeft = 3;
    public static long huntEndMs = 0L;
    public static int quizMode = 0;

    // флэш-сообщения
    public static String flashText = null;
    public static long flashUntilMs = 0L;

    /** Активное заморожение: id сущности и до какого момента. */
    public static int lockEntityId = -1;
    public static long lockUntilMs = 0L;

    /** До какого момента показывается AFK-скример. */
    public static long afkScreamUntilMs = 0L;

    /** Вид полноэкранного скримера. */
    public static int fullImageKind = 0;

    public static boolean runFreeze = false;
    public static boolean runWait = false;
    /** Когда последний раз сообщали о готовности. */
    public static long runReadyLastMs = 0L;
    public static boolean runReadySent = false;
    /** Данные подсказки. */
    public static Payloads.HintInfo hint = null;
    /** Временный пузырь с раскрытой подсказкой. */
    public static int revealQid = -1;
    public static String revealText = "";
    public static long revealUntilMs = 0L;

    public static boolean showStats = false;       // мини-статистика при входе
    /** Пользователь поставил паузу квиза. */
    public static boolean pauseQuiz = false;
    public static boolean afkSent = false;
    public static long screamerUntilMs = 0L;

    /**
     * Resets the per-round flags, the correct index and the votes. quizDeadlineMs, resultCorrect,
     * resultAwarded and resultUntilMs are left as they are until they are next assigned.
     */
    public static void clearQuiz() {
        quiz = null;
        answered = false;
        timeoutSent = false;
        resultShown = false;
        resultCorrectIdx = -1;
        votes.clear();
        voteParticipants = 0;
    }

    /** Полный сброс состояния. */
    public static void reset() {
        pauseQuiz = false;
        afkSent = false;
        clearQuiz();
        captureInfo = List.of();
        points = 0;
        potential = 0;
        worldDay = 0;
        cycleDay = 0;
        mode = 0;
        stalin = false;
        daysLeft = 3;
        huntEndMs = 0L;
        flashText = null;
        screamerUntilMs = 0L;
        quizMode = 0;
        lockEntityId = -1;
        hint = null;
        revealUntilMs = 0L;
        afkScreamUntilMs = 0L;
        runFreeze = false;
        runWait = false;
        runReadySent = false;
        grades = null;
    }
}
