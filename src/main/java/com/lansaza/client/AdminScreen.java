/*
 * Builds a four-tab client admin screen from a server-sent event config, edits every value
 * locally, and sends all of it back in one save payload. The constructor copies the config into
 * mutable fields and Row objects. The init hook then dispatches on tab to initGeneral, initEvents,
 * initItems or initLab, which create the widgets for the current page. Render dispatches to
 * matching render methods that draw labels at the same y positions. Each button action changes a
 * field and calls rebuild, so labels and field texts show the new value. Paging and layout are
 * shared through page, tab, top() and perPage(), and save packs everything into
 * Payloads.SaveEvents, sends it when the channel is available, then closes.
 */
package com.lansaza.client;

import com.lansaza.net.Payloads;
import com.lansaza.quiz.GlobalState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Admin panel with four tabs: general settings, event list (chance / count / timers),
 * disabled items and the labyrinth. Values are changed with - / + buttons or typed
 * into the fields. Changes are sent to the server on Save.
 */
public class AdminScreen extends class_437 {
    /**
     * Event rows are two stepper lines tall (the second starts 22 px down) plus a separator, while
     * general, item and labyrinth rows are single-line.
     */
    private static final int ROW_H = 46;
    private static final int GEN_H = 24;
    private static final int TOP = 32;
    /**
     * Equals the 600 s cap on a typed delay, multiplied by 20 ticks per second, so the buttons and
     * typed input share one upper bound.
     */
    private static final int MAX_DELAY = 12000;     // 10 minutes (stored in ticks)
    /**
     * Upper bound for a row's step, used by both the + button and typed input; the lower bound is
     * 10.
     */
    private static final int MAX_STEP = 10000;

    private final List<Row> rows = new ArrayList<>();
    private int difficulty;
    private boolean g5, g6, g7, g8, g9;
    private boolean pause, hints, showCorrect;
    private int labRushMin, labRushMax;
    /**
     * These arrays are sized from the GlobalState key lists, so index k lines up with
     * LAB_EVENT_NAMES[k] and HUNT_FALL_NAMES[k] in renderLab and with list position k in save.
     */
    private final int[] labChances = new int[GlobalState.LAB_EVENT_KEYS.length];
    private final int[] huntFall = new int[GlobalState.HUNT_FALL_KEYS.length];
    /**
     * huntFallOn holds the inverse of the huntFallOff bitmask: the constructor decodes it and save
     * re-encodes it.
     */
    private final boolean[] huntFallOn = new boolean[GlobalState.HUNT_FALL_KEYS.length];
    private int graceTicks;
    private int labHintCd, labHintMax;
    private int laserPct;

    private boolean afkToLevel2, chorusVoid;
    private int laserFirstPct;
    private boolean laserRed, laserPurple, anarchist;
    private int laserBlueMode;
    private int blastMode, blastCount;
    /**
     * Read only: it moves the general tab down through top() and shows a banner in renderGeneral.
     */
    private final boolean firstSetup;

    private int tab; // 0 general, 1 events, 2 items, 3 labyrinth
    private final List<String> banned = new ArrayList<>();
    private String typedItem = "";
    /**
     * Zero-based page within the current tab; it is reset on every tab switch and clamped in the
     * init hook.
     */
    private int page = 0;
    /**
     * Must equal GEN_LABELS.length and the case count in initGeneral, because both loops index
     * rows 0..12 by this bound.
     */
    private static final int GENERAL_ROWS = 13;

    /**
     * Mutable copy of one Payloads.EventRow; the stepper lambdas in initEvents capture the Row and
     * change it in place, and save turns it back into an EventRow.
     */
    static final class Row {
        final String key;
        final String name;
        final boolean hasStep;
        boolean enabled;
        int permille; // chance, ‰
        int count;
        int delay; // ticks
        int step;  // events-interval

        Row(Payloads.EventRow r) {
            key = r.key();
            name = r.name();
            enabled = r.enabled();
            permille = r.permille();
            count = r.count();
            delay = r.delay();
            step = r.step();
            // hasStep is fixed from the incoming step. A row that arrives with step 0 never gets a
            // step stepper, so it is saved with step 0 again.
            hasStep = r.step() > 0;
        }
    }

