/*
 * Runs the admin jobs against the shared game: the first-run settings panel, each /quiz setting
 * command and its record in global.json, refused inputs, item bans and the help list. Methods
 * share one server and world, and JUnit's order annotation runs the first-run test ahead of the
 * rest, which carry no order. Most checks read what the client received: chat drains it, runs a
 * command and keeps only the chat lines. Saved settings are read back from lansaza/global.json,
 * and a second player, Bob, joins to show what a non-admin is refused. Several tests turn settings
 * back afterwards, since later tests see the same state.
 */
package com.lansaza.quiz;

import static com.lansaza.quiz.Play.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.Game;
import com.lansaza.client.AdminScreen;
import com.lansaza.net.Payloads;
import java.nio.file.Files;
import java.util.List;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_4836;
import net.minecraft.class_5218;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The admin panel, the setting commands, item bans and help. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminJobsTest {
    /**
     * Game.get boots the game once per JVM, so every test method here gets the same game and
     * player.
     */
    private final Main game = Game.get();
    private final class_3222 player = game.player;

    /**
     * Parses global.json afresh on each call, so every check sees what was last written to disk
     * and not a cached copy.
     */
    private JsonObject globalJson() throws Exception {
        return JsonParser.parseString(Files.readString(game.server.method_27050(class_5218.field_24188).resolve("lansaza/global.json")))
                .getAsJsonObject();
    }

    private List<String> chat(String command) {
        // Drains whatever is already pending, so the returned lines come only from this command.
        game.received();
        game.command(command);
        return game.received().stream().filter(l -> l.startsWith("[chat] ")).toList();
    }

    @Test
    @Order(1)
    void theAdminPanelOpensOnFirstRunAndSavesIntoGlobalJson() throws Exception {
        // Eighty ticks give the first-run notice and the admin panel time to appear before they
        // are checked.
        game.tick(80);
        assertTrue(game.received().contains("[chat] §6[Квиз] §fПервый запуск: выбери классы (5–9) и сложность вопросов."));
        assertTrue(game.client.field_1755 instanceof AdminScreen);
        // Cancel closes the panel; the settings checked below come only from the second, saved
        // visit.
        game.click("Отмена");
        assertNull(game.client.field_1755);

        game.command("/quiz settings");
        assertTrue(game.client.field_1755 instanceof AdminScreen);
        game.click("Сложность: §eСредний");
        game.click("Вкладка");
        // Typing 12,5 into the first field of the container tab is read as 12.5 percent, which
        // global.json stores as the fraction 0.125.
        game.type(0, "12,5");
        game.click("Сохранить");
        assertNull(game.client.field_1755);
        assertTrue(game.received().contains("[chat] §a[Квиз] Настройки событий сохранены."));
        JsonObject saved = globalJson();
        assertEquals(2, saved.get("difficulty").getAsInt());
        assertEquals(0.125, saved.getAsJsonObject("events").getAsJsonObject("container").get("chance").getAsDouble());
        assertTrue(saved.get("setupDone").getAsBoolean());

        class_3222 bob = game.join("Bob");
        // For a non-admin the command fails to parse and no EventConfig reaches Bob.
        game.server.runCommand(bob, "quiz settings");
        assertEquals("Incorrect argument for command", bob.chat.get(0));
        assertNull(last(bob, Payloads.EventConfig.class));
        Payloads.EventConfig cfg = last(player, Payloads.EventConfig.class);
        // Replays the admin's own config as Bob, so the refusal below comes from the server
        // checking the sender and not from bad data.
        NetworkingImpl.sendToServer(bob, new Payloads.SaveEvents(cfg.rows(), cfg.general()));
        assertEquals("§cНастройки событий может менять только админ.", bob.chat.get(bob.chat.size() - 1));
        game.leave(bob);
    }

    @Test
    void everySettingCommandRepliesAndSaves() throws Exception {
        // Each row holds the command, a piece of the expected reply, the global.json key (an index
        // after a slash picks an element of an array) and the saved value as JSON text. Rows with
        // a null key check only the reply. Some saved values are derived: grace 3 seconds is
        // stored as 60 ticks, and labtime with 120 and 60 replies 120–120 and stores 120 as
        // labRushMax.
        String[][] commands = {
                // command, reply, key in global.json (index after a slash), value saved
                {"/quiz mode ffa", "§7[quiz] Режим: " + GlobalState.modeName(GlobalState.FFA), "quizMode", "2"},
                {"/quiz mode solo", "§7[quiz] Режим: " + GlobalState.modeName(GlobalState.SOLO), "quizMode", "0"},
                {"/quiz difficulty hard", "§7[quiz] Сложность: §e" + GlobalState.difficultyName(GlobalState.HARD), "difficulty", "2"},
                {"/quiz class 5 on", "§7[quiz] Вопросы для классов: §e5 7 8 9", "grade5", "true"},
                {"/quiz grace 3", "§7[quiz] Защита после ответа: §e3 с", "graceTicks", "60"},
                {"/quiz pause on", "§7[quiz] Пауза мира во время вопроса: §aвкл", "pauseOnQuestion", "true"},
                {"/quiz answers off", "§7[quiz] Показ правильного ответа после ошибки: §cвыкл", "showCorrect", "false"},
                {"/quiz hints off", "§7[quiz] Подсказки: §cвыкл", "hintsEnabled", "false"},
                {"/quiz labhint 30 4", "§7[quiz] Подсказка в лабиринте: перезарядка §e30 с§7, до §e4§7 раз", "labHintMax", "4"},
                {"/quiz laserphrase 50 20", "§7[quiz] Фраза при лазере: первый раз §e50%§7, потом §e20%", "laserFirstPct", "50"},
                {"/quiz laser red off", "§7[quiz] Красный лазер Сталина: §cвыкл", "laserRed", "false"},
                {"/quiz laser purple off", "§7[quiz] Фиолетовый лазер Сталина: §cвыкл", "laserPurple", "false"},
                {"/quiz laser blue on", "§7[quiz] Голубой лазер: §aвсегда вкл", "laserBlueMode", "1"},
                {"/quiz chests keep", "§7[quiz] Подрыв сундуков: §a", "chestBlastMode", "2"},
                {"/quiz chests count 4", "§7[quiz] Подрыв сундуков: §a4 шт., вещи целы", "chestBlastCount", "4"},
                {"/quiz anarchist on", "§7[quiz] Режим «анархиста» (булыжник везде): §aвкл", "stalinAnarchist", "true"},
                {"/quiz afklevel2 off", "§7[quiz] АФК в лабиринте → 2-й уровень: §cвыкл", "afkToLevel2", "false"},
                {"/quiz chorusvoid off", "§7[quiz] Хорус в лабиринте → падение в пустоту: §cвыкл", "chorusVoid", "false"},
                {"/quiz labtime 120 60", "§7[quiz] Финальный скример в лабиринте: через §e120–120 с", "labRushMax", "120"},
                {"/quiz labchance diamond 50", "§7[quiz] Лабиринт, раз в минуту: ", "labChances/4", "50"},
                {"/quiz huntfall pearl 60", "§7[quiz] Охота → лабиринт, ", "huntFall_pearl", "60"},
                {"/quiz huntfall portal off", "§cвыкл", "huntFallOn_portal", "false"},
                {"/quiz runner regen 7", "§7[quiz] Теперь коридор перестраивается раз в §e7§7 попаданий", "runnerRegenEvery", "7"},
                {"/quiz labedit on", "§7[quiz] Правка блоков в лабиринте/коридорах: §eразрешена", null, null},
                {"/quiz labedit off", "§7[quiz] Правка блоков в лабиринте/коридорах: §aзапрещена", null, null},
        };
        for (String[] c : commands) {
            List<String> seen = chat(c[0]);
            assertTrue(seen.stream().anyMatch(l -> l.startsWith("[chat] ") && l.contains(c[1])), c[0] + " " + seen);
            // Rows with no key, such as labedit, check the reply only.
            if (c[2] == null) continue;
            String[] key = c[2].split("/");
            JsonElement saved = globalJson().get(key[0]);
            if (key.length > 1) saved = saved.getAsJsonArray().get(Integer.parseInt(key[1]));
            // Compares JSON text, so 60 and true must be stored as a number and a boolean, not as
            // strings.
            assertEquals(c[3], saved.toString(), c[0]);
        }

        // With the pause on, an open question pauses the single-player game.
        game.command("/quiz ask");
        game.tick(1);
        // With the pause turned on by the table above, the server's tick counter must not move
        // over five client ticks while the question is open.
        int ticks = game.server.method_3780();
        assertTrue(game.client.field_1755.method_25421());
        game.tick(5);
        assertEquals(ticks, game.server.method_3780());
        // Answers the question and turns pause, hints and answers back, since later tests in this
        // class run with the same settings.
        Play.answer(game, true);
        game.command("/quiz pause off");
        game.command("/quiz hints on");
        game.command("/quiz answers on");
    }

    @Test
    void badSettingsAreRefusedWithTheirMessage() throws Exception {
        // Snapshot of the whole file: every refused command below must leave global.json exactly
        // as it was.
        String before = globalJson().toString();
        String[][] refused = {
                {"/quiz labchance nosuch 5", "Нет такого события. Есть: " + String.join(", ", GlobalState.LAB_EVENT_KEYS)},
                {"/quiz huntfall nosuch on", "Нет такого: nosuch. Есть: pearl, chorus, portal"},
                {"/quiz ban nosuch_item", "Нет такого предмета: minecraft:nosuch_item"},
                {"/quiz grace 4", "Integer must not be more than 3, found 4"},
                {"/quiz mode nosuch", "Incorrect argument for command"},
        };
        // Only the first chat line of each reply is compared; the grace limit of 3 and the bad
        // mode are rejected by argument parsing, before the command runs.
        for (String[] r : refused) assertEquals("[chat] " + r[1], chat(r[0]).get(0), r[0]);
        assertEquals(before, globalJson().toString());

        // Turns grades 5 to 8 off, so turning off 9, the last one left, is refused and grade 9
        // stays on. Grades 7 and 8 are then turned back on.
        game.command("/quiz class 5 off");
        for (int g = 6; g <= 8; g++) game.command("/quiz class " + g + " off");
        assertEquals("[chat] Хотя бы один класс должен остаться включённым.", chat("/quiz class 9 off").get(0));
        assertTrue(GlobalState.grade9);
        for (int g = 7; g <= 8; g++) game.command("/quiz class " + g + " on");

        class_3222 bob = game.join("Bob");
        game.server.runCommand(bob, "quiz grace 1");
        assertEquals("Incorrect argument for command", bob.chat.get(0));
        game.leave(bob);
    }

    @Test
    void aBannedItemCannotBeUsedAttackedWithOrWorn() {
        // Suggestions complete a partial item name to its full id. After the ban, unban suggests
        // exactly the banned item.
        assertTrue(game.suggest("/quiz ban diamond_s").contains("minecraft:diamond_sword"));
        assertTrue(chat("/quiz ban diamond_sword").contains("[chat] §7[quiz] minecraft:diamond_sword: §cотключён"));
        assertEquals(List.of("minecraft:diamond_sword"), game.suggest("/quiz unban "));
        assertTrue(chat("/quiz bans").contains("[chat] §7[quiz] Отключённые предметы: §eminecraft:diamond_sword"));
        String refused = "[action bar] §cЭтот предмет отключён админом.";

        // Use, use on a block and attack with the banned sword each fail, and each sends the same
        // action-bar line exactly once.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.DIAMOND_SWORD));
        assertEquals("FAIL", player.useItem(class_1268.field_5808).toString());
        assertEquals(List.of(refused), game.received());
        // A stone block is placed first so there is a block to use the sword on.
        class_2338 stone = new class_2338(5, 64, 40);
        player.method_51469().method_8652(stone, class_2246.STONE.method_9564(), 3);
        assertEquals("FAIL", player.useBlock(class_1268.field_5808, stone).toString());
        assertEquals(List.of(refused), game.received());
        class_4836 piglin = new class_4836(class_1299.PIGLIN, player.method_51469());
        player.method_51469().method_8649(piglin);
        assertEquals("FAIL", player.attack(piglin).toString());
        assertEquals(List.of(refused), game.received());
        // The piglin values compared here are still equal after the refused attack; after the
        // unban the same pair differs.
        assertEquals(piglin.method_6063(), piglin.method_6032());

        game.command("/quiz ban elytra");
        player.method_5673(class_1304.field_6174, new class_1799(class_1802.ELYTRA));
        // Drains the ban reply so the list checked after the ticks holds only the message sent
        // when the worn elytra is taken off.
        game.received();
        game.tick(10);
        assertTrue(player.method_6118(class_1304.field_6174).method_7960());
        assertTrue(player.method_31548().method_5438(0).method_31574(class_1802.ELYTRA));
        assertEquals(List.of("[action bar] §cЭтот предмет отключён админом — убран в инвентарь."), game.received());

        game.command("/quiz unban diamond_sword");
        game.command("/quiz unban elytra");
        assertTrue(chat("/quiz bans").contains("[chat] §7[quiz] Отключённые предметы: §eнет"));
        assertEquals("PASS", player.attack(piglin).toString());
        assertTrue(piglin.method_6032() < piglin.method_6063());
        // Removes the piglin and empties the hand and the first inventory slot, so later tests
        // start without these items.
        piglin.method_31472();
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        player.method_31548().method_5447(0, class_1799.field_8037);
    }

    @Test
    void helpAnswersInTheClientsLanguageWithAdminLinesOnlyForAdmins() {
        // all counts every help entry and open only those not marked admin; the expected line
        // counts below are derived from them.
        int all = CommandHelp.ALL.size(), open = (int) CommandHelp.ALL.stream().filter(e -> !e.admin()).count();
        List<String> ru = chat("/quiz help");
        assertEquals("[chat] §6§l— Школьный Квиз: команды —", ru.get(0));
        // For the admin the list has all entries plus three more lines, and it ends with the line
        // saying red commands are for the admin only.
        assertEquals(all + 3, ru.size());
        assertEquals("[chat] §cКрасные§7 — только для админа.", ru.get(ru.size() - 1));

        game.language("en_us");
        List<String> en = chat("/quiz help");
        // Switches back to Russian at once, since the other tests expect Russian replies.
        game.language("ru_ru");
        assertEquals("[chat] §6§l— School Quiz: commands —", en.get(0));
        assertTrue(en.contains("[chat] §a/quiz help §7— this list of commands"));
        assertEquals("[chat] §cRed§7 — admin only.", en.get(en.size() - 1));

        class_3222 bob = game.join("Bob");
        game.server.runCommand(bob, "quiz help");
        // Bob gets the open entries plus two lines, and none starts with the red colour code, so
        // red marks the admin entries.
        assertEquals(open + 2, bob.chat.size());
        assertTrue(bob.chat.stream().noneMatch(l -> l.startsWith("§c")));
        game.leave(bob);
    }

    // ---- the rules these jobs rest on ----

    @Test
    void bansSpareCreativePlayersAndContainersOpenedWithoutSneaking() {
        game.command("/quiz ban diamond_sword");
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.DIAMOND_SWORD));
        class_2338 chest = new class_2338(9, 64, 40);
        player.method_51469().method_8652(chest, class_2246.field_10034.method_9564(), 3);
        // Enables the container event row before the chest is used while holding the banned sword.
        Play.events(game, r -> r.key().equals("container") ? new Payloads.EventRow(r.key(), r.name(), true, 0, 1, 0, 0) : r);
        // Opening the chest without sneaking succeeds in spite of the ban; with sneaking the same
        // use fails.
        assertEquals("SUCCESS", player.useBlock(class_1268.field_5808, chest).toString());
        player.method_5660(true);
        assertEquals("FAIL", player.useBlock(class_1268.field_5808, chest).toString());
        player.method_5660(false);
        // In the game mode set here, using the banned sword passes; the mode is then set back for
        // the tests that follow.
        player.method_7336(class_1934.field_9220);
        assertEquals("PASS", player.useItem(class_1268.field_5808).toString());
        player.method_7336(class_1934.field_9215);
        // The refused sneaking use has to have sent the player at least one message.
        assertFalse(game.received().isEmpty());
        game.command("/quiz unban diamond_sword");
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    @Test
    void theServerClampsWhatThePanelSends() {
        // Opens the panel only to capture the EventConfig it was sent, then cancels it; the saves
        // below are sent directly.
        game.command("/quiz settings");
        Payloads.EventConfig cfg = last(player, Payloads.EventConfig.class);
        game.click("Отмена");
        Payloads.General g = cfg.general();
        // Keeps every current setting but puts in out-of-range or empty values: 9, three false
        // flags, 500, and the item list Elytra plus an unknown name.
        Payloads.General none = new Payloads.General(9, false, false, false, 500, g.pause(), g.labHintCd(), g.labHintMax(), g.laserPct(),
                g.hints(), g.showCorrect(), false, List.of("Elytra", "nosuch"), g.afkToLevel2(), g.chorusVoid(), g.laserFirstPct(),
                g.laserRed(), g.laserPurple(), g.anarchist(), g.laserBlueMode(), false, false, g.labRushMin(), g.labRushMax(),
                g.labChances(), g.huntFall(), g.huntFallOff(), g.chestBlastMode(), g.chestBlastCount());
        // Every event row keeps its key, name and enabled flag but gets 5000, 0, 99999 and 3 for
        // its numbers.
        List<Payloads.EventRow> rows = cfg.rows().stream().map(r -> new Payloads.EventRow(r.key(), r.name(), r.enabled(), 5000, 0, 99999, 3)).toList();
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new Payloads.SaveEvents(rows, none));
        // With no grade left on, the server turns all grades back on and says so. Difficulty 9
        // comes back as 3, grace as 60 ticks, Elytra as minecraft:elytra, and the unknown item is
        // dropped.
        assertTrue(game.received().contains("[chat] §e[Квиз] Хотя бы один класс должен быть включён — включил все."));
        assertTrue(GlobalState.grade7 && GlobalState.grade8 && GlobalState.grade9);
        assertEquals(3, GlobalState.difficulty);
        assertEquals(60, GlobalState.graceTicks);
        assertEquals(List.of("minecraft:elytra"), List.copyOf(GlobalState.bannedItems));
        QuizEvents.Cfg walk = QuizEvents.get("walk"), jump = QuizEvents.get("jump");
        // The row values come back as chance 1.0, count 1, delay 12000 and step 10 for walk, while
        // jump gets step 0.
        assertEquals(1.0, walk.chance);
        assertEquals(1, walk.count);
        assertEquals(12000, walk.delay);
        assertEquals(10, walk.step);
        assertEquals(0, jump.step);
        // Sends the original rows and settings back, so later tests run with the settings from
        // before.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new Payloads.SaveEvents(cfg.rows(), g));
    }
}
