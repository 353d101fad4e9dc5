/*
 * Runs team-mode quiz rounds with the local player and Bob, who joins before each test and leaves
 * after it. Setup switches to team mode, sets grace 0 and ticks through the re-ask delay so /quiz
 * ask opens a question at once, then empties the received log. vote sends the local answer as a
 * click in the open screen and Bob's as a payload, so both paths reach the server. The tests read
 * QuizManager.Team for the question id and the correct option, and check the payloads each client
 * got.
 */
package com.lansaza.quiz;

import static com.lansaza.quiz.Play.last;
import static com.lansaza.quiz.Play.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import java.util.List;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One question for every player in team mode, decided by their votes; and the team's hint vote. */
class TeamModeTest {
    private final Main game = Play.game();
    private final class_3222 player = game.player;
    private class_3222 bob;

    @BeforeEach
    void teamOfTwo() {
        bob = game.join("Bob");
        game.command("/quiz mode team");
        game.command("/quiz grace 0");
        // Lets any wait left from an earlier round run out, so the test's first /quiz ask is not
        // held back.
        game.tick(QuizManager.reaskTicks());
        // Empties the received log so each test sees only its own messages.
        game.received();
    }

    @AfterEach
    void solo() {
        game.command("/quiz mode solo");
        game.leave(bob);
        // Turned off again because a test turns pause on and the game is shared across tests.
        game.command("/quiz pause off");
    }

    /** The local player clicks an option; the other one answers through their client. */
    private void vote(int mine, int bobs) {
        game.tick(1);
        // Option labels are 1-based: mine = 0 clicks "1) ".
        game.click((mine + 1) + ") ");
        // A negative bobs means Bob does not vote.
        if (bobs >= 0) NetworkingImpl.sendToServer(bob, new Payloads.Answer(QuizManager.Team.qid, bobs));
    }

    @Test
    void theTeamVotesAndTheWorldWaitsForIt() {
        game.command("/quiz pause on");
        // Bob joined before the mode switch, so the first line in his chat is the mode
        // announcement.
        assertEquals("§6[Квиз] §fРежим: §e" + GlobalState.modeName(GlobalState.TEAM), bob.chat.get(0));
        long shared = GlobalState.shared.points;
        game.command("/quiz ask");
        Payloads.OpenQuiz q = last(bob, Payloads.OpenQuiz.class);
        assertEquals(q, last(player, Payloads.OpenQuiz.class));
        assertEquals(3, q.mode());
        assertEquals(30, q.seconds());
        assertTrue(game.server.method_54833().method_54754());
        game.tick(1);
        assertTrue(game.client.field_1755.method_25421());

        int right = QuizManager.Team.correct;
        vote(right, -1);
        List<String> drawn = game.render().drawn;
        assertTrue(drawn.stream().anyMatch(d -> d.startsWith("head minecraft:skins/" + player.method_5667())), drawn.toString());
        // After one vote the screen shows the voters' heads and "Votes: 1 of 2 — waiting for the
        // rest".
        assertTrue(game.render().texts().contains("Голосов: 1 из 2 — ждём остальных"));
        assertEquals(1, last(bob, Payloads.Votes.class).uuids().size());

        NetworkingImpl.sendToServer(bob, new Payloads.Answer(q.qid(), (right + 1) % q.options().size()));
        Payloads.Result r = last(bob, Payloads.Result.class);
        assertEquals(r, last(player, Payloads.Result.class));
        assertTrue(r.correct());
        assertEquals(3, r.mode());
        // The shared points rise by exactly the amount the result awarded.
        assertEquals(shared + r.awarded(), GlobalState.shared.points);
        assertFalse(game.server.method_54833().method_54754());
    }

    // ---- the rules these jobs rest on ----

    @Test
    void theMostVotedOptionWinsAndEachVoterIsGraded() {
        game.command("/quiz ask");
        int right = QuizManager.Team.correct, wrong = (right + 1) % QuizManager.Team.options.size();
        int subject = Grades.subjectIndex(QuizManager.Team.subject);
        int bobsRight = Grades.DATA.get(bob.method_5667()).correct[subject];
        int mineRight = Grades.DATA.get(player.method_5667()).correct[subject];
        vote(wrong, right);
        assertFalse(last(bob, Payloads.Result.class).correct());
        assertEquals(0, last(bob, Payloads.Result.class).awarded());
        // Grades follow each voter's own answer: Bob's right answer counts for his subject
        // although the team's result is wrong and awards 0.
        assertEquals(bobsRight + 1, Grades.DATA.get(bob.method_5667()).correct[subject]);
        assertEquals(mineRight, Grades.DATA.get(player.method_5667()).correct[subject]);
    }

    @Test
    void anAfkOrDepartedPlayerIsNotWaitedFor() throws Exception {
        NetworkingImpl.sendToServer(bob, new Payloads.SetAfk(true));
        game.command("/quiz ask");
        int results = sent(player, Payloads.Result.class).size();
        vote(0, -1);
        // While Bob is AFK, two ticks after the local vote there is still no result, because the
        // wait is timed on the wall clock.
        game.tick(2);
        assertEquals(results, sent(player, Payloads.Result.class).size());
        // Sleeps past AFK_VOTE_WAIT_MS so the next tick gives up on Bob and sends the result.
        Thread.sleep(QuizManager.AFK_VOTE_WAIT_MS + 100);
        game.tick(1);
        assertEquals(results + 1, sent(player, Payloads.Result.class).size());

        NetworkingImpl.sendToServer(bob, new Payloads.SetAfk(false));
        game.tick(QuizManager.reaskTicks());
        game.command("/quiz ask");
        game.leave(bob);
        // With Bob gone, the result follows the lone vote without any extra ticks.
        vote(0, -1);
        assertEquals(results + 2, sent(player, Payloads.Result.class).size());
        // Bob rejoins so the after-each teardown has someone to remove.
        bob = game.join("Bob");
    }

    @Test
    void aMajorityForTheHintSpendsOneOfTheTeamsAndHalfAgainstDropsIt() {
        player.method_31548().method_5447(7, new class_1799(LansaZa.HINT, 2));
        for (boolean bobFor : new boolean[] {true, false}) {
            game.command("/quiz ask");
            int qid = QuizManager.Team.qid;
            game.tick(1);
            game.click("Подсказка ×2");
            NetworkingImpl.sendToServer(bob, new Payloads.UseHint(qid, bobFor ? 1 : 0));
            // With Bob for, the vote is 2 of 2 and both clients get a reveal; against, it is 1 of
            // 2, which is only half, so neither does.
            assertEquals(bobFor, sent(bob, Payloads.HintReveal.class).stream().anyMatch(h -> h.qid() == qid));
            assertEquals(bobFor, sent(player, Payloads.HintReveal.class).stream().anyMatch(h -> h.qid() == qid));
            // An accepted hint uses one of the two in slot 7 (2 becomes 1); a dropped one uses
            // none.
            assertEquals(bobFor ? 1 : 2, player.method_31548().method_5438(7).method_7947());
            // Slot 7 is reset to 2 so the second pass starts the same as the first.
            player.method_31548().method_5438(7).method_7939(2);
            vote(0, 0);
            game.tick(QuizManager.reaskTicks());
        }
        player.method_31548().method_5447(7, class_1799.field_8037);
    }
}