    public AdminScreen(Payloads.EventConfig cfg) {
        super(class_2561.method_43470("Админ-панель Школьного Квиза"));
        for (Payloads.EventRow r : cfg.rows()) rows.add(new Row(r));
        var g = cfg.general();
        difficulty = g.difficulty();
        g5 = g.g5(); g6 = g.g6(); g7 = g.g7(); g8 = g.g8(); g9 = g.g9();
        labRushMin = g.labRushMin();
        labRushMax = g.labRushMax();
        for (int i = 0; i < labChances.length; i++) {
            // Missing list entries fall back to defaults per index, and extra entries are ignored;
            // e.g. a list of 2 chances for 4 keys fills indices 2 and 3 from LAB_DEFAULT.
            labChances[i] = i < g.labChances().size() ? g.labChances().get(i) : GlobalState.LAB_DEFAULT[i];
        }
        for (int i = 0; i < huntFall.length; i++) {
            huntFall[i] = i < g.huntFall().size() ? g.huntFall().get(i) : GlobalState.HUNT_FALL_DEFAULT[i];
            // For example, huntFallOff = 0b101 turns entries 0 and 2 off and leaves entry 1 on.
            huntFallOn[i] = (g.huntFallOff() & (1 << i)) == 0; // установленный бит = выключено
        }
        graceTicks = g.graceTicks();
        pause = g.pause();
        labHintCd = g.labHintCd();
        labHintMax = g.labHintMax();
        laserPct = g.laserPct();
        hints = g.hints();
        showCorrect = g.showCorrect();
        firstSetup = g.firstSetup();
        banned.addAll(g.banned());
        afkToLevel2 = g.afkToLevel2();
        chorusVoid = g.chorusVoid();
        laserFirstPct = g.laserFirstPct();
        laserRed = g.laserRed();
        laserPurple = g.laserPurple();
        anarchist = g.anarchist();
        laserBlueMode = g.laserBlueMode();
        blastMode = g.chestBlastMode();
        blastCount = g.chestBlastCount();
        tab = 0; // начинаем с общих настроек
    }

    /**
     * Panel width is at most 440 px; on narrow screens it leaves 8 px of margin on each side.
     */
    private int panelW() { return Math.min(440, this.field_22789 - 16); }
    private int top() { return firstSetup && tab == 0 ? 54 : TOP; } // первый запуск: место под подсказку
    /**
     * Rows per page are the height left above the 58 px bottom area, divided by the row height and
     * clamped to 1..max. For example, at height 480 on the events tab: (480-58-32)/46 = 8, capped
     * to 6.
     */
    private int perPage() {
        int h = tab == 1 ? ROW_H : GEN_H;
        int max = tab == 1 ? 6 : 10;
        // на вкладке «Предметы» сверху ещё быстрые кнопки и поле ввода
        if (tab == 2) return Math.max(1, Math.min(10, (this.field_22790 - 58 - top() - 72) / GEN_H));
        // This always returns at least 1, which keeps pages() from dividing by zero on very short
        // screens.
        return Math.max(1, Math.min(max, (this.field_22790 - 58 - top()) / h));
    }
    /**
     * The labyrinth tab counts one rush-time row, then one row per hunt-fall entry, then one row
     * per labyrinth chance.
     */
    private int itemCount() { return tab == 0 ? GENERAL_ROWS
            : tab == 1 ? rows.size() : tab == 2 ? banned.size() : 1 + huntFall.length + labChances.length; }
    /**
     * Ceiling division with at least one page; e.g. 13 general rows at 10 per page give 2 pages,
     * and an empty item list still gives 1.
     */
    private int pages() { int pp = perPage(); return Math.max(1, (itemCount() + pp - 1) / pp); }

    /** Smart stepper increment depending on the current value (and direction). */
    private static int chanceStep(int permille, boolean up) {
        // At a tier boundary the step depends on direction, so + and - undo each other: 20 goes up
        // to 30 (step 10) and 30 goes down to 20, while 20 goes down to 19 (step 1).
        if (up ? permille < 20 : permille <= 20) return 1;    // до 2% — по 0.1%
        if (up ? permille < 100 : permille <= 100) return 10; // 2–10% — по 1%
        return 50;                                            // больше 10% — по 5%
    }

    private static int delayStep(int ticks, boolean up) {
        // Delay steps are in ticks. For example, 200 goes up by 100 to 300, and 1200 goes up by
        // 600 to 1800, which is capped at MAX_DELAY.
        if (up ? ticks < 200 : ticks <= 200) return 10;       // до 10 с — по 0.5 с
        if (up ? ticks < 1200 : ticks <= 1200) return 100;    // до минуты — по 5 с
        return 600;                                           // больше — по 30 с
    }

    private static int countStep(int n, boolean up) {
        // Step sizes for the events-interval are 10 up to 100, 50 up to 1000, and 500 above that;
        // e.g. 100 goes up to 150 and 150 goes down to 100, as the boundaries are direction-aware.
        if (up ? n < 100 : n <= 100) return 10;
        if (up ? n < 1000 : n <= 1000) return 50;
        return 500;
    }

