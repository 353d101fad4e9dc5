/*
 * Checks the quiz screen's timing rules on the shared game. A time-out sends one Answer of -1 only
 * in modes that time out, an opening quiz waits behind the death screen, and a Result closes the
 * screen by itself after about 1.5 s only in mode 0. Quizzes arrive through send, which delivers
 * the payload and runs the client's queued tasks, and each round ends with CloseScreen(0).
 */
package com.lansaza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_418;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class QuizScreenRulesTest {
    private final Main game = Game.get();

    private void send(class_8710 payload) {
        ServerPlayNetworking.send(game.player, payload);
        game.client.runTasks();
    }

    /**
     * Opens a two-option quiz with the given id, mode and time limit, then ticks once so the
     * screen is up before the caller goes on.
     */
    private void open(int qid, int mode, int seconds) {
        send(new Payloads.OpenQuiz(qid, mode, 1, 1, seconds, 0, "Физика", "?", List.of("a", "b")));
        game.tick(1);
    }

    @Test
    void timeOutAnswersMinusOneOnceExceptInSeriesModesAndWaitsOutTheDeathScreen() {
        // Modes 0 (ordinary) and 5 (corridor test) time out; mode 2 (a capture series) never does.
        int[][] modeAndAnswers = {{0, 1}, {5, 1}, {2, 0}};
        for (int[] m : modeAndAnswers) {
            // A separate id for each mode (100, 105, 102) makes the count of Answer(qid, -1) count
            // only this round's time-outs among all payloads sent so far.
            int qid = 100 + m[0];
            // A limit of 0 seconds runs out at once. Three ticks then give the screen room to send
            // the answer more than once, which the exact count of 1 rules out.
            open(qid, m[0], 0);
            game.tick(3);
            assertEquals(m[1], NetworkingImpl.SENT_TO_SERVER.stream().filter(p -> p.equals(new Payloads.Answer(qid, -1))).count());
            send(new Payloads.CloseScreen(0));
        }
        class_418 death = new class_418(null, false);
        game.client.method_1507(death);
        // While the death screen is up the quiz must not replace it. Once it is closed, a single
        // tick brings the waiting quiz screen up.
        open(110, 0, 20);
        assertEquals(death, game.client.field_1755);
        game.client.method_1507(null);
        game.tick(1);
        assertInstanceOf(QuizScreen.class, game.client.field_1755);
        send(new Payloads.CloseScreen(0));
    }

    @Test
    void resultClosesTheScreenAfterOneAndAHalfSecondsOnlyForOrdinaryQuestions() throws InterruptedException {
        int[][] modeAndCloses = {{0, 1}, {5, 0}, {2, 0}};
        for (int[] m : modeAndCloses) {
            open(200 + m[0], m[0], 20);
            send(new Payloads.Result(true, 1, 5, 5, m[0]));
            game.tick(1);
            assertInstanceOf(QuizScreen.class, game.client.field_1755);
            // Sleeps in real time, 1.6 s, just past the 1.5 s close delay, then ticks so the
            // client can act on it.
            Thread.sleep(1600);
            game.tick(1);
            assertEquals(m[1] == 1, game.client.field_1755 == null);
            // Closes any screen still left open, so the next mode starts with none.
            send(new Payloads.CloseScreen(0));
            assertNull(game.client.field_1755);
        }
    }
}
