/*
 * Parses the bundled questions.json into validated entries once per load(), and random() hands
 * them out as Question objects. A shuffled deck of indices into RAW deals questions without
 * repeats until the matching ones run out. Each draw picks a difficulty by weights tied to
 * GlobalState.difficulty and filters by GlobalState.gradeAllowed. If nothing matches, the filters
 * are loosened step by step. load() must run before random() can yield real questions, and
 * random() rebuilds the deck whenever its size no longer matches RAW.
 */
package com.lansaza.question;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.LansaZa;
import com.lansaza.quiz.GlobalState;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Банк вопросов, загружаемый из data/lansaza/questions.json.
 */
public final class QuestionBank {

    /**
     * Grade and diff are used only for filtering and are dropped when a Raw becomes a Question.
     */
    private record Raw(String subject, String text, List<String> options, int correct,
                       int grade, int diff,
                       String textEn, List<String> optionsEn) {}

    private static final List<Raw> RAW = new ArrayList<>();

    private QuestionBank() {
    }

    public static void load() {
        // Clearing makes a reload replace the entries instead of appending to them.
        RAW.clear();
        try (InputStream in = QuestionBank.class.getResourceAsStream("/data/lansaza/questions.json")) {
            if (in == null) {
                LansaZa.LOGGER.error("[lansaza] questions.json не найден в ресурсах!");
                return;
            }
            JsonArray arr = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement el : arr) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    String subject = o.get("subject").getAsString();
                    String text = o.get("q").getAsString();
                    List<String> options = new ArrayList<>();
                    for (JsonElement opt : o.getAsJsonArray("options")) options.add(opt.getAsString());
                    // Missing fields default to correct 0, grade 8 and diff 1. diff is clamped to
                    // 1..3, so 5 becomes 3 and 0 becomes 1.
                    int correct = o.has("correct") ? o.get("correct").getAsInt() : 0;
                    int grade = o.has("grade") ? o.get("grade").getAsInt() : 8;
                    int diff = o.has("diff") ? Math.max(1, Math.min(3, o.get("diff").getAsInt())) : 1;

                    String textEn = null;
                    List<String> optsEn = null;
                    // English is kept only when its option count equals the Russian one, because
                    // both share correctIndex. Any error inside the en block drops the translation
                    // but keeps the question.
                    if (o.has("en")) {
                        try {
                            JsonObject en = o.getAsJsonObject("en");
                            List<String> l = new ArrayList<>();
                            for (JsonElement opt : en.getAsJsonArray("options")) l.add(opt.getAsString());
                            if (l.size() == options.size()) {
                                textEn = en.get("q").getAsString();
                                optsEn = l;
                            }
                        } catch (Exception badEn) {
                            textEn = null;
                            optsEn = null;
                        }
                    }

                    // Entries with fewer than two options or an out-of-range correct index are
                    // skipped without a log line. Only exceptions produce the warning below.
                    if (options.size() >= 2 && correct >= 0 && correct < options.size()) {
                        RAW.add(new Raw(subject, text, options, correct, grade, diff, textEn, optsEn));
                    }
                } catch (Exception bad) {
                    LansaZa.LOGGER.warn("[lansaza] Пропущен битый вопрос: {}", el);
                }
            }
            LansaZa.LOGGER.info("[lansaza] Загружено вопросов: {}", RAW.size());
        } catch (Exception e) {
            LansaZa.LOGGER.error("[lansaza] Ошибка загрузки вопросов", e);
        }
    }

    public static int size() {
        return RAW.size();
    }

    /**
     * Counts questions whose grade is allowed and whose difficulty has non-zero weight in the
     * current mode. Language is ignored here.
     */
    public static int available() {
        int n = 0;
        for (Raw r : RAW) if (allowed(r, false) && diffWeight(r.diff) > 0) n++;
        return n;
    }

    // ---- перетасованная колода: без повторов, пока колода не кончится ----
    private static final List<Integer> DECK = new ArrayList<>();
    /**
     * Positions below deckPos have already been dealt, and positions from deckPos on are still
     * undealt.
     */
    private static int deckPos = 0;

    private static boolean allowed(Raw r, boolean needEn) {
        if (needEn && r.textEn == null) return false;        // на английском — только с переводом
        if (!GlobalState.gradeAllowed(r.grade)) return false;
        return true;
    }

    /** Вес сложности по текущему выбору (легко/баланс/сложно). */
    private static double diffWeight(int diff) {
        // The weights in each mode sum to 1.0: 1.0 alone, 0.3+0.45+0.25, and 0.0+0.35+0.65.
        return switch (GlobalState.difficulty) {
            case 0 -> diff == 1 ? 1.0 : 0.0;            // только лёгкие
            case 1 -> diff == 1 ? 0.3 : diff == 2 ? 0.45 : 0.25; // в основном средние
            default -> diff == 1 ? 0.0 : diff == 2 ? 0.35 : 0.65; // в основном трудные
        };
    }

    /**
     * Picks a difficulty by walking cumulative weights. With mode 1 and r=0.5, acc reaches 0.3
     * (no) and then 0.75 (yes), so it returns 2. The final return 2 covers r landing at or above
     * the summed weights through rounding.
     */
    private static int pickDiff(java.util.Random rnd) {
        double r = rnd.nextDouble();
        double acc = 0;
        for (int d = 1; d <= 3; d++) {
            acc += diffWeight(d);
            if (r < acc) return d;
        }
        return 2;
    }

    public static Question random(java.util.Random rnd) {
        return random(rnd, false);
    }

    /**
     * Случайный вопрос. Уровень сложности выбирается весами и по возможности
     * вопрос берётся с этим уровнем; если такого нет — условия ослабляются.
     */
    public static synchronized Question random(java.util.Random rnd, boolean needEn) {
        // With no loaded questions it returns a placeholder whose correct answer is index 0
        // instead of failing.
        if (RAW.isEmpty()) {
            return new Question("Ошибка", "База вопросов пуста",
                    List.of("ОК", "-", "--", "---"), 0);
        }
        // Rebuilding on a size mismatch covers the first call and any reload that changed the
        // count.
        if (DECK.size() != RAW.size()) newDeck(rnd);

        int diff = pickDiff(rnd);
        // сложность + разрешён + язык
        Raw r = draw(rnd, x -> allowed(x, needEn) && x.diff == diff);
        // релакс 1: любая сложность с ненулевым весом
        if (r == null) r = draw(rnd, x -> allowed(x, needEn) && diffWeight(x.diff) > 0);
        // релакс 2: язык + разрешённый класс, любая сложность
        if (r == null) r = draw(rnd, x -> (!needEn || x.textEn != null) && GlobalState.gradeAllowed(x.grade));
        // релакс 3: язык + сложность с ненулевым весом, любой класс
        if (r == null) r = draw(rnd, x -> (!needEn || x.textEn != null) && diffWeight(x.diff) > 0);
        // This step keeps only the language requirement.
        if (r == null) r = draw(rnd, x -> !needEn || x.textEn != null);
        // The last step matches anything, so r is non-null here because RAW is not empty. With
        // needEn it may yield an untranslated question, and Question.text(true) then falls back to
        // Russian.
        if (r == null) r = draw(rnd, x -> true);
        return shuffle(r, rnd);
    }

    private static void newDeck(java.util.Random rnd) {
        DECK.clear();
        for (int i = 0; i < RAW.size(); i++) DECK.add(i);
        Collections.shuffle(DECK, rnd);
        deckPos = 0;
    }

    /**
     * Тянет случайный подходящий по {@code ok} вопрос из хвоста колоды.
     * Если в хвосте подходящих нет, они возвращаются из уже сданной части.
     */
    private static Raw draw(java.util.Random rnd, java.util.function.Predicate<Raw> ok) {
        // Holds deck positions in the undealt tail whose entries pass ok.
        List<Integer> match = new ArrayList<>();
        for (int i = deckPos; i < DECK.size(); i++) {
            if (ok.test(RAW.get(DECK.get(i)))) match.add(i);
        }
        if (match.isEmpty()) {
            // подходящие вопросы из уже сданных возвращаем в хвост колоды
            for (int i = deckPos - 1; i >= 0; i--) {
                if (ok.test(RAW.get(DECK.get(i)))) {
                    deckPos--;
                    Collections.swap(DECK, i, deckPos);
                }
            }
            for (int i = deckPos; i < DECK.size(); i++) {
                if (ok.test(RAW.get(DECK.get(i)))) match.add(i);
            }
            if (match.isEmpty()) return null;
        }
        // The chosen position is swapped into the deckPos slot and deckPos advances, marking it as
        // dealt.
        int pick = match.get(rnd.nextInt(match.size()));
        Collections.swap(DECK, pick, deckPos);
        return RAW.get(DECK.get(deckPos++));
    }

    /** Перемешивает варианты ответов вопроса. */
    private static Question shuffle(Raw r, java.util.Random rnd) {
        // A random permutation of option positions is built and then applied to both language
        // lists.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < r.options().size(); i++) order.add(i);
        Collections.shuffle(order, rnd);

        List<String> shuffled = new ArrayList<>();
        List<String> shuffledEn = r.optionsEn() != null ? new ArrayList<>() : null;
        int newCorrect = 0;
        for (int i = 0; i < order.size(); i++) {
            int origIdx = order.get(i);
            shuffled.add(r.options().get(origIdx));
            if (shuffledEn != null) shuffledEn.add(r.optionsEn().get(origIdx));
            // newCorrect tracks where the original correct option lands. For example, with order
            // [2,0,1] and correct 0, newCorrect becomes 1.
            if (origIdx == r.correct()) newCorrect = i;
        }
        return new Question(r.subject(), r.text(), shuffled, newCorrect, r.textEn(), shuffledEn);
    }
}
