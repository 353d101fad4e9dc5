/*
 * Builds the whole `/quiz` command tree for a Brigadier dispatcher and holds the handlers that run
 * when its branches execute. `register` wires each subcommand to either an inline lambda or one of
 * the private helpers, and gates branches with the `OP` and `ADMIN` predicates through `requires`.
 * Nearly every setter writes a field of the shared `GlobalState`, calls `GlobalState.save` with
 * the source's `method_9211()` so the change is stored, and then sends a `§7[quiz]` confirmation
 * to the source. Player-bound actions go through `run`, which resolves the calling player first
 * and then hands it to a `QuizManager`, `HuntManager`, `Labyrinth` or `Runner` method.
 */
package com.lansaza.quiz;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_3222;

public final class QuizCommands {
    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private QuizCommands() {}

    /**
     * `OP` passes only when `method_9259(2)` is true, while `ADMIN` accepts the same check or a
     * non-null `method_44023()` that `method_19466` accepts. So every source that passes `OP` also
     * passes `ADMIN`, and `ADMIN` can admit more. Debug, mode, labedit and runner branches use the
     * stricter `OP`.
     */
    private static final Predicate<net.minecraft.class_2168> OP = s -> s.method_9259(2);
    /** OP или хост одиночной игры. */
    private static final Predicate<net.minecraft.class_2168> ADMIN = s ->
            s.method_9259(2)
            || (s.method_44023() != null && s.method_9211().method_19466(s.method_44023().method_7334()));