    private static String num(double v) {
        // Whole values print without a decimal part (3.0 becomes "3"); others print one decimal
        // with Locale.ROOT, so the separator is a dot whatever the system locale is.
        if (Math.abs(v - Math.round(v)) < 1e-9) return String.valueOf(Math.round(v));
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** Accepts both {@code 12,5} and {@code 12.5}; returns NaN on bad input. */
    private static double parse(String s) {
        try {
            // The percent sign is stripped as well, so "12,5%" parses as 12.5. Any exception maps
            // to NaN, and the field listeners skip NaN, so half-typed text leaves the value as it
            // was.
            return Double.parseDouble(s.trim().replace(',', '.').replace("%", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String diffName(int d) {
        // Value 1 and any value outside 0..3 fall to the default label; the difficulty button
        // cycles only through 0..3.
        return switch (d) {
            case 0 -> "§aЛёгкий";
            case 2 -> "§6Сложный";
            case 3 -> "§4Кошмар";
            default -> "§eСредний";
        };
    }

    private static String diffInfo(int d) {
        return switch (d) {
            case 0 -> "только лёгкие вопросы";
            case 2 -> "сложные вопросы; «танки» — от 15 брони";
            case 3 -> "сложные вопросы + все лазеры сразу";
            default -> "смесь, чуть сложнее прежнего (по умолчанию)";
        };
    }

    private class_4185 button(String text, int x, int y, int w, Runnable action) {
        // Every widget is registered through this call each time the screen is built, so each
        // rebuild creates new buttons bound to the current values.
        return method_37063(class_4185.method_46430(class_2561.method_43470(text), b -> action.run())
                .method_46434(x, y, w, 20).method_46431());
    }

    private class_342 field(int x, int y, int w, String text, Consumer<Double> onNumber) {
        class_342 f = new class_342(field_22793, x, y, w, 20, class_2561.method_43470(""));
        // Input is limited to 8 characters. Every edit is parsed right away and pushed into the
        // field through onNumber without rebuilding, so typing keeps focus; the value is only sent
        // on Save.
        f.method_1880(8);
        f.method_1852(text);
        f.method_1863(s -> {
            double v = parse(s);
            if (!Double.isNaN(v)) onNumber.accept(v);
        });
        return method_37063(f);
    }

    /** A - [field] + stepper; both buttons rebuild the screen after updating the value. */
    private void stepper(int x, int y, int fieldW, String text,
                         Runnable minus, Runnable plus, Consumer<Double> typed) {
        // Layout is a 16 px minus button, the field 18 px in, and the plus button at 20 + fieldW,
        // so a stepper spans fieldW + 36 px.
        button("-", x, y, 16, () -> { minus.run(); rebuild(); });
        field(x + 18, y, fieldW, text, typed);
        button("+", x + 20 + fieldW, y, 16, () -> { plus.run(); rebuild(); });
    }

    @Override
    protected void method_25426() {
        // perPage depends on screen height and tab, and the item list can shrink. After a resize
        // or after un-banning the last item on the last page, page may be past the end, so it is
        // reset to 0 here.
        if (page >= pages()) page = 0;
        if (tab == 0) initGeneral(); else if (tab == 1) initEvents(); else if (tab == 2) initItems(); else initLab();
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int by = this.field_22790 - 50;
        // Paging wraps both ways; from page 0, ◀ goes to the last page.
        button("◀", x0, by, 20, () -> { page = (page + pages() - 1) % pages(); rebuild(); });
        button("▶", x0 + 22, by, 20, () -> { page = (page + 1) % pages(); rebuild(); });
        String[] tabs = {"Общие", "Поводы", "Предметы", "Лабиринт"};
        // Tabs cycle 0→1→2→3→0, and page resets because each tab pages its own list.
        button("Вкладка: §e" + tabs[tab], x0 + 46, by, 110, () -> { tab = (tab + 1) % 4; page = 0; rebuild(); });
        button("§aСохранить", x0 + w - 156, by, 80, this::save);
        button("Отмена", x0 + w - 72, by, 72, this::method_25419);
    }

    private void initGeneral() {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        // Controls sit in a 204 px column flush with the panel's right edge; renderGeneral uses
        // the same bx to limit label width.
        int bx = x0 + w - 204;
        int y = top();
        int from = page * perPage();

        // Only this page's slice of the 13 rows is built, and y moves by GEN_H per row so the
        // widgets match the labels drawn in renderGeneral.
        for (int i = from; i < Math.min(GENERAL_ROWS, from + perPage()); i++) {
            switch (i) { // keep in sync with GEN_LABELS
                case 0 -> button("Сложность: " + diffName(difficulty), bx, y, 202,
                        () -> { difficulty = (difficulty + 1) % 4; rebuild(); });
                case 1 -> { // классы 5–9
                    int cw = 38; // 5 кнопок, разрыв 3 пикселя: 164+38 = 202
                    button("5 " + (g5 ? "§a✔" : "§c✖"), bx, y, cw, () ->
                            { g5 = !g5; fixGrades(); rebuild(); });
                    button("6 " + (g6 ? "§a✔" : "§c✖"), bx + cw + 3, y, cw, () ->
                            { g6 = !g6; fixGrades(); rebuild(); });
                    button("7 " + (g7 ? "§a✔" : "§c✖"), bx + 2 * (cw + 3), y, cw, () ->
                            { g7 = !g7; fixGrades(); rebuild(); });
                    button("8 " + (g8 ? "§a✔" : "§c✖"), bx + 3 * (cw + 3), y, cw, () ->
                            { g8 = !g8; fixGrades(); rebuild(); });
                    button("9 " + (g9 ? "§a✔" : "§c✖"), bx + 4 * (cw + 3), y, cw, () ->
                            { g9 = !g9; fixGrades(); rebuild(); });
                }
                // Stored in ticks but shown in seconds. The buttons move 10 ticks (0.5 s) within
                // 0..60 ticks, and typed seconds are clamped to 0–3 and then multiplied by 20, so
                // "1,5" gives 30 ticks.
                case 2 -> stepper(bx + 44, y, 46, num(graceTicks / 20.0),
                        () -> graceTicks = Math.max(0, graceTicks - 10),
                        () -> graceTicks = Math.min(60, graceTicks + 10),
                        v -> graceTicks = (int) Math.round(Math.max(0, Math.min(3, v)) * 20));
                case 3 -> button("Пауза мира: " + (pause ? "§aвкл" : "§cвыкл"), bx, y, 202,
                        () -> { pause = !pause; rebuild(); });
                case 4 -> button("Подсказки: " + (hints ? "§aвкл" : "§cвыкл"), bx, y, 202,
                        () -> { hints = !hints; rebuild(); });
                case 5 -> button("Правильный ответ: " + (showCorrect ? "§aпоказывать" : "§cскрывать"), bx, y, 202,
                        () -> { showCorrect = !showCorrect; rebuild(); });
                case 6 -> { // лабиринт: подсказка
                    // Cooldown changes by 10 within 0..600, and the use count next to it changes
                    // by 1 within 0..20; typed values are rounded and clamped to the same ranges.
                    stepper(bx, y, 30, String.valueOf(labHintCd),
                            () -> labHintCd = Math.max(0, labHintCd - 10),
                            () -> labHintCd = Math.min(600, labHintCd + 10),
                            v -> labHintCd = (int) Math.max(0, Math.min(600, Math.round(v))));
                    stepper(bx + 120, y, 30, String.valueOf(labHintMax),
                            () -> labHintMax = Math.max(0, labHintMax - 1),
                            () -> labHintMax = Math.min(20, labHintMax + 1),
                            v -> labHintMax = (int) Math.max(0, Math.min(20, Math.round(v))));
                }
                case 7 -> {
                    // Both percentages move in steps of 10 and are clamped to 0..100, whether
                    // changed by button or typed.
                    stepper(bx, y, 30, String.valueOf(laserFirstPct),
                            () -> laserFirstPct = Math.max(0, laserFirstPct - 10),
                            () -> laserFirstPct = Math.min(100, laserFirstPct + 10),
                            v -> laserFirstPct = (int) Math.max(0, Math.min(100, Math.round(v))));
                    stepper(bx + 120, y, 30, String.valueOf(laserPct),
                            () -> laserPct = Math.max(0, laserPct - 10),
                            () -> laserPct = Math.min(100, laserPct + 10),
                            v -> laserPct = (int) Math.max(0, Math.min(100, Math.round(v))));
                }
                case 8 -> button("АФК → 2-й уровень: " + (afkToLevel2 ? "§aвкл" : "§cвыкл"), bx, y, 202,
                        () -> { afkToLevel2 = !afkToLevel2; rebuild(); });
                case 9 -> button("Хорус → пустота: " + (chorusVoid ? "§aвкл" : "§cвыкл"), bx, y, 202,
                        () -> { chorusVoid = !chorusVoid; rebuild(); });
                case 10 -> {
                    button("§cКрасн.§r " + (laserRed ? "§aвкл" : "§cвыкл"), bx, y, 66,
                            () -> { laserRed = !laserRed; rebuild(); });
                    button("§5Фиол.§r " + (laserPurple ? "§aвкл" : "§cвыкл"), bx + 68, y, 66,
                            () -> { laserPurple = !laserPurple; rebuild(); });
                    // laserBlueMode cycles 0→1→2→0 and picks one of these three labels directly.
                    String[] bm = {"§eавто", "§aвкл", "§cвыкл"};
                    button("§bГолуб.§r " + bm[laserBlueMode], bx + 136, y, 66,
                            () -> { laserBlueMode = (laserBlueMode + 1) % 3; rebuild(); });
                }
                case 11 -> button("Режим «анархиста»: " + (anarchist ? "§eвкл" : "§7выкл"), bx, y, 202,
                        () -> { anarchist = !anarchist; rebuild(); });
                case 12 -> {
                    // blastMode cycles through four modes, each with its own label here.
                    String[] bm = {"§eпо сложн.", "§cвещи - всё", "§aвещи целы", "§7выкл"};
                    button(bm[blastMode], bx, y, 110,
                            () -> { blastMode = (blastMode + 1) % 4; rebuild(); });
                    // A count of 0 is shown as text rather than a number. That text parses to NaN
                    // and is ignored, so the count stays 0 until a number is typed.
                    stepper(bx + 114, y, 52, blastCount == 0 ? "авто" : String.valueOf(blastCount),
                            () -> blastCount = Math.max(0, blastCount - 1),
                            () -> blastCount = Math.min(20, blastCount + 1),
                            v -> blastCount = (int) Math.max(0, Math.min(20, Math.round(v))));
                }
                default -> { }
            }
            y += GEN_H;
        }
    }

    /** Хотя бы одна параллель нужна: если все классы сняты, включаем 7–9. */
    private void fixGrades() {
        // Called after every grade toggle and before rebuild, so the screen never shows all five
        // grades off.
        if (!g5 && !g6 && !g7 && !g8 && !g9) { g9 = true; g8 = true; g7 = true; }
    }

    private void initEvents() {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int bx = x0 + w - 204; // panel ends at x0 + w
        int y = top();
        int from = page * perPage();

        // Each event takes ROW_H of height: the toggle, chance and count on the first line, and
        // delay and optional step 22 px lower.
        for (int i = from; i < Math.min(rows.size(), from + perPage()); i++) {
            Row row = rows.get(i);
            // first line: on/off, chance, question count; second line: delay and step
            button(row.enabled ? "§aВкл" : "§cВыкл", bx, y, 40,
                    () -> { row.enabled = !row.enabled; rebuild(); });
            // Chance is stored in per-mille but shown as a percent. Typed percent is clamped to
            // 0–100 and multiplied by 10, so "2,5" becomes 25‰, while the buttons follow
            // chanceStep tiers (15→16, 20→30).
            stepper(bx + 44, y, 46, num(row.permille / 10.0),
                    () -> row.permille = Math.max(0, row.permille - chanceStep(row.permille, false)),
                    () -> row.permille = Math.min(1000, row.permille + chanceStep(row.permille, true)),
                    v -> row.permille = (int) Math.round(Math.max(0, Math.min(100, v)) * 10));
            // The question count always stays in 1..10, whether changed by button or typed.
            stepper(bx + 136, y, 30, String.valueOf(row.count),
                    () -> row.count = Math.max(1, row.count - 1),
                    () -> row.count = Math.min(10, row.count + 1),
                    v -> row.count = (int) Math.max(1, Math.min(10, Math.round(v))));
            int y2 = y + 22;
            // Delay is stored in ticks and shown in seconds. Typed seconds are clamped to 0–600
            // and multiplied by 20, which matches MAX_DELAY, and the buttons follow delayStep.
            stepper(bx + 44, y2, 46, num(row.delay / 20.0),
                    () -> row.delay = Math.max(0, row.delay - delayStep(row.delay, false)),
                    () -> row.delay = Math.min(MAX_DELAY, row.delay + delayStep(row.delay, true)),
                    v -> row.delay = (int) Math.round(Math.max(0, Math.min(600, v)) * 20));
            // The step stepper appears only for rows that came in with a positive step, and then
            // keeps it within 10..MAX_STEP.
            if (row.hasStep) {
                stepper(bx + 136, y2, 30, String.valueOf(row.step),
                        () -> row.step = Math.max(10, row.step - countStep(row.step, false)),
                        () -> row.step = Math.min(MAX_STEP, row.step + countStep(row.step, true)),
                        v -> row.step = (int) Math.max(10, Math.min(MAX_STEP, Math.round(v))));
            }
            y += ROW_H;
        }
    }

    private void renderEvents(class_332 ctx) {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2; // panel left edge
        int bx = x0 + w - 204;                 // button column

        // Column headings are drawn at a fixed y of 20, above the first row.
        ctx.method_27535(field_22793, class_2561.method_43470("§7Повод"), x0, 20, 0xFFFFFFFF);
        ctx.method_27535(field_22793,
                class_2561.method_43470("§7вкл      шанс, %        вопросов"), bx + 2, 20, 0xFFFFFFFF);

        int y = top();
        int from = page * perPage();
        // Names may use the width up to the button column, minus a 6 px gap.
        int maxW = bx - x0 - 6; // до кнопок (колонка шаговиков начинается с bx)
        for (int i = from; i < Math.min(rows.size(), from + perPage()); i++) {
            Row r = rows.get(i);
            String name = r.name;
            // Two characters are removed per pass until the name fits or is 3 characters long, and
            // the ellipsis is added only when the name was shortened.
            while (field_22793.method_1727(name) > maxW && name.length() > 3) {
                name = name.substring(0, name.length() - 2);
            }
            if (!name.equals(r.name)) name += "…";
            ctx.method_27535(field_22793, class_2561.method_43470((r.enabled ? "§f" : "§8") + name), x0, y + 6, 0xFFFFFFFF);
            // подпись ко второй строке шаговиков
            String sub = "§7↳ через сколько, с" + (r.hasStep ? " §8|§7 каждые N" : "");
            // The container event has its own caption when its delay is zero.
            if (r.key.equals("container") && r.delay == 0)
                sub = "§7↳ 0 с = вопрос до открытия";
            ctx.method_27535(field_22793, class_2561.method_43470(sub), x0 + 6, y + GEN_H + 4, 0xFFFFFFFF);
            // The separator lies 3 px above the next row, inside the current row's ROW_H.
            ctx.method_25294(x0, y + ROW_H - 3, x0 + w, y + ROW_H - 2, 0x40FFFFFF); // faint row separator
            y += ROW_H;
        }
    }

    /** Быстрые кнопки для предметов: один клик вместо ввода id. */
    private static final String[][] QUICK = {
            {"minecraft:elytra", "Элитры"},
            {"minecraft:trident", "Трезубец"},
            {"minecraft:totem_of_undying", "Тотем"},
            {"minecraft:ender_pearl", "Эндер-жемчуг"},
            {"minecraft:firework_rocket", "Фейерверк"},
            {"minecraft:end_crystal", "Кристалл Энда"},
            {"minecraft:tnt", "ТНТ"},
            {"minecraft:shield", "Щит"},
    };

    /** Проверка + подстановка {@code minecraft:}; для неверного id возвращает null. */
    private static String clean(String raw) {
        // Input is trimmed and lowercased, and a missing namespace gets "minecraft:", so " Elytra
        // " becomes "minecraft:elytra". Text with a space or a second colon fails the pattern and
        // yields null.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;
        if (!s.contains(":")) s = "minecraft:" + s;
        return s.matches("[a-z0-9_.\\-]+:[a-z0-9_./\\-]+") ? s : null;
    }

    private void initItems() {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int y = top();

        // быстрые кнопки: по 4 в ряд
        int bw = (w - 6) / 4;
        for (int i = 0; i < QUICK.length; i++) {
            String id = QUICK[i][0];
            boolean on = banned.contains(id);
            int bx = x0 + (i % 4) * (bw + 2);
            int by = y + (i / 4) * 22;
            button((on ? "§c✖ " : "§a✔ ") + QUICK[i][1], bx, by, bw, () -> {
                // remove returns false when the id is absent, so one click adds or removes it.
                // Quick buttons and typed ids share the banned list, which keeps insertion order.
                if (!banned.remove(id)) banned.add(id);
                rebuild();
            });
        }
        y += 48;

        // ручной ввод любого id: поле + «Отключить»
        class_342 f = new class_342(field_22793, x0, y, w - 90, 20, class_2561.method_43470(""));
        // Up to 100 characters; the text is kept in typedItem, so it survives the rebuild caused
        // by any other button.
        f.method_1880(100);
        f.method_1852(typedItem);
        f.method_1863(s -> typedItem = s);
        method_37063(f);
        button("§cОтключить", x0 + w - 86, y, 86, () -> {
            String id = clean(typedItem);
            // Ids that are invalid or already banned are dropped silently, but the field is
            // cleared either way.
            if (id != null && !banned.contains(id)) banned.add(id);
            typedItem = "";
            rebuild();
        });
        y += GEN_H;

        // The list below is paged by perPage, which on this tab already subtracts 72 px for the
        // quick buttons and input row.
        int from = page * perPage(); // список предметов — постранично
        for (int i = from; i < Math.min(banned.size(), from + perPage()); i++) {
            String id = banned.get(i);
            button("§aРазрешить", x0 + w - 86, y, 86, () -> {
                banned.remove(id);
                rebuild();
            });
            y += GEN_H;
        }
    }

    private void renderItems(class_332 ctx) {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        ctx.method_27535(field_22793,
                class_2561.method_43470("§7Быстро (✖ — отключён). Ниже — любой предмет по id, например minecraft:elytra"),
                x0, 20, 0xFFFFFFFF);
        // The start position must match initItems: top, plus 48 for the quick buttons, plus one
        // GEN_H for the input row, so the text lines up with the Allow buttons.
        int y = top() + 48 + GEN_H; // список начинается после кнопок и поля ввода
        if (banned.isEmpty()) {
            ctx.method_27535(field_22793, class_2561.method_43470("§8Отключённых предметов нет."), x0, y + 6, 0xFFFFFFFF);
        }
        int from = page * perPage();
        for (int i = from; i < Math.min(banned.size(), from + perPage()); i++) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("§c✖ §f" + banned.get(i)), x0, y + 6, 0xFFFFFFFF);
            y += GEN_H;
        }
    }

    private static int timeStep(int sec, boolean up) {
        // Step sizes are in seconds. For example, 60 goes up to 90 and back down to 60, and 600
        // goes up to 660.
        if (up ? sec < 60 : sec <= 60) return 10;   // до минуты — по 10 с
        if (up ? sec < 600 : sec <= 600) return 30; // до 10 мин — по 30 с
        return 60;
    }

    private void initLab() {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int bx = x0 + w - 204;
        int y = top();
        int from = page * perPage();
        // Index i maps to rows as follows: 0 is the rush min/max pair, 1..huntFall.length is
        // hunt-fall k = i-1, and the rest are labChances[i-1-huntFall.length]. With three
        // hunt-fall entries, i = 5 is labChances[1].
        for (int i = from; i < Math.min(itemCount(), from + perPage()); i++) {
            if (i == 0) {
                // Both bounds stay within 10..3600 s and may cross while being edited; save sends
                // the smaller value as the minimum and the larger as the maximum.
                stepper(bx, y, 34, String.valueOf(labRushMin),
                        () -> labRushMin = Math.max(10, labRushMin - timeStep(labRushMin, false)),
                        () -> labRushMin = Math.min(3600, labRushMin + timeStep(labRushMin, true)),
                        v -> labRushMin = (int) Math.max(10, Math.min(3600, Math.round(v))));
                stepper(bx + 120, y, 34, String.valueOf(labRushMax),
                        () -> labRushMax = Math.max(10, labRushMax - timeStep(labRushMax, false)),
                        () -> labRushMax = Math.min(3600, labRushMax + timeStep(labRushMax, true)),
                        v -> labRushMax = (int) Math.max(10, Math.min(3600, Math.round(v))));
            } else if (i <= huntFall.length) {
                int k = i - 1;
                // The toggle only flips huntFallOn; the percentage is kept, so turning an entry
                // back on restores it.
                button(huntFallOn[k] ? "§aВкл" : "§cВыкл", bx + 76, y, 40,
                        () -> { huntFallOn[k] = !huntFallOn[k]; rebuild(); });
                stepper(bx + 120, y, 34, String.valueOf(huntFall[k]),
                        () -> huntFall[k] = Math.max(0, huntFall[k] - 1),
                        () -> huntFall[k] = Math.min(100, huntFall[k] + 1),
                        v -> huntFall[k] = (int) Math.max(0, Math.min(100, Math.round(v))));
            } else {
                int k = i - 1 - huntFall.length;
                stepper(bx + 120, y, 34, String.valueOf(labChances[k]),
                        () -> labChances[k] = Math.max(0, labChances[k] - 1),
                        () -> labChances[k] = Math.min(100, labChances[k] + 1),
                        v -> labChances[k] = (int) Math.max(0, Math.min(100, Math.round(v))));
            }
            y += GEN_H;
        }
    }

    private void renderLab(class_332 ctx) {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int bx = x0 + w - 204;
        // The sum covers all labyrinth chances, not just this page, because every share is taken
        // against the full total.
        int sum = 0;
        for (int c : labChances) sum += c;
        ctx.method_27535(field_22793, class_2561.method_43470(
                "§7Лабиринт. Сумма шансов «раз в минуту»: " + sum
                        + (sum == 0 ? " §c— ничего не будет" : "")), x0, 20, 0xFFFFFFFF);
        int y = top();
        int from = page * perPage();
        // maxW is set again for each kind of row, because each kind's first control starts at a
        // different x.
        int maxW = bx + 116 - x0 - 6;
        for (int i = from; i < Math.min(itemCount(), from + perPage()); i++) {
            String label;
            if (i == 0) {
                label = "Финальный скример через, с (мин | макс)";
                maxW = bx - x0 - 6; // два шаговика начинаются с bx
            } else if (i <= huntFall.length) {
                label = "§dОхота → лабиринт, %: §f" + GlobalState.HUNT_FALL_NAMES[i - 1];
                maxW = bx + 72 - x0 - 6; // кнопка вкл/выкл стоит у bx + 76
            } else {
                int k = i - 1 - huntFall.length;
                int c = labChances[k];
                // Share is c/sum rounded to 0.1 %; e.g. c = 3 and sum = 8 give round(375.0) / 10 =
                // 37.5, shown as "37.5%". With sum 0 a dash is shown instead of dividing.
                String share = sum > 0 ? num(Math.round(c * 1000.0 / sum) / 10.0) + "%" : "—";
                label = "Раз в минуту: " + GlobalState.LAB_EVENT_NAMES[k] + " §8(" + share + ")";
                maxW = bx + 116 - x0 - 6;
            }
            // обрезаем подпись, чтобы не залезала на кнопки
            while (field_22793.method_1727(label) > maxW && label.length() > 3) {
                label = label.substring(0, label.length() - 2);
            }
            ctx.method_27535(field_22793, class_2561.method_43470("§f" + label), x0, y + 6, 0xFFFFFFFF);
            y += GEN_H;
        }
    }

    private void rebuild() {
        // Re-runs screen initialisation, so buttons are rebuilt with fresh labels and fields are
        // refilled from the current values.
        method_41843();
    }

    private void save() {
        // Rows keep their original order and keys; name and hasStep are not changed by this
        // screen.
        List<Payloads.EventRow> out = new ArrayList<>();
        for (Row r : rows) {
            out.add(new Payloads.EventRow(r.key, r.name, r.enabled, r.permille, r.count, r.delay, r.step));
        }
        List<Integer> ch = new ArrayList<>();
        for (int c : labChances) ch.add(c);
        List<Integer> hf = new ArrayList<>();
        int hfOff = 0;
        for (int i = 0; i < huntFall.length; i++) {
            hf.add(huntFall[i]);
            // Bit i is set for each disabled entry, the reverse of the constructor's decoding;
            // e.g. only entry 1 off gives hfOff = 2.
            if (!huntFallOn[i]) hfOff |= 1 << i;
        }
        // Rush min/max are ordered here because the steppers let them cross, and banned is copied
        // into a new list for the payload.
        var g = new Payloads.General(difficulty, g7, g8, g9, graceTicks, pause, labHintCd, labHintMax, laserPct, hints, showCorrect,
                false, new ArrayList<>(banned), afkToLevel2, chorusVoid, laserFirstPct, laserRed, laserPurple, anarchist, laserBlueMode, g5, g6, Math.min(labRushMin, labRushMax), Math.max(labRushMin, labRushMax), ch, hf, hfOff, blastMode, blastCount);
        // When the channel can't send, nothing goes out, yet the screen still closes and the edits
        // are lost.
        if (ClientPlayNetworking.canSend(Payloads.SaveEvents.ID)) {
            ClientPlayNetworking.send(new Payloads.SaveEvents(out, g));
        }
        method_25419();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The parent is drawn first, so the title, tab text and footer go on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFD700);
        if (tab == 0) renderGeneral(ctx);
        else if (tab == 1) renderEvents(ctx);
        else if (tab == 2) renderItems(ctx);
        else renderLab(ctx);
        // The footer shows the 1-based page against pages() plus a hint for the current tab, drawn
        // 24 px above the bottom edge.
        ctx.method_27534(field_22793,
                class_2561.method_43470("§7стр. " + (page + 1) + "/" + pages()
                        + (tab == 1 ? "   §8шанс бросается при каждом поводе"
                        : tab == 2 ? "   §8отключённое нельзя использовать, ставить, надевать"
                        : tab == 3 ? "   §8шансы — это веса: доля = шанс / сумма"
                        : "   §8числа можно вписать вручную")),
                this.field_22789 / 2, this.field_22790 - 24, 0xFFFFFFFF);
    }

    /**
     * Index-aligned with the cases in initGeneral; its 13 entries must stay in step with
     * GENERAL_ROWS.
     */
    private static final String[] GEN_LABELS = {
            "Сложность вопросов",
            "Классы (5 и 6 — по умолч. выкл.)",
            "Защита после ответа, с (0–3)",
            "Пауза мира, пока открыт вопрос",
            "Подсказки (золотая бумага)",
            "После ошибки",
            "Лабиринт: подсказка — перезарядка, с | раз",
            "Лазер: фраза — первый раз | потом, %",
            "Лабиринт: АФК 1–2 мин → скример и коридор",
            "Лабиринт: 4-й+ хорус — 30% упасть в пустоту",
            "Лазеры (голубой авто — сложный и кошмар)",
            "Булыжник везде (мосты и столбы)",
            "Подрыв сундуков | сколько (0 - по сложн.)",
    };

    private void renderGeneral(class_332 ctx) {
        int w = panelW();
        int x0 = this.field_22789 / 2 - w / 2;
        int bx = x0 + w - 204;
        // The banner is drawn at y 30, which is why top() starts tab 0 at 54 instead of 32 during
        // first setup.
        if (firstSetup) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("§6Первый запуск: §fвыбери классы и сложность, затем «Сохранить»."),
                    this.field_22789 / 2, 30, 0xFFFFFFFF);
        }
        int y = top();
        int from = page * perPage();
        // Same limit as the event names: labels end 6 px before the button column at bx.
        int maxW = bx - x0 - 6;
        for (int i = from; i < Math.min(GENERAL_ROWS, from + perPage()); i++) {
            String label = GEN_LABELS[i];
            while (field_22793.method_1727(label) > maxW && label.length() > 3) {
                label = label.substring(0, label.length() - 2); // label можно ужать — кнопки важнее
            }
            ctx.method_27535(field_22793, class_2561.method_43470("§f" + label), x0, y + 6, 0xFFFFFFFF);
            // под строкой сложности — чем меняется игра, а не просто слово
            if (i == 0) {
                String info = "§8" + diffInfo(difficulty);
                // The difficulty description is drawn under the label only when it fits; unlike
                // labels it is never shortened.
                if (field_22793.method_1727(info) < maxW)
                    ctx.method_27535(field_22793, class_2561.method_43470(info), x0, y + 16, 0xFFFFFFFF);
            }
            y += GEN_H;
        }
    }

    @Override
    public boolean method_25421() {
        // Returns false for every call, whatever the pause setting edited on the general tab.
        return false;
    }
}
