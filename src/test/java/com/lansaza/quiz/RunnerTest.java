/*
 * Exercises the runner corridor and the labyrinth through server commands, client payloads and
 * ticks. It covers building the corridor, the hold and countdown, the chase and trip home, death
 * in the corridor with its fifteen-question test for the lost items, and /quiz reset from each
 * state. startRun and dieInTheCorridor chain the steps several tests share. Timings are checked
 * tick by tick: the move to the labyrinth comes on the tenth tick after /quiz runner, and
 * countdown titles change every 20 ticks.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.client.ClientState;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_10185;
import net.minecraft.class_10691;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_8710;
import net.minecraft.class_9334;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The golden corridor, the death test that wins the items back, and /quiz reset. */
class RunnerTest {
    private final Main g = Game.get();

    /**
     * The tests run with a single player, the first in the server's player list.
     */
    private class_3222 player() { return g.server.method_3760().method_14571().get(0); }
    private class_3218 lab() { return g.server.method_3847(Labyrinth.LAB); }
    private List<class_8710> sent() { return NetworkingImpl.sentTo(player()); }
    /**
     * Each player's corridor starts at Runner.X0 shifted by SLOT_SPACING per runnerSlot; block and
     * position checks are made relative to this x.
     */
    private int x0() { return Runner.X0 + Runner.SLOT_SPACING * QuizManager.get(player()).runnerSlot; }

    private void run(String command) {
        g.server.runCommand(player(), command);
        // Client tasks run right after the command, so what it sent is handled before the next
        // check.
        g.client.runTasks();
    }

    private boolean is(int x, int y, int z, class_2248 block) {
        return lab().method_8320(new class_2338(x, y, z)).method_27852(block);
    }

    private List<String> lastTitles(int n) {
        List<String> t = player().titles;
        // Returns the last n titles, or all of them when fewer were shown; Math.max keeps the
        // start index at 0 or above.
        return t.subList(Math.max(0, t.size() - n), t.size());
    }

    /** From a clean state into the corridor, past the screamer and the "ready" button. */
    private void startRun() {
        run("quiz reset");
        run("quiz runner");
        // Ten ticks bring the player into the corridor. The 60 after RunReady cover the 3, 2, 1
        // countdown at 20 ticks each, so the run has begun when this returns.
        g.tick(10);
        ClientPlayNetworking.send(new Payloads.RunReady(0));
        g.tick(60);
    }

    /** Carrying five diamonds, the player stands still until Stalin catches him, then respawns. */
    private void dieInTheCorridor() {
        player().method_31548().method_5447(0, new class_1799(class_1802.field_8477, 5));
        startRun();
        // Standing still for at most 200 ticks, the player must be caught and dead, with slot 0
        // emptied. The respawn brings him back for the test.
        for (int i = 0; i < 200 && player().method_5805(); i++) g.tick(1);
        assertFalse(player().method_5805());
        assertTrue(player().method_31548().method_5438(0).method_7960());
        g.server.method_3760().respawn(player(), false);
    }

    /** Waits for the next test question and clicks the right or a wrong option. */
    private void answer(boolean right) {
        PlayerQuiz q = QuizManager.get(player());
        for (int i = 0; i < 100 && !q.hasActive; i++) g.tick(1);
        // A wrong pick is option 0, or option 1 when 0 is right: with activeCorrect 2, right
        // clicks "3) " and wrong clicks "1) ". The wait gives up after 100 ticks, and the click
        // must find its button.
        int pick = right ? q.activeCorrect : q.activeCorrect == 0 ? 1 : 0;
        assertTrue(g.click((pick + 1) + ") "));
    }

