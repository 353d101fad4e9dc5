/*
 * Holds two fixed, read-only tables of help text for the quiz mod: ALL lists the /quiz subcommands
 * and KEYS lists the mod's key bindings. Each row is an Entry record with four parts: a usage
 * string shown as written, a Russian description, an English description, and an admin flag that
 * marks commands meant for administrators. Nothing here parses or runs commands, and there are no
 * methods. Callers read the two public lists directly and pick the language column they need, so
 * rows added here appear wherever those lists are shown.
 */
package com.lansaza.quiz;

import java.util.List;

/**
 * Список команд /quiz и клавиш мода с описаниями на русском и английском.
 */
public final class CommandHelp {
    /**
     * The private constructor stops anyone from creating an instance, and the class is final, so
     * it can only be used through its static lists.
     */
    private CommandHelp() {}

    /**
     * Одна строка списка. {@code admin} — команда для администратора.
     */
    public record Entry(String usage, String ru, String en, boolean admin) {}

    /**
     * List.of builds an unmodifiable list that keeps the order of declaration, so help output
     * follows the order written here; add, remove or set calls on it throw
     * UnsupportedOperationException, and a null element would throw when the class loads. All
     * thirty rows have the admin flag true except five: help, grades, days, reminder on|off and
     * bans. The same subcommand can therefore appear twice with different flags. For example,
     * "/quiz days" (player, shows days left) is separate from "/quiz days N" (admin, sets the
     * interval), and "/quiz reminder on|off" (player) is separate from "/quiz reminder all on|off"
     * (admin). A few usage strings, such as the laser and chests rows, pack several syntaxes into
     * one row joined by a comma. Defaults quoted in the descriptions are plain text, so they must
     * be edited by hand if the real defaults change.
     */
    public static final List<Entry> ALL = List.of(
            new Entry("/quiz help",
                    "этот список команд", "this list of commands", false),
            new Entry("/quiz grades",
                    "твои оценки 0–10 по предметам (то же — клавиша G)",
                    "your 0–10 grades by subject (also the G key)", false),
            new Entry("/quiz days",
                    "через сколько игровых дней проверка",
                    "how many in-game days until the check", false),
            new Entry("/quiz reminder on|off",
                    "свои напоминания «до проверки N дней»",
                    "your own \"N days until the check\" reminders", false),
            new Entry("/quiz settings",
                    "админ-панель: классы, сложность, поводы для вопросов (шанс, сколько, когда), подсказки, защита, пауза, ПВО",
                    "admin panel: grades, difficulty, question triggers (chance, count, delay), hints, protection, pause, air defense", true),
            new Entry("/quiz difficulty easy|medium|hard|nightmare",
                    "сложность: лёгкий / средний / сложный / кошмар (сложные вопросы + лазер сразу)",
                    "difficulty: easy / medium / hard / nightmare (hard questions + laser from the start)", true),
            new Entry("/quiz class 5|6|7|8|9 on|off",
                    "включить/выключить вопросы для класса (5 и 6 по умолчанию выключены)",
                    "turn questions for a school grade on/off (5 and 6 are off by default)", true),
            new Entry("/quiz mode solo|team|ffa",
                    "режим: у каждого свой цикл / викторина с голосованием / каждый сам за себя с общим циклом",
                    "mode: own cycle each / team quiz with voting / free-for-all with a shared cycle", true),
            new Entry("/quiz days N",
                    "проверка каждые N игровых дней (1–60)",
                    "check every N in-game days (1–60)", true),
            new Entry("/quiz reminder all on|off",
                    "напоминания о проверке для всех",
                    "check reminders for everyone", true),
            new Entry("/quiz hints on|off",
                    "подсказки (золотая бумага)",
                    "hints (golden paper)", true),
            new Entry("/quiz answers on|off",
                    "показывать правильный ответ после ошибки",
                    "show the correct answer after a mistake", true),
            new Entry("/quiz grace 0-3",
                    "защита от урона после ответа, секунд (0 — выкл.)",
                    "damage protection after an answer, seconds (0 = off)", true),
            new Entry("/quiz pause on|off",
                    "пауза мира, пока открыт вопрос (одиночный мир; на сервере — в викторине)",
                    "pause the world while a question is open (singleplayer; on a server — team mode)", true),
            new Entry("/quiz labhint <сек> <раз>",
                    "подсказка в лабиринте: перезарядка и сколько раз за попадание",
                    "labyrinth hint: cooldown and uses per visit", true),
            new Entry("/quiz laserphrase <первый> <потом>",
                    "шанс фразы Сталина при включении лазера, % (по умолч. 40 и 10)",
                    "chance of Stalin's phrase when the laser starts, % (default 40 and 10)", true),
            new Entry("/quiz bans",
                    "список предметов, отключённых админом",
                    "list of items disabled by the admin", false),
            new Entry("/quiz ban <предмет>",
                    "отключить предмет: нельзя использовать, ставить, бить им, надевать (например minecraft:elytra)",
                    "disable an item: can't use, place, hit with or wear it (e.g. minecraft:elytra)", true),
            new Entry("/quiz unban <предмет>",
                    "снова разрешить предмет",
                    "allow the item again", true),
            new Entry("/quiz laser red|purple on|off, /quiz laser blue auto|on|off",
                    "лазеры Сталина: красный (луч 3 ХП/с), фиолетовый (выстрел 6 ХП сбивает летуна; луч притягивает тех, кто дальше 90 блоков), голубой (выстрел 8 ХП и метка: взлетишь — притянет к земле; авто — только сложный и кошмар)",
                    "Stalin's lasers: red (3 HP/s beam), purple (6 HP shot knocks a flyer down; beam pulls players beyond 90 blocks), blue (8 HP shot + mark that drags you down if you fly; auto = hard and nightmare only)", true),
            new Entry("/quiz chests auto|destroy|keep|off, /quiz chests count N",
                    "подрыв сундуков (захват, смерть или побег на охоте): по сложности (лёгкий - нет, средний - 5 и вещи целы, сложный - 7 и вещи целы, кошмар - 7 и вещи уничтожаются) / вещи уничтожаются / вещи целы / выкл; count - сколько сундуков (0 - по сложности)",
                    "chest blasts (capture, death or leaving during a hunt): by difficulty / items destroyed / items kept / off; count - how many chests (0 = by difficulty)", true),
            new Entry("/quiz anarchist on|off",
                    "режим «анархиста»: Сталин строит мосты и столбы из булыжника где угодно (по умолч. выкл.: столбы — только когда ты в 40 блоках и выше него)",
                    "\"anarchist\" mode: Stalin builds cobblestone bridges and pillars anywhere (off by default: pillars only when you're within 40 blocks and above him)", true),
            new Entry("/quiz afklevel2 on|off",
                    "АФК 1–2 мин в лабиринте — скример и 2-й уровень (по умолч. вкл.)",
                    "AFK for 1–2 min in the labyrinth — screamer and level 2 (on by default)", true),
            new Entry("/quiz chorusvoid on|off",
                    "в лабиринте после 3-го хоруса — 30% провалиться в пустоту (по умолч. вкл.)",
                    "in the labyrinth after the 3rd chorus fruit — 30% to fall into the void (on by default)", true),
            new Entry("/quiz labtime <мин> <макс>",
                    "через сколько секунд в лабиринте приходит финальный скример — влетающий Сталин (по умолч. 180–300)",
                    "seconds until the final labyrinth screamer — the rushing Stalin (default 180–300)", true),
            new Entry("/quiz labchance <событие> <%>",
                    "шанс (вес) события раз в минуту в лабиринте, по умолч. в сумме 100: nothing, blindness, darkness, level2, diamond, nightvision, saturation, regeneration",
                    "chance of a once-a-minute labyrinth event: nothing, blindness, darkness, level2, diamond, nightvision, saturation, regeneration", true),
            new Entry("/quiz huntfall pearl|chorus|portal on|off|<%>",
                    "во время охоты: шанс провалиться в лабиринт от эндер-жемчуга, хоруса или перехода в другое измерение (по умолч. 25 / 7 / 40%)",
                    "during a hunt: chance to fall into the labyrinth from an ender pearl, chorus fruit or changing dimension (default 25 / 7 / 40%)", true),
            new Entry("/quiz labedit on|off",
                    "временно разрешить чинить лабиринт и коридоры руками и /fill",
                    "temporarily allow editing the labyrinth and corridors by hand and /fill", true),
            new Entry("/quiz runner regen [N]",
                    "раз в сколько попаданий перестраивать золотой коридор",
                    "rebuild the golden corridor every N visits", true),
            new Entry("/quiz ask | check | stalin | hunt | labyrinth | fall | runner | reset",
                    "отладка: вопрос, проверка, предупреждение, охота, лабиринт, падающий Сталин (в лабиринте), коридор, сброс",
                    "debug: question, check, warning, hunt, labyrinth, falling Stalin (in the labyrinth), corridor, reset", true));

    /** Клавиши мода. */
    public static final List<Entry> KEYS = List.of(
            new Entry("K", "панель статистики", "stats panel", false),
            new Entry("G", "оценки по предметам", "grades by subject", false),
            new Entry("J", "настройки мода", "mod settings", false));
}
