/*
 * Checks that quiz state written to the world's lansaza folder comes back across a leave and
 * rejoin, across a server stop and a new server on the same folder, and in a new JVM. The four
 * tests run in Order and depend on that order: test 3 saves the elytra ban that test 4 reads back
 * in a separate process. Play.sent and Play.last read the payloads recorded for each player.
 */
package com.lansaza.quiz;

import static com.lansaza.quiz.Play.last;
import static com.lansaza.quiz.Play.sent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.net.Payloads;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The world's quiz files are written and read back, across a leave and rejoin and a stop and start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest {
    private final Main game = Play.game();
    /**
     * Per-world folder holding global.json, grades.json, labyrinth.json and one file per player
     * named by UUID.
     */
    private final Path files = game.server.method_27050(class_5218.field_24188).resolve("lansaza");

    @Test
    @Order(1)
    void questionsQueuedAtALeaveAreAskedAfterTheRejoin() {
        class_3222 bob = game.join("Bob");
        game.server.method_3760().method_14582(bob.method_7334());
        // Bob asks three times, but only one OpenQuiz goes out; the other two stay queued.
        for (int i = 0; i < 3; i++) game.server.runCommand(bob, "quiz ask");
        assertEquals(1, sent(bob, Payloads.OpenQuiz.class).size());
        QuizManager.get(bob).storedItems.add(new class_1799(class_1802.field_8477, 5));
        game.leave(bob);
        // Leaving writes Bob's file, named by his UUID.
        assertTrue(Files.exists(files.resolve(bob.method_5667() + ".json")));

        class_3222 back = game.join("Bob");
        // On rejoin Stats reports potential equal to QUESTION_SECONDS, and the five diamonds
        // stored before leaving are back.
        assertEquals(QuizManager.QUESTION_SECONDS, last(back, Payloads.Stats.class).potential());
        assertEquals("5 minecraft:diamond", QuizManager.get(back).storedItems.get(0).toString());
        // No question comes in the first 59 ticks and the 60th opens one, leaving pendingNormal at
        // 1: of the three asked, one was shown before the leave and one after.
        game.tick(59);
        assertTrue(sent(back, Payloads.OpenQuiz.class).isEmpty());
        game.tick(1);
        assertEquals(1, sent(back, Payloads.OpenQuiz.class).size());
        assertEquals(1, QuizManager.get(back).pendingNormal);
        game.leave(back);
    }

    @Test
    @Order(2)
    void theDayOfTheLastReminderIsKeptSoARejoinOnANewDayBringsItsReminder() {
        class_3222 ann = game.join("Ann");
        game.tick(1);
        game.leave(ann);
        // Moves overworld time one full day, 24000 ticks, ahead while Ann is away.
        game.server.method_30002().method_29199(game.server.method_30002().method_8532() + 24000);
        class_3222 back = game.join("Ann");
        game.tick(1);
        // The reminder on rejoin reports cycleDays - 1 days left; a 7-day cycle gives 6.
        assertEquals(GlobalState.cycleDays - 1, last(back, Payloads.Reminder.class).daysLeft());
        game.leave(back);
    }

    @Test
    @Order(3)
    void settingsGradesAndPlayerFilesSurviveAStopAndStart() throws Exception {
        game.command("/quiz days 7");
        game.command("/quiz ban elytra");
        game.command("/quiz reminder off");
        game.command("/quiz ask");
        Play.answer(game, true);
        game.command("/quiz labyrinth");
        // Copies the answered counts before the stop, so the reloaded array is compared with a
        // fixed snapshot.
        int[] answered = Grades.DATA.get(game.player.method_5667()).answered.clone();
        game.stop();
        for (String f : List.of("global.json", "grades.json", "labyrinth.json", game.player.method_5667() + ".json")) assertTrue(Files.exists(files.resolve(f)), f);
        // One unreadable setting falls back to its default; the others still load.
        JsonObject global = JsonParser.parseString(Files.readString(files.resolve("global.json"))).getAsJsonObject();
        // Stores "hard" as the difficulty; after the restart the difficulty shown is MEDIUM while
        // days and bans load normally.
        global.addProperty("difficulty", "hard");
        Files.writeString(files.resolve("global.json"), global.toString());
        // One unreadable grades entry keeps the file from being written over with what was read.
        JsonObject grades = JsonParser.parseString(Files.readString(files.resolve("grades.json"))).getAsJsonObject();
        // Adds an entry named broken with value 0 to the grades file.
        grades.addProperty("broken", 0);
        Files.writeString(files.resolve("grades.json"), grades.toString());

        // The new server opens the world folder that contains lansaza, so it reads the files left
        // by the stop.
        MinecraftServer server = new MinecraftServer(files.getParent());
        server.start();
        class_3222 player = server.join(game.player.method_7334());
        server.runCommand(player, "quiz days");
        server.runCommand(player, "quiz bans");
        server.runCommand(player, "quiz difficulty");
        assertEquals(List.of("§7[quiz] Проверка каждые §e7 дней", "§7[quiz] Отключённые предметы: §eminecraft:elytra",
                "§7[quiz] Сложность: §e" + GlobalState.difficultyName(GlobalState.MEDIUM)), player.chat);
        assertArrayEquals(answered, Grades.DATA.get(player.method_5667()).answered);
        server.tick();
        // A day passes after reminders were turned off, and no Reminder may be sent.
        server.method_30002().method_29199(server.method_30002().method_8532() + 24000);
        server.tick();
        assertTrue(sent(player, Payloads.Reminder.class).isEmpty());
        server.runCommand(player, "quiz labyrinth");
        // The saved visit count reaches 2 after this visit, so the count from before the stop was
        // kept.
        assertEquals(2, JsonParser.parseString(Files.readString(files.resolve("labyrinth.json"))).getAsJsonObject().get("visits").getAsInt());
        server.stop();
        // After the stop grades.json must still equal the edited file, broken entry included.
        assertEquals(grades, JsonParser.parseString(Files.readString(files.resolve("grades.json"))));
    }

    @Test
    @Order(4)
    void aBanSavedInOneStartIsListedInTheNextInANewJvm() throws Exception {
        // Builds a java command from this JVM's home, input arguments and class path that starts
        // Main in a new process.
        List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        cmd.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main"));
        Process start = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Sends one command line and closes the process's stdin; readAllBytes then blocks until
        // the process closes its output.
        try (var in = start.getOutputStream()) { in.write("/quiz bans\n".getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
        String out = new String(start.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(out.contains("[chat] [quiz] Отключённые предметы: minecraft:elytra"), out);
    }
}