    @Test
    void runnerBuildsTheCorridorHoldsUntilReadyCountsDownAndRunsTheChaseToTheTripHome() {
        run("quiz reset");
        run("quiz runner");
        int x = x0();
        // The block checks sample the corridor layout at fixed offsets from x, ending with the
        // button at z 511 beside the block at z 512.
        assertTrue(is(x, 64, 0, class_2246.field_10205) && is(x + 4, 66, 300, class_2246.field_10205) && is(x + 2, 68, 10, class_2246.field_10171));
        assertTrue(is(x + 2, 64, 50, class_2246.field_10092) && is(x + 2, 64, 160, class_2246.field_10114));
        assertTrue(is(x, 65, 500, class_2246.field_10328) && is(x, 65, 249, class_2246.field_10153) && is(x + 2, 66, 500, class_2246.field_10124));
        assertTrue(is(x + 2, 65, 512, class_2246.field_10437) && is(x + 2, 66, 511, class_2246.field_10494));
        assertTrue(sent().contains(new Payloads.FullscreenImage(0, 2000)));

        g.tick(10);
        class_3222 p = player();
        assertSame(lab(), p.method_51469());
        // After ten ticks the player is in the labyrinth world with RunnerFreeze(2). Moved to z 8,
        // he is held back to z 2.5 while ready has not been sent.
        assertTrue(sent().contains(new Payloads.RunnerFreeze(2)));
        p.method_5814(x + 1.5, 65, 8);
        g.tick(30);
        assertEquals(List.of(x + 1.5, 65.0, 2.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        ClientPlayNetworking.send(new Payloads.RunReady(0));
        g.tick(60);
        // 60 ticks after RunReady, the last four titles are the countdown ending in RUN!.
        assertEquals(List.of("§a3", "§e2", "§61", "§c§lRUN!"), lastTitles(4));

        p.method_5814(x + 2.5, 65, 505.5);
        class_2338 button = new class_2338(x + 2, 66, 511);
        // Using the button at the corridor's end returns class_1269.field_5811 from the use
        // callback.
        assertEquals(class_1269.field_5811, UseBlockCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808,
                new class_3965(new class_243(x + 2.5, 66.5, 511), button, false)));
        g.tick(100);
        // 100 ticks later a StalinEntity stands in the box at the corridor start, z 0 to 3.
        StalinEntity stalin = lab().method_8390(StalinEntity.class, new class_238(x, 60, 0, x + 5, 70, 3), e -> true).get(0);
        // Up to 3000 ticks are allowed for the chase to end with the player back in the main world
        // at 0.5, 64, 0.5. Stalin is then removed, and the block at z 500 has changed from
        // field_10124 to field_10033.
        for (int i = 0; i < 3000 && p.method_51469() == lab(); i++) g.tick(1);
        assertSame(g.server.method_30002(), p.method_51469());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        assertTrue(stalin.method_31481());
        assertTrue(is(x + 2, 66, 500, class_2246.field_10033));
        assertTrue(p.actionBar.get(p.actionBar.size() - 1).contains("иди учи уроки"));
        assertTrue(p.getStatusEffects().stream().anyMatch(e -> e.method_5579() == class_1294.field_5916));
        boolean slownessThrown = false;
        // A thrown potion left in the labyrinth must carry effect field_5909 at amplifier 1.
        for (class_1297 e : lab().entities())
            if (e instanceof class_10691 potion)
                for (class_1293 effect : potion.getStack().get(class_9334.field_49651).effects())
                    slownessThrown |= effect.method_5579() == class_1294.field_5909 && effect.method_5578() == 1;
        assertTrue(slownessThrown);
        assertFalse(Runner.inSession(p) || QuizManager.get(p).runnerPending || QuizManager.get(p).labyrinthPending);
    }

    @Test
    void corridorPhasesFollowInOrderScreamerFrozenCountdownRun() {
        run("quiz reset");
        run("quiz runner");
        class_3222 p = player();
        // The move to the labyrinth happens exactly on the tenth tick, not the ninth.
        g.tick(9);
        assertSame(g.server.method_30002(), p.method_51469());
        g.tick(1);
        assertSame(lab(), p.method_51469());
        // With an input whose first flag is set, RunnerFreeze(1) comes on the fifth tick in the
        // labyrinth and not before.
        p.input = new class_10185(true, false, false, false, false, false, false);
        g.tick(4);
        assertFalse(sent().contains(new Payloads.RunnerFreeze(1)));
        g.tick(1);
        assertTrue(sent().contains(new Payloads.RunnerFreeze(1)));
        p.input = class_10185.DEFAULT;
        // Titles step 3, 2, 1, RUN! on exact 20-tick boundaries. RUN! arrives with RunnerFreeze(0)
        // as the last payload.
        assertEquals("§a3", lastTitles(1).get(0));
        g.tick(19);
        assertEquals("§a3", lastTitles(1).get(0));
        g.tick(1);
        assertEquals("§e2", lastTitles(1).get(0));
        g.tick(20);
        assertEquals("§61", lastTitles(1).get(0));
        g.tick(19);
        assertEquals("§61", lastTitles(1).get(0));
        g.tick(1);
        assertEquals("§c§lRUN!", lastTitles(1).get(0));
        assertEquals(new Payloads.RunnerFreeze(0), sent().get(sent().size() - 1));
        // Unlike the hold before ready, the player moved to z 30 stays there five ticks later.
        p.method_5814(x0() + 2.5, 65, 30);
        g.tick(5);
        assertEquals(30.0, p.method_23321());
        run("quiz reset");
    }

    @Test
    void deathInTheCorridorGivesTheFifteenQuestionTestThatWinsTheItemsBack() {
        dieInTheCorridor();
        PlayerQuiz q = QuizManager.get(player());
        assertTrue(q.rqActive);
        // Cycle points are set to 12. The client still shows 12 after fourteen right answers, so
        // these questions do not change points.
        HuntManager.cycle(player()).points = 12;
        for (int i = 0; i < 14; i++) answer(true);
        assertTrue(q.rqActive);
        assertEquals(12, ClientState.points);
        // The fifteenth right answer ends the test, with CloseScreen(5) as the last payload.
        answer(true);
        g.tick(1);
        assertFalse(q.rqActive);
        assertEquals(new Payloads.CloseScreen(5), sent().get(sent().size() - 1));

        run("quiz runner");
        // Eleven ticks after /quiz runner the player is in the corridor again. The five lost items
        // lie as drops within one block of rqX, rqY, rqZ.
        g.tick(11);
        List<class_1542> items = lab().method_8390(class_1542.class, new class_238(q.rqX - 1, q.rqY - 1, q.rqZ - 1, q.rqX + 1, q.rqY + 1, q.rqZ + 1),
                e -> e.method_6983().method_31574(class_1802.field_8477));
        assertEquals(5, items.stream().mapToInt(e -> e.method_6983().method_7947()).sum());
        run("quiz reset");
    }

    @Test
    void theCorridorTestIsLostAtTheSecondMistake() {
        dieInTheCorridor();
        PlayerQuiz q = QuizManager.get(player());
        int piles = q.runnerPiles.size();
        // One mistake is allowed. The second ends the test with CloseScreen(6), rqItems emptied
        // and runnerPiles not grown.
        answer(false);
        answer(true);
        assertTrue(q.rqActive);
        answer(false);
        g.tick(1);
        assertFalse(q.rqActive);
        assertTrue(q.rqItems.isEmpty());
        assertEquals(piles, q.runnerPiles.size());
        assertEquals(new Payloads.CloseScreen(6), sent().get(sent().size() - 1));
    }

    @Test
    void resetDuringTheCorridorTestGivesTheItemsBackAndQuestionsAreAskedAgain() {
        dieInTheCorridor();
        answer(true);
        // A reset after one answer puts the five items back in slot 0 and lets /quiz ask open a
        // question again.
        run("quiz reset");
        class_1799 first = player().method_31548().method_5438(0);
        assertTrue(first.method_31574(class_1802.field_8477) && first.method_7947() == 5);
        run("quiz ask");
        assertTrue(QuizManager.get(player()).hasActive);
        run("quiz reset");
    }

    @Test
    void resetBringsThePlayerBackFromTheLabyrinthAndFromTheCorridor() {
        run("quiz reset");
        run("quiz labyrinth");
        // After /quiz labyrinth and 40 ticks the player is in the labyrinth world; reset brings
        // him back and clears the labyrinth flags.
        g.tick(40);
        class_3222 p = player();
        assertSame(lab(), p.method_51469());
        run("quiz reset");
        assertSame(g.server.method_30002(), p.method_51469());
        assertFalse(Labyrinth.inSession(p) || QuizManager.get(p).labyrinthPending);

        startRun();
        assertSame(lab(), p.method_51469());
        run("quiz reset");
        assertSame(g.server.method_30002(), p.method_51469());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        assertFalse(Runner.inSession(p) || QuizManager.get(p).runnerPending || QuizManager.get(p).labyrinthPending);
        // Reset from the corridor also sends RunnerFreeze(0), and 200 more ticks leave him in the
        // main world.
        assertTrue(sent().contains(new Payloads.RunnerFreeze(0)));
        g.tick(200);
        assertSame(g.server.method_30002(), p.method_51469());
    }
}