    /**
     * Brigadier hides a node guarded by `requires`, together with all of its children, from any
     * source that fails the predicate. That is why several branches split viewing from changing:
     * `days` and `reminder on|off` are open to everyone, while `days <n>` and `reminder all` carry
     * `OP` on the child node only. `grades`, `help` and `bans` have no requirement at all.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> d) {
        // The whole tree is one chained expression under a single `quiz` root, so the order of the
        // `.then` calls sets the order of sibling nodes but not who can run them.
        d.register(net.minecraft.class_2170.method_9247("quiz")
            .then(net.minecraft.class_2170.method_9247("grades")
                .executes(c -> run(c, p -> QuizManager.sendGrades(p, true), null)))
            .then(net.minecraft.class_2170.method_9247("mode").requires(OP)
                .then(net.minecraft.class_2170.method_9247("solo").executes(c -> mode(c, GlobalState.SOLO)))
                .then(net.minecraft.class_2170.method_9247("team").executes(c -> mode(c, GlobalState.TEAM)))
                .then(net.minecraft.class_2170.method_9247("ffa").executes(c -> mode(c, GlobalState.FFA))))
            // /quiz days — узнать; /quiz days <n> — менять (только OP)
            .then(net.minecraft.class_2170.method_9247("days")
                .executes(c -> {
                    // Bare `/quiz days` only reads `GlobalState.cycleDays` and changes nothing.
                    // `QuizManager.daysWord` picks the noun form that matches the number shown.
                    c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                            "§7[quiz] Проверка каждые §e" + GlobalState.cycleDays + " "
                            + QuizManager.daysWord(GlobalState.cycleDays)), false);
                    // A return of 1 marks success, and 0 is used elsewhere for rejected input.
                    return 1;
                })
                .then(net.minecraft.class_2170.method_9244("n", IntegerArgumentType.integer(1, 60))
                    .requires(OP)
                    .executes(c -> days(c, IntegerArgumentType.getInteger(c, "n")))))
            // Напоминания о проверке: личное выкл/вкл + глобальный мастер (только OP)
            .then(net.minecraft.class_2170.method_9247("reminder")
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> reminder(c, true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> reminder(c, false)))
                .then(net.minecraft.class_2170.method_9247("all").requires(OP)
                    .then(net.minecraft.class_2170.method_9247("on")
                        .executes(c -> reminderAll(c, true)))
                    .then(net.minecraft.class_2170.method_9247("off")
                        .executes(c -> reminderAll(c, false)))))
            .then(net.minecraft.class_2170.method_9247("settings").requires(ADMIN)
                .executes(c -> run(c, QuizManager::sendEventConfig, null)))
            .then(net.minecraft.class_2170.method_9247("help")
                .executes(QuizCommands::help))
            // Сложность: показать или сменить (только админам)
            .then(net.minecraft.class_2170.method_9247("difficulty").requires(ADMIN)
                .executes(c -> {
                    // This read-only view sits under the `ADMIN` guard on `difficulty`, so
                    // non-admins cannot see the current level either.
                    c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                            "§7[quiz] Сложность: §e" + GlobalState.difficultyName(GlobalState.difficulty)), false);
                    // Returns 1 without saving, because nothing was changed.
                    return 1;
                })
                .then(net.minecraft.class_2170.method_9247("easy").executes(c -> difficulty(c, GlobalState.EASY)))
                .then(net.minecraft.class_2170.method_9247("medium").executes(c -> difficulty(c, GlobalState.MEDIUM)))
                .then(net.minecraft.class_2170.method_9247("hard").executes(c -> difficulty(c, GlobalState.HARD)))
                .then(net.minecraft.class_2170.method_9247("nightmare").executes(c -> difficulty(c, GlobalState.NIGHTMARE))))
            // Классы для пулов вопросов (только админам)
            .then(net.minecraft.class_2170.method_9247("class").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("grade", IntegerArgumentType.integer(5, 9))
                    .then(net.minecraft.class_2170.method_9247("on")
                        .executes(c -> grade(c, IntegerArgumentType.getInteger(c, "grade"), true)))
                    .then(net.minecraft.class_2170.method_9247("off")
                        .executes(c -> grade(c, IntegerArgumentType.getInteger(c, "grade"), false)))))
            // Защита после ответа: 0..3 с (только админам)
            .then(net.minecraft.class_2170.method_9247("grace").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("sec", IntegerArgumentType.integer(0, 3))
                    .executes(c -> {
                        // The argument type already limits `sec` to 0..3, so no further range
                        // check is needed here.
                        int sec = IntegerArgumentType.getInteger(c, "sec");
                        // Seconds are stored as ticks at 20 per second. For example, `/quiz grace
                        // 3` stores 60 and `/quiz grace 0` stores 0, which the message reports as
                        // off.
                        GlobalState.graceTicks = sec * 20;
                        // The save runs after the field is assigned, so the stored state already
                        // holds the new value.
                        GlobalState.save(c.getSource().method_9211());
                        // The reply reuses the local `sec`, not the stored ticks, so the player
                        // sees the value they typed.
                        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                "§7[quiz] Защита после ответа: §e"
                                + (sec == 0 ? "выкл." : sec + " с")), true);
                        return 1;
                    })))
            // Пауза мира во время вопроса (только админам)
            .then(net.minecraft.class_2170.method_9247("pause").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> pause(c, true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> pause(c, false))))
            // Подсказка в лабиринте: перезарядка и число использований (только админам)
            .then(net.minecraft.class_2170.method_9247("labhint").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("cooldown", IntegerArgumentType.integer(0, 600))
                    .then(net.minecraft.class_2170.method_9244("uses", IntegerArgumentType.integer(0, 20))
                        .executes(c -> {
                            // Both values arrive already limited by their argument types: cooldown
                            // 0..600 and uses 0..20.
                            int cd = IntegerArgumentType.getInteger(c, "cooldown");
                            int uses = IntegerArgumentType.getInteger(c, "uses");
                            // The two fields are assigned together before a single save, so the
                            // stored state never holds only half of the pair.
                            GlobalState.labHintCooldown = cd;
                            GlobalState.labHintMax = uses;
                            GlobalState.save(c.getSource().method_9211());
                            // The confirmation reports the cooldown in seconds and the use limit
                            // per hit, as the stored values are read elsewhere.
                            c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                    "§7[quiz] Подсказка в лабиринте: перезарядка §e" + cd
                                    + " с§7, до §e" + uses + "§7 раз за попадание"), true);
                            return 1;
                        }))))
            // Шансы фразы при лазере: первый раз и потом (только админам)
            .then(net.minecraft.class_2170.method_9247("laserphrase").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("first", IntegerArgumentType.integer(0, 100))
                    .then(net.minecraft.class_2170.method_9244("next", IntegerArgumentType.integer(0, 100))
                        .executes(c -> {
                            // `first` and `next` are each limited to 0..100 by the parser, and
                            // they stay independent: nothing requires `next` to be less than or
                            // equal to `first`.
                            int first = IntegerArgumentType.getInteger(c, "first");
                            int next = IntegerArgumentType.getInteger(c, "next");
                            // The first percentage goes to `laserFirstPct` and the second to
                            // `laserPhrasePct`, in the order the arguments are typed.
                            GlobalState.laserFirstPct = first;
                            GlobalState.laserPhrasePct = next;
                            GlobalState.save(c.getSource().method_9211());
                            c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                    "§7[quiz] Фраза при лазере: первый раз §e" + first
                                    + "%§7, потом §e" + next + "%"), true);
                            return 1;
                        }))))
            // Лазеры Сталина (только админам): красный / фиолетовый / голубой (авто|вкл|выкл)
            .then(net.minecraft.class_2170.method_9247("laser").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("red")
                    .then(net.minecraft.class_2170.method_9247("on")
                        .executes(c -> toggle(c, "red", true)))
                    .then(net.minecraft.class_2170.method_9247("off")
                        .executes(c -> toggle(c, "red", false))))
                .then(net.minecraft.class_2170.method_9247("purple")
                    .then(net.minecraft.class_2170.method_9247("on")
                        .executes(c -> toggle(c, "purple", true)))
                    .then(net.minecraft.class_2170.method_9247("off")
                        .executes(c -> toggle(c, "purple", false))))
                .then(net.minecraft.class_2170.method_9247("blue")
                    .then(net.minecraft.class_2170.method_9247("auto")
                        .executes(c -> blue(c, 0)))
                    .then(net.minecraft.class_2170.method_9247("on")
                        .executes(c -> blue(c, 1)))
                    .then(net.minecraft.class_2170.method_9247("off")
                        .executes(c -> blue(c, 2)))))
            // Подрыв сундуков: режим и количество (только админам)
            .then(net.minecraft.class_2170.method_9247("chests").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("auto")
                    .executes(c -> chests(c, GlobalState.BLAST_AUTO, -1)))
                .then(net.minecraft.class_2170.method_9247("destroy")
                    .executes(c -> chests(c, GlobalState.BLAST_DESTROY, -1)))
                .then(net.minecraft.class_2170.method_9247("keep")
                    .executes(c -> chests(c, GlobalState.BLAST_KEEP, -1)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> chests(c, GlobalState.BLAST_OFF, -1)))
                .then(net.minecraft.class_2170.method_9247("count")
                    .then(net.minecraft.class_2170.method_9244("n", IntegerArgumentType.integer(0, 20))
                        .executes(c -> chests(c, -1, IntegerArgumentType.getInteger(c, "n"))))))
            .then(net.minecraft.class_2170.method_9247("anarchist").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> toggle(c, "anarchist", true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> toggle(c, "anarchist", false))))
            .then(net.minecraft.class_2170.method_9247("afklevel2").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> toggle(c, "afk", true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> toggle(c, "afk", false))))
            .then(net.minecraft.class_2170.method_9247("chorusvoid").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> toggle(c, "chorus", true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> toggle(c, "chorus", false))))
            // Запрет предметов — только админам
            .then(net.minecraft.class_2170.method_9247("ban").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("item", net.minecraft.class_2232.method_9441())
                .suggests((ctx, b) -> net.minecraft.class_2172.method_9270(
                        net.minecraft.class_7923.field_41178.method_10235(), b))
                .executes(c -> ban(c, true))))
            .then(net.minecraft.class_2170.method_9247("unban").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("item", net.minecraft.class_2232.method_9441())
                .suggests((ctx, b) -> net.minecraft.class_2172.method_9265(
                        GlobalState.bannedItems, b))
                .executes(c -> ban(c, false))))
            .then(net.minecraft.class_2170.method_9247("bans")
                .executes(c -> {
                    // An empty collection prints the word for "none" rather than an empty string.
                    // Otherwise the ids are joined with commas in the collection's own iteration
                    // order.
                    String list = GlobalState.bannedItems.isEmpty() ? "нет"
                            : String.join(", ", GlobalState.bannedItems);
                    // This branch has no `requires`, so any player can list the banned items even
                    // though only admins can change them.
                    c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                            "§7[quiz] Отключённые предметы: §e" + list), false);
                    return 1;
                }))
            // Финальный скример лабиринта: диапазон секунд (только админам)
            .then(net.minecraft.class_2170.method_9247("labtime").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("min", IntegerArgumentType.integer(10, 3600))
                    .then(net.minecraft.class_2170.method_9244("max", IntegerArgumentType.integer(10, 3600))
                        .executes(c -> {
                            // `min` and `max` are each parsed within 10..3600, but nothing in the
                            // parser ties the two together.
                            int mn = IntegerArgumentType.getInteger(c, "min");
                            // `Math.max` repairs a reversed range by raising `max` to `min`. For
                            // example, `/quiz labtime 300 120` stores 300 for both bounds, so the
                            // reply shows "300–300".
                            int mx = Math.max(mn, IntegerArgumentType.getInteger(c, "max"));
                            // Both bounds are written before the single save, so the stored pair
                            // always satisfies min less than or equal to max.
                            GlobalState.labRushMin = mn;
                            GlobalState.labRushMax = mx;
                            GlobalState.save(c.getSource().method_9211());
                            c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                    "§7[quiz] Финальный скример в лабиринте: через §e"
                                    + mn + "–" + mx + " с"), true);
                            return 1;
                        }))))
            // Шанс каждого события в лабиринте (только админам)
            .then(net.minecraft.class_2170.method_9247("labchance").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("event", StringArgumentType.word())
                .suggests((ctx, b) -> net.minecraft.class_2172.method_9265(
                        java.util.Arrays.asList(GlobalState.LAB_EVENT_KEYS), b))
                .then(net.minecraft.class_2170.method_9244("pct", IntegerArgumentType.integer(0, 100))
                .executes(c -> {
                    // Suggestions list `LAB_EVENT_KEYS`, but a `word` argument accepts any token,
                    // so the key still has to be looked up here.
                    String ev = StringArgumentType.getString(c, "event");
                    // The key's position in `LAB_EVENT_KEYS` is the shared index into `labChances`
                    // and `LAB_EVENT_NAMES`, so those arrays must stay in the same order and have
                    // the same length.
                    int idx = java.util.Arrays.asList(GlobalState.LAB_EVENT_KEYS).indexOf(ev);
                    // An unknown key reports the valid keys and returns 0 before anything is
                    // written or saved.
                    if (idx < 0) {
                        c.getSource().method_9213(net.minecraft.class_2561.method_43470(
                                "Нет такого события. Есть: "
                                + String.join(", ", GlobalState.LAB_EVENT_KEYS)));
                        return 0;
                    }
                    int pct = IntegerArgumentType.getInteger(c, "pct");
                    // Each value is a weight in 0..100, not a true probability, and the weights
                    // are not required to add up to 100.
                    GlobalState.labChances[idx] = pct;
                    GlobalState.save(c.getSource().method_9211());
                    // The sum is taken after the new value is stored, so it already includes
                    // `pct`.
                    int sum = java.util.Arrays.stream(GlobalState.labChances).sum();
                    // The real share is the event's weight divided by the sum of all weights. For
                    // example, weights 20, 30 and 30 give a sum of 80, so the event set to 20 gets
                    // 20·100/80 = 25.0%. If every weight is 0, the sum is 0 and a dash is shown
                    // instead of dividing by zero. `Locale.ROOT` keeps the decimal point fixed
                    // whatever the default locale is.
                    String share = sum > 0
                            ? String.format(java.util.Locale.ROOT, "%.1f", pct * 100.0 / sum) + "%"
                            : "—";
                    c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                            "§7[quiz] Лабиринт, раз в минуту: "
                            + GlobalState.LAB_EVENT_NAMES[idx] + " — §e" + pct
                            + " §7(сумма шансов " + sum + ", реально выпадет в " + share + " случаев)"), true);
                    // Returns 1 even when the new weight is 0, because storing 0 is a valid way to
                    // disable that event.
                    return 1;
                }))))
            // Охота → лабиринт: вкл/выкл и шанс по видам (только админам)
            .then(net.minecraft.class_2170.method_9247("huntfall").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9244("kind", StringArgumentType.word())
                .suggests((ctx, b) -> net.minecraft.class_2172.method_9265(
                        java.util.Arrays.asList(GlobalState.HUNT_FALL_KEYS), b))
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> huntFall(c, 1, -1)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> huntFall(c, 0, -1)))
                .then(net.minecraft.class_2170.method_9244("pct", IntegerArgumentType.integer(0, 100))
                    .executes(c -> huntFall(c, -1,
                            IntegerArgumentType.getInteger(c, "pct"))))))
            // Правка построек лабиринта — только OP
            .then(net.minecraft.class_2170.method_9247("labedit").requires(OP)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> labEdit(c, true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> labEdit(c, false))))
            // Админ: показ правильного ответа после ошибки
            .then(net.minecraft.class_2170.method_9247("answers").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> answers(c, true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> answers(c, false))))
            // Подсказки (только админам)
            .then(net.minecraft.class_2170.method_9247("hints").requires(ADMIN)
                .then(net.minecraft.class_2170.method_9247("on")
                    .executes(c -> hints(c, true)))
                .then(net.minecraft.class_2170.method_9247("off")
                    .executes(c -> hints(c, false))))
            // Отладка (только OP)
            .then(net.minecraft.class_2170.method_9247("ask").requires(OP)
                .executes(c -> run(c, QuizManager::debugAsk, "Вопрос задан.")))
            .then(net.minecraft.class_2170.method_9247("check").requires(OP)
                .executes(c -> run(c, QuizManager::debugCheck, "Проверка будет в следующем тике.")))
            .then(net.minecraft.class_2170.method_9247("stalin").requires(OP)
                .executes(c -> run(c, HuntManager::debugStalin,
                        "Предупреждение... Он придёт через 40–120 секунд.")))
            .then(net.minecraft.class_2170.method_9247("hunt").requires(OP)
                .executes(c -> run(c, HuntManager::debugHunt, "Охота началась.")))
            // Отладка: Сталин упадёт перед игроком в лабиринте
            .then(net.minecraft.class_2170.method_9247("fall").requires(OP)
                .executes(c -> {
                    // If the source has no player, `method_9207` can throw, and the command fails
                    // before `debugFall` is reached.
                    class_3222 p = c.getSource().method_9207();
                    // `Labyrinth.debugFall` reports through its boolean result whether it could
                    // act. Only when it returns true is the hint sent and 1 returned.
                    if (Labyrinth.debugFall(p)) {
                        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                "§7[quiz] Посмотри вдоль прохода — Сталин упадёт перед тобой."), false);
                        return 1;
                    }
                    // On false, the reply tells the player to run `/quiz labyrinth` first, and 0
                    // is returned.
                    c.getSource().method_9213(net.minecraft.class_2561.method_43470(
                            "Ты не в лабиринте. Сначала /quiz labyrinth."));
                    return 0;
                }))
            .then(net.minecraft.class_2170.method_9247("labyrinth").requires(OP)
                .executes(c -> run(c, p -> {
                    // The pending flag is set on the player's quiz state before `Labyrinth.enter`
                    // is called, so it is already true while that call runs.
                    QuizManager.get(p).labyrinthPending = true;
                    // Goes through `run`, so the "Лабиринт." confirmation is sent after `enter`
                    // returns.
                    Labyrinth.enter(p);
                }, "Лабиринт.")))
            // Золотой коридор (только OP)
            .then(net.minecraft.class_2170.method_9247("runner").requires(OP)
                // Частота перестройки коридора: раз в N попаданий (только OP)
                .then(net.minecraft.class_2170.method_9247("regen")
                    .executes(c -> {
                        // `runner regen` without a number only reads `runnerRegenEvery`. Because
                        // it sits under the `OP` `runner` node, only OP sources can read it.
                        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                "§7[quiz] Коридор перестраивается раз в §e" + GlobalState.runnerRegenEvery
                                + "§7 попаданий"), false);
                        return 1;
                    })
                    .then(net.minecraft.class_2170.method_9244("n", IntegerArgumentType.integer(1, 10000))
                        .executes(c -> {
                            // `n` ranges over 1..10000, so the stored interval is never zero.
                            int n = IntegerArgumentType.getInteger(c, "n");
                            // The value is saved straight away, and the reply uses the local `n`
                            // rather than reading the field again.
                            GlobalState.runnerRegenEvery = n;
                            GlobalState.save(c.getSource().method_9211());
                            c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                                    "§7[quiz] Теперь коридор перестраивается раз в §e" + n + "§7 попаданий"), true);
                            return 1;
                        })))
                .executes(c -> run(c, p -> {
                    // The target dimension is looked up by `Labyrinth.LAB` on the player's server.
                    net.minecraft.class_3218 lab = p.method_5682().method_3847(Labyrinth.LAB);
                    // If that lookup returns null, the lambda returns before ending any labyrinth
                    // session or starting the runner. `run` still sends the confirmation message
                    // afterwards.
                    if (lab == null) return;
                    // The labyrinth session is ended first, with `false` as its second argument,
                    // then the pending flag is set, and only then does `Runner.start` get the
                    // looked-up world. That order keeps the two activities from overlapping for
                    // this player.
                    Labyrinth.end(p, false);
                    QuizManager.get(p).labyrinthPending = true;
                    Runner.start(p, lab);
                }, "Золотой коридор.")))
            // Сброс состояния квиза
            .then(net.minecraft.class_2170.method_9247("reset").requires(OP)
                .executes(c -> run(c, HuntManager::debugReset, "Состояние квиза сброшено.")))
        );
    }

    /**
     * Shared adapter for player-bound subcommands. It resolves the player from the source, passes
     * it to `action`, and sends `msg` with the `§7[quiz]` prefix only when `msg` is non-null.
     * `grades` and `settings` pass null because their actions send their own output.
     */
    private static int run(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                           Consumer<net.minecraft.class_3222> action, String msg)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // The player is obtained before the action runs. If a CommandSyntaxException arises here,
        // it propagates to Brigadier, and neither the action nor the message is executed.
        net.minecraft.class_3222 p = c.getSource().method_9207();
        action.accept(p);
        if (msg != null) {
            c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("§7[quiz] " + msg), false);
        }
        // Always returns 1 once the action has returned normally. The action itself has no way to
        // signal failure through this result.
        return 1;
    }

    /**
     * `n` arrives in 1..60 from the argument type. The new cycle length is saved first and then
     * pushed to clients.
     */
    private static int days(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, int n) {
        GlobalState.cycleDays = n;
        GlobalState.save(c.getSource().method_9211());
        // `QuizManager.sendStats` is called for each class_3222 in the list from the server, so
        // every player's shown stats reflect the new cycle at once rather than on their next
        // update.
        for (net.minecraft.class_3222 p : c.getSource().method_9211().method_3760().method_14571()) {
            QuizManager.sendStats(p);   // обновить статистику у всех игроков
        }
        // `daysWord(n)` gives the noun form that agrees with the number.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Теперь проверка каждые §e" + n + " " + QuizManager.daysWord(n)), true);
        return 1;
    }

    /**
     * This is a per-player setting: it changes only the calling player's `PlayerQuiz`, and any
     * player may use it.
     */
    private static int reminder(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, boolean on)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.class_3222 p = c.getSource().method_9207();
        PlayerQuiz q = QuizManager.get(p);
        // The flag is stored inverted as `reminderOff`, so `on` becomes false here.
        q.reminderOff = !on;
        // The per-player state is stored through `QuizStorage`, keyed by the player's
        // `method_5667()`, not through `GlobalState.save`.
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
        // When a player turns reminders on while `GlobalState.remindersOn` is false, the reply
        // adds a note that an admin has disabled them for everyone. The personal flag alone does
        // not override the global switch.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(on
                ? "§7[quiz] Напоминания о проверке включены"
                        + (GlobalState.remindersOn ? "." : " (но админ выключил их для всех).")
                : "§7[quiz] Напоминания о проверке выключены."), false);
        return 1;
    }

    /**
     * Global master switch, guarded by `OP` on the `reminder all` node. It is kept separate from
     * each player's own `reminderOff`.
     */
    private static int reminderAll(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, boolean on) {
        GlobalState.remindersOn = on;
        GlobalState.save(c.getSource().method_9211());
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Напоминания о проверке для всех: " + (on ? "§aвкл" : "§cвыкл")), true);
        return 1;
    }

    /**
     * Sets the global `hintsEnabled` flag and saves it. No per-player state is touched.
     */
    private static int hints(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, boolean on) {
        GlobalState.hintsEnabled = on;
        GlobalState.save(c.getSource().method_9211());
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Подсказки: " + (on ? "§aвкл" : "§cвыкл")), true);
        return 1;
    }

    /**
     * /quiz help — список команд с описаниями; админские команды видны
     * только OP / хосту одиночной игры.
     */
    private static int help(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c) {
        // Language and admin status are both derived from `method_44023()`. When it is null, the
        // help text falls back to Russian.
        net.minecraft.class_2168 src = c.getSource();
        boolean en = src.method_44023() != null && QuizManager.english(src.method_44023());
        // Repeats the `ADMIN` predicate's logic inline, because `help` itself is open to everyone
        // and has to decide per entry what to show.
        boolean admin = src.method_9259(2)
                || (src.method_44023() != null
                && src.method_9211().method_19466(src.method_44023().method_7334()));
        src.method_9226(() -> net.minecraft.class_2561.method_43470(
                en ? "§6§l— School Quiz: commands —" : "§6§l— Школьный Квиз: команды —"), false);
        // Walks `CommandHelp.ALL` in its stored order and skips admin-only entries for non-admins.
        // Admin entries are coloured red (`§c`) and the rest green (`§a`).
        for (CommandHelp.Entry e : CommandHelp.ALL) {
            if (e.admin() && !admin) continue;
            String line = (e.admin() ? "§c" : "§a") + e.usage()
                    + " §7— " + (en ? e.en() : e.ru());
            // `line` is a fresh local on each pass, so each lambda captures its own text.
            src.method_9226(() -> net.minecraft.class_2561.method_43470(line), false);
        }
        // The key-binding hint is always sent after the list, in the same language as the rest.
        src.method_9226(() -> net.minecraft.class_2561.method_43470(en
                ? "§7Keys: §fK§7 stats, §fG§7 grades, §fJ§7 settings."
                : "§7Клавиши: §fK§7 — статистика, §fG§7 — оценки, §fJ§7 — настройки."), false);
        // The legend explaining red entries is sent only to admins, since only they ever see red
        // lines.
        if (admin) {
            src.method_9226(() -> net.minecraft.class_2561.method_43470(en
                    ? "§cRed§7 — admin only." : "§cКрасные§7 — только для админа."), false);
        }
        return 1;
    }

    /**
     * Both `mode` and `count` use -1 to mean "leave unchanged". The mode literals pass -1 as the
     * count, and `count <n>` passes -1 as the mode, so one branch never overwrites the other's
     * setting.
     */
    private static int chests(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                              int mode, int count) {
        if (mode >= 0) GlobalState.chestBlastMode = mode;
        if (count >= 0) GlobalState.chestBlastCount = count;
        // The save runs even though only one of the two fields may have changed.
        GlobalState.save(c.getSource().method_9211());
        // The reply is built from `blastKind()` and `blastCount()`, the effective values, not from
        // the raw fields, so in auto mode it shows what the current setting resolves to.
        int k = GlobalState.blastKind();
        int n = GlobalState.blastCount();
        // The effective kind picks the wording: off, kept contents (green), or destroyed contents
        // (red) for any other kind.
        String what = k == GlobalState.BLAST_OFF ? "§7выключен"
                : k == GlobalState.BLAST_KEEP ? "§a" + n + " шт., вещи целы"
                : "§c" + n + " шт., вещи уничтожаются";
        // The "by difficulty" suffix is added only when the stored mode itself is `BLAST_AUTO`,
        // whatever kind it resolves to.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Подрыв сундуков" + (GlobalState.chestBlastMode == GlobalState.BLAST_AUTO ? " (по сложности)" : "")
                        + ": " + what), true);
        return 1;
    }

    /** /quiz huntfall <kind> on|off|<pct>. */
    private static int huntFall(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                                int on, int pct) {
        // The `kind` word is not limited by its suggestions, so it is looked up in
        // `HUNT_FALL_KEYS`, whose index also selects `huntFallOn`, `huntFallPct` and
        // `HUNT_FALL_NAMES`.
        String kind = com.mojang.brigadier.arguments.StringArgumentType.getString(c, "kind");
        int idx = java.util.Arrays.asList(GlobalState.HUNT_FALL_KEYS).indexOf(kind);
        // An unknown kind lists the valid keys and returns 0 without changing or saving anything.
        if (idx < 0) {
            c.getSource().method_9213(net.minecraft.class_2561.method_43470(
                    "Нет такого: " + kind + ". Есть: " + String.join(", ", GlobalState.HUNT_FALL_KEYS)));
            return 0;
        }
        // `on` is 1, 0, or -1 for "unchanged". The on/off literals pass -1 as `pct`, so they flip
        // the switch and keep the stored percentage.
        if (on >= 0) GlobalState.huntFallOn[idx] = on == 1;
        // A numeric argument stores the chance and also forces the kind on. For example, `/quiz
        // huntfall <kind> 40` stores 40 and sets the switch to true, even if it was off.
        if (pct >= 0) {                                  // число = вкл + шанс
            GlobalState.huntFallPct[idx] = pct;
            GlobalState.huntFallOn[idx] = true;
        }
        GlobalState.save(c.getSource().method_9211());
        // The reply reads the stored values back, so `off` still keeps and later shows the earlier
        // percentage once the kind is turned on again.
        boolean enabled = GlobalState.huntFallOn[idx];
        int percent = GlobalState.huntFallPct[idx];
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Охота → лабиринт, " + GlobalState.HUNT_FALL_NAMES[idx] + ": "
                        + (enabled ? "§a" + percent + "%" : "§cвыкл")), true);
        return 1;
    }

    /**
     * `d` is one of the `GlobalState` level constants passed by the four literals. No range check
     * is done here.
     */
    private static int difficulty(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, int d) {
        GlobalState.difficulty = d;
        // Choosing a difficulty also marks initial setup as done. Besides `grade`, this is the
        // only handler that sets `setupDone`.
        GlobalState.setupDone = true;
        GlobalState.save(c.getSource().method_9211());
        // Only the `NIGHTMARE` level gets an extra note in the confirmation.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Сложность: §e" + GlobalState.difficultyName(d)
                        + (d == GlobalState.NIGHTMARE ? " §7(все лазеры сразу; «танки» — от 15 брони)" : "")), true);
        return 1;
    }

    /**
     * `g` is limited to 5..9 by the argument type, which is why `default` can safely stand for 9.
     */
    private static int grade(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, int g, boolean on) {
        // The five flags are copied into locals and edited there first, so a rejected change
        // leaves `GlobalState` untouched.
        boolean g5 = GlobalState.grade5, g6 = GlobalState.grade6, g7 = GlobalState.grade7,
                g8 = GlobalState.grade8, g9 = GlobalState.grade9;
        switch (g) {
            case 5 -> g5 = on;
            case 6 -> g6 = on;
            case 7 -> g7 = on;
            case 8 -> g8 = on;
            default -> g9 = on;
        }
        // At least one grade must stay enabled. For example, if only grade 7 is on, `/quiz class 7
        // off` makes all five locals false, so the command fails with 0 and nothing is written or
        // saved.
        if (!g5 && !g6 && !g7 && !g8 && !g9) {
            c.getSource().method_9213(net.minecraft.class_2561.method_43470(
                    "Хотя бы один класс должен остаться включённым."));
            return 0;
        }
        // Only after the check passes are all five locals written back, and `setupDone` is set as
        // in `difficulty`.
        GlobalState.grade5 = g5; GlobalState.grade6 = g6; GlobalState.grade7 = g7;
        GlobalState.grade8 = g8; GlobalState.grade9 = g9;
        GlobalState.setupDone = true;
        GlobalState.save(c.getSource().method_9211());
        // Builds the enabled grades in ascending order with trailing spaces, which `trim()`
        // removes. For example, 5 and 7 become "5 7".
        StringBuilder list = new StringBuilder();
        if (g5) list.append("5 ");
        if (g6) list.append("6 ");
        if (g7) list.append("7 ");
        if (g8) list.append("8 ");
        if (g9) list.append("9");
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Вопросы для классов: §e" + list.toString().trim()), true);
        return 1;
    }

    /**
     * Stores `pauseOnQuestion` and saves it before broadcasting, so the flags sent out already
     * carry the new value.
     */
    private static int pause(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, boolean on) {
        GlobalState.pauseOnQuestion = on;
        GlobalState.save(c.getSource().method_9211());
        // разослать флаги игрокам
        QuizManager.broadcastFlags(c.getSource().method_9211());
        // The message states that the pause applies in a single-player world, and on a server only
        // in quiz mode. This handler just sets the flag and does not check for either case.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Пауза мира во время вопроса: " + (on
                        ? "§aвкл §7(одиночный мир; на сервере — только в режиме викторины)"
                        : "§cвыкл")), true);
        return 1;
    }

    /**
     * `mode` is 0, 1 or 2, as passed by the `auto`, `on` and `off` literals, and it indexes
     * `names` directly. Any other value would fall outside the three-entry array.
     */
    private static int blue(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, int mode) {
        GlobalState.laserBlueMode = mode;
        GlobalState.save(c.getSource().method_9211());
        // The order of the labels must match the mode numbers: 0 auto, 1 always on, 2 off.
        String[] names = {"§eавто §7(только сложный и кошмар)",
                "§aвсегда вкл", "§cвыкл"};
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Голубой лазер: " + names[mode]), true);
        return 1;
    }

    /**
     * Maps a key to one global boolean and a display name. The final `else` serves "chorus", the
     * only other key `register` passes, so any unrecognised key would also set `chorusVoid`.
     */
    private static int toggle(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                              String what, boolean on) {
        String name;
        if (what.equals("afk")) {
            GlobalState.afkToLevel2 = on;
            name = "АФК в лабиринте → 2-й уровень";
        } else if (what.equals("anarchist")) {
            GlobalState.stalinAnarchist = on;
            name = "Режим «анархиста» (булыжник везде)";
        } else if (what.equals("red")) {
            GlobalState.laserRed = on;
            name = "Красный лазер Сталина";
        } else if (what.equals("purple")) {
            GlobalState.laserPurple = on;
            name = "Фиолетовый лазер Сталина";
        } else {
            GlobalState.chorusVoid = on;
            name = "Хорус в лабиринте → падение в пустоту";
        }
        // One save covers whichever flag was set.
        GlobalState.save(c.getSource().method_9211());
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] " + name + ": " + (on ? "§aвкл" : "§cвыкл")), true);
        return 1;
    }

    /**
     * /quiz ban / unban — глобальный запрет предмета для всех игроков (только админам).
     */
    private static int ban(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                           boolean on) {
        // The parsed item argument is turned into a string with `toString()`, and
        // `ItemBans.normalize` then maps it to the id form stored in `bannedItems`.
        String raw = net.minecraft.class_2232.method_9443(c, "item").toString();
        String id = ItemBans.normalize(raw);
        // A null result means no matching item, so the command reports the raw text and returns 0
        // without changing the set.
        if (id == null) {
            c.getSource().method_9213(net.minecraft.class_2561.method_43470(
                    "Нет такого предмета: " + raw));
            return 0;
        }
        // Banning adds the id and unbanning removes it, using the same normalised form, so ban and
        // unban entries always match. The unban suggestions are read from this same collection.
        if (on) GlobalState.bannedItems.add(id);
        else GlobalState.bannedItems.remove(id);
        GlobalState.save(c.getSource().method_9211());
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] " + id + ": " + (on ? "§cотключён" : "§aснова разрешён")), true);
        return 1;
    }

    /**
     * /quiz labedit on|off — разрешить или запретить правку блоков в лабиринте и коридорах (только OP).
     */
    private static int labEdit(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                               boolean on) {
        // Sets a static field on `LabProtect`. Unlike the other setters, it calls no
        // `GlobalState.save`.
        LabProtect.adminEdit = on;
        // The reply reminds the operator to turn editing back off when it is enabled.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Правка блоков в лабиринте/коридорах: "
                        + (on ? "§eразрешена §7(не забудь выключить)" : "§aзапрещена")), true);
        return 1;
    }

    private static int answers(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c,
                               boolean on) {
        // Sets the global `showCorrect` flag, which controls whether the correct answer is
        // revealed after a wrong one, and saves it.
        GlobalState.showCorrect = on;
        GlobalState.save(c.getSource().method_9211());
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Показ правильного ответа после ошибки: " + (on ? "§aвкл" : "§cвыкл")), true);
        return 1;
    }

    /**
     * Mode switching is delegated entirely to `QuizManager.setQuizMode`. Nothing here calls
     * `GlobalState.save`.
     */
    private static int mode(com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> c, int mode) {
        QuizManager.setQuizMode(c.getSource().method_9211(), mode);
        // `GlobalState.modeName` turns the numeric mode passed by the `solo`, `team` or `ffa`
        // literal into its display name.
        c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
                "§7[quiz] Режим: " + GlobalState.modeName(mode)), true);
        return 1;
    }
}
