/*
 * Follows quiz questions end to end through a shared client and server: opening by command or by
 * using a container, answering, timing out, scoring, hints, damage protection, grades, reminders
 * and settings. Answers go through Play.answer. Results are read back from the payloads sent to
 * the player and from rendered screen text. Several tests change a server setting, the health or
 * an inventory slot and set it back before returning.
 */
package com.lansaza.quiz;

import static com.lansaza.quiz.Play.answer;
import static com.lansaza.quiz.Play.last;
import static com.lansaza.quiz.Play.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.LansaZa;
import com.lansaza.client.ClientState;
import com.lansaza.client.GradesScreen;
import com.lansaza.net.Payloads;
import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** A question from its start to its score, and what rests on it. */
class QuestionJobsTest {
    /**
     * Both fields come from Play.game(). Each test acts on this player and compares payload counts
     * taken before and after a step.
     */
    private final Main game = Play.game();
    private final class_3222 player = game.player;

    /**
     * Counts the OpenQuiz payloads sent to the player so far; a rise of one between two calls
     * means exactly one question opened.
     */
    private int opened() { return sent(player, Payloads.OpenQuiz.class).size(); }

    @Test
    void askOpensAQuestionThatIsAnsweredScoredAndClosed() throws Exception {
        game.command("/quiz ask");
        game.tick(1);
        List<String> seen = game.received();
        assertTrue(seen.contains("[chat] §7[quiz] Вопрос задан."), seen.toString());
        assertTrue(seen.contains("[screen QuizScreen]"), seen.toString());
        // The timer shows 20 seconds. The same 20 is the award for a right answer checked below.
        assertTrue(seen.contains("  text Осталось 20 с — столько баллов за верный ответ"), seen.toString());
        Payloads.OpenQuiz q = last(player, Payloads.OpenQuiz.class);
        // A question offers two to four options.
        assertTrue(q.options().size() >= 2 && q.options().size() <= 4);
        assertTrue(seen.contains("  text [" + q.subject() + "]"), seen.toString());

        // Points come from the last Stats payload, so the +20 is measured against what the server
        // last reported.
        long before = last(player, Payloads.Stats.class).points();
        Payloads.Result r = answer(game, true);
        assertTrue(r.correct());
        assertEquals(20, r.awarded());
        assertEquals(before + 20, last(player, Payloads.Stats.class).points());
        assertTrue(game.render().texts().contains("ПРАВИЛЬНО! +20 баллов"));

        // After Play.closed the client has no screen open, so the quiz screen is gone.
        Play.closed(game);
        assertNull(game.client.field_1755);
    }

    @Test
    void anUnansweredQuestionTimesOutAsWrongAndIsGraded() {
        game.command("/quiz ask");
        game.tick(1);
        PlayerQuiz q = QuizManager.get(player);
        int subject = Grades.subjectIndex(q.activeSubject);
        // The subject's answered count is read before the timeout. The final check shows the
        // unanswered question counted once for that subject.
        int answered = Grades.DATA.get(player.method_5667()).answered[subject];
        q.deadlineMs -= 21_500; // the 20 s and the 1.5 s of slack have passed on the wall clock
        // One tick is enough for the expired question to be scored as wrong with 0 points.
        game.tick(1);
        Payloads.Result r = last(player, Payloads.Result.class);
        assertFalse(r.correct());
        assertEquals(0, r.awarded());
        assertTrue(game.render().texts().contains("НЕВЕРНО!"));
        assertEquals(answered + 1, Grades.DATA.get(player.method_5667()).answered[subject]);
    }

    @Test
    void aContainerAsksByItsChanceThenHoldsItsCooldown() {
        // Play.events rewrites only the container row and passes the others through unchanged.
        // With 1000 as its second number, each of the eight containers below asks at its first
        // use.
        Play.events(game, r -> r.key().equals("container") ? new Payloads.EventRow(r.key(), r.name(), true, 1000, 1, 0, 0) : r);
        class_3218 world = player.method_51469();
        class_2248[] containers = {class_2246.field_10034, class_2246.field_10380, class_2246.field_16328, class_2246.SHULKER_BOX,
                class_2246.field_9980, class_2246.field_10181, class_2246.field_16333, class_2246.field_16334};
        // Each container sits at its own x, from 20 to 27, at y 64 and z 20. useBlock must report
        // SUCCESS and open exactly one question, which is answered before the next use.
        for (int i = 0; i < containers.length; i++) {
            class_2338 pos = new class_2338(20 + i, 64, 20);
            world.method_8652(pos, containers[i].method_9564(), 3);
            int before = opened();
            assertEquals("SUCCESS", player.useBlock(class_1268.field_5808, pos).toString(), containers[i].toString());
            assertEquals(before + 1, opened(), containers[i].toString());
            answer(game, true);
        }
        // last is the eighth container at x 27; chest is the first at x 20.
        class_2338 last = new class_2338(27, 64, 20), chest = new class_2338(20, 64, 20);
        int before = opened();
        player.useBlock(class_1268.field_5808, last); // the furnace opens as usual
        assertEquals(before, opened());
        // A second use of the same container right after its question asks nothing. After 600
        // ticks it asks again, so the cooldown ends within 600 ticks.
        game.tick(600);
        player.useBlock(class_1268.field_5808, last);
        assertEquals(before + 1, opened());
        answer(game, true);

        // Sneaking with a block in hand places it against the chest.
        game.tick(600);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.STONE, 4));
        player.method_5660(true);
        assertEquals("SUCCESS", player.useBlock(class_1268.field_5808, chest).toString());
        player.method_5660(false);
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        // The count is still one above before: the sneaking use asked nothing, and the stone now
        // stands at chest.method_10084().
        assertEquals(before + 1, opened());
        assertTrue(world.method_8320(chest.method_10084()).method_27852(class_2246.STONE));
    }

    @Test
    void aHintRevealsTheAnswer() {
        player.method_31548().method_5447(5, new class_1799(LansaZa.HINT, 2));
        game.command("/quiz ask");
        game.tick(1);
        List<String> seen = game.received();
        assertTrue(seen.contains("  widget [§eПодсказка ×2]"), seen.toString());
        PlayerQuiz q = QuizManager.get(player);
        // The expected text numbers options from 1: with activeCorrect 2 it reads "Правильный
        // ответ 3) " followed by the third option.
        String answerText = "Правильный ответ " + (q.activeCorrect + 1) + ") " + q.activeOptions.get(q.activeCorrect);
        game.click("Подсказка");
        assertEquals(answerText, last(player, Payloads.HintReveal.class).text());
        // Only the first 16 characters of the reveal are searched for in the screen texts joined
        // with spaces.
        assertTrue(String.join(" ", game.render().texts()).contains(answerText.substring(0, 16)));
        // One hint was spent: the stack in slot 5 went from 2 to 1.
        assertEquals(1, player.method_31548().method_5438(5).method_7947());
        answer(game, true);
        player.method_31548().method_5447(5, class_1799.field_8037);
    }

    @Test
    void damageIsRefusedWhileAnsweringAndForTheGraceTime() {
        class_3218 world = player.method_51469();
        float health = player.method_6032();
        game.command("/quiz ask");
        // This damage attempt comes before any tick, while the question is open, and must be
        // refused.
        assertFalse(player.method_64397(world, world.method_48963().method_48830(), 4f));
        answer(game, true);
        // graceTicks - 2 ticks after the answer the player is still protected and health is
        // unchanged. Two ticks later the same 4 damage lands.
        game.tick(GlobalState.graceTicks - 2);
        assertFalse(player.method_64397(world, world.method_48963().method_48830(), 4f));
        assertEquals(health, player.method_6032());
        game.tick(2);
        assertTrue(player.method_64397(world, world.method_48963().method_48830(), 4f));
        assertEquals(health - 4, player.method_6032());
        player.method_6033(health);
    }

    @Test
    void gradesShowAndAreResetByPressingTwice() throws Exception {
        game.command("/quiz ask");
        String subject = QuizManager.get(player).activeSubject;
        answer(game, true);
        Play.closed(game);
        // G opens the grades screen within two ticks. counts is built from the player's Grades
        // entry as "(correct/answered)", e.g. "(3/4)" for 3 right out of 4.
        game.key("G");
        game.tick(2);
        assertTrue(game.client.field_1755 instanceof GradesScreen);
        Grades.Entry mine = Grades.DATA.get(player.method_5667());
        int i = Grades.subjectIndex(subject);
        String counts = "(" + mine.correct[i] + "/" + mine.answered[i] + ")";
        List<String> texts = game.render().texts();
        assertTrue(texts.contains("Player"), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t.startsWith(subject + ": ") && t.endsWith(counts)), texts.toString());
        game.click("Топ");
        assertTrue(game.render().texts().stream().anyMatch(t -> t.startsWith("1. Player — ")));

        // Resetting all grades takes two clicks, the second on "Точно?". Afterwards the player tab
        // shows the subject as "— (0/0)".
        assertTrue(game.click("Сбросить все оценки"));
        game.click("Точно?");
        assertTrue(game.received().contains("[chat] §eВсе оценки сброшены."));
        game.click("Игрок");
        assertTrue(game.render().texts().contains(subject + ": — (0/0)"));
        game.click("Готово");
        // /quiz grades opens the same screen as the G key.
        game.command("/quiz grades");
        assertTrue(game.client.field_1755 instanceof GradesScreen);
        game.click("Готово");
    }

    @Test
    void statsRemindersAndDaysRespond() throws Exception {
        Play.closed(game);
        // K toggles the stats overlay: the first press shows the "Баллы:" line and the second
        // hides it.
        game.key("K");
        game.tick(1);
        assertTrue(game.render().texts().stream().anyMatch(t -> t.startsWith("Баллы:")), game.render().drawn + " " + game.client.field_1755);
        game.key("K");
        game.tick(1);
        assertFalse(game.render().texts().stream().anyMatch(t -> t.startsWith("Баллы:")));

        class_3218 world = game.server.method_30002();
        game.command("/quiz days");
        game.command("/quiz days 5");
        int stats = sent(player, Payloads.Stats.class).size();
        // The clock jumps to the next multiple of 24000, so the next tick starts a new day. That
        // tick sends Stats and a reminder title whose day count matches the last Reminder payload,
        // worded by QuizManager.daysWord.
        world.method_29199((world.method_8532() / 24000 + 1) * 24000);
        game.tick(1);
        List<String> seen = game.received();
        assertTrue(seen.contains("[chat] §7[quiz] Теперь проверка каждые §e5 дней"), seen.toString());
        assertTrue(sent(player, Payloads.Stats.class).size() > stats);
        int left = last(player, Payloads.Reminder.class).daysLeft();
        assertTrue(seen.contains("[title] §6До проверки осталось §e" + left + " " + QuizManager.daysWord(left)), seen.toString());

        // With the player's reminders off, a day later no new Reminder payload is sent.
        game.command("/quiz reminder off");
        int reminders = sent(player, Payloads.Reminder.class).size();
        world.method_29199(world.method_8532() + 24000);
        game.tick(1);
        assertEquals(reminders, sent(player, Payloads.Reminder.class).size());
        // Turning reminders off for all overrides the player's own choice: switching his back on
        // only brings a chat line saying the admin turned them off for everyone.
        game.command("/quiz reminder all off");
        game.command("/quiz reminder on");
        seen = game.received();
        assertTrue(seen.contains("[chat] §7[quiz] Напоминания о проверке для всех: §cвыкл"), seen.toString());
        assertTrue(seen.contains("[chat] §7[quiz] Напоминания о проверке включены (но админ выключил их для всех)."), seen.toString());
        // Both reminder settings go back on and the interval back to 3 days.
        game.command("/quiz reminder all on");
        game.command("/quiz days 3");
    }

    // ---- the rules these jobs rest on ----

    @Test
    void aWrongAnswerScoresNothingAndShowsTheRightOptionOnlyWithAnswersOn() {
        // Runs once with answers shown and once hidden. A wrong answer gives 0 points either way.
        // correctIndex is the right option's index when shown and -1 otherwise, and the
        // "Правильно:" line is drawn only in the first case.
        for (boolean shown : new boolean[] {true, false}) {
            game.command(shown ? "/quiz answers on" : "/quiz answers off");
            game.command("/quiz ask");
            PlayerQuiz q = QuizManager.get(player);
            String right = q.activeOptions.get(q.activeCorrect);
            int correct = q.activeCorrect;
            Payloads.Result r = answer(game, false);
            assertEquals(0, r.awarded());
            assertEquals(shown ? correct : -1, r.correctIndex());
            assertEquals(shown, game.render().texts().contains("Правильно: " + right));
        }
        game.command("/quiz answers on");
    }

    @Test
    void questionsAskedWhileOneIsOpenComeOneByOneAfterThePause() {
        game.command("/quiz ask");
        game.command("/quiz ask");
        game.command("/quiz ask");
        // The first ask opened at once and the other two wait, so before already counts it. Each
        // later one opens exactly reaskTicks after an answer, never a tick sooner, for before + 2
        // in all and nothing after the third answer.
        int before = opened();
        answer(game, true);
        game.tick(QuizManager.reaskTicks() - 1);
        assertEquals(before, opened());
        game.tick(1);
        assertEquals(before + 1, opened());
        answer(game, true);
        game.tick(QuizManager.reaskTicks());
        assertEquals(before + 2, opened());
        answer(game, true);
        game.tick(QuizManager.reaskTicks());
        assertEquals(before + 2, opened());

        // With the game mode set to class_1934.field_9219 the ask is refused with a chat line and
        // opens nothing. The mode then goes back to class_1934.field_9215.
        player.method_7336(net.minecraft.class_1934.field_9219);
        game.command("/quiz ask");
        player.method_7336(net.minecraft.class_1934.field_9215);
        assertTrue(game.received().contains("[chat] §7Сейчас вопросы не задаются (наказание/охота/захват/лабиринт)."));
        assertEquals(before + 2, opened());
    }

    @Test
    void aContainerWithoutChanceOrWithADelayOpensAsUsual() {
        class_2338 barrel = new class_2338(30, 64, 20);
        player.method_51469().method_8652(barrel, class_2246.field_16328.method_9564(), 3);
        // With 0 as the row's second number, the barrel opens as usual with SUCCESS and asks
        // nothing.
        Play.events(game, r -> r.key().equals("container") ? new Payloads.EventRow(r.key(), r.name(), true, 0, 1, 0, 0) : r);
        int before = opened();
        assertEquals("SUCCESS", player.useBlock(class_1268.field_5808, barrel).toString());
        assertEquals(before, opened());

        // With 20 as the fourth number, the question comes 20 ticks after the use, not at 19. With
        // 2 as the third, a second question follows reaskTicks after the first answer.
        Play.events(game, r -> r.key().equals("container") ? new Payloads.EventRow(r.key(), r.name(), true, 1000, 2, 20, 0) : r);
        assertEquals("SUCCESS", player.useBlock(class_1268.field_5808, barrel).toString());
        game.tick(19);
        assertEquals(before, opened());
        game.tick(1);
        assertEquals(before + 1, opened());
        answer(game, true);
        game.tick(QuizManager.reaskTicks());
        assertEquals(before + 2, opened());
        answer(game, true);
    }

    @Test
    void aHintIsSpentOncePerQuestionAndNotWhenHintsAreOff() {
        player.method_31548().method_5447(6, new class_1799(LansaZa.HINT, 3));
        game.command("/quiz ask");
        int qid = QuizManager.get(player).activeQid;
        game.tick(1);
        game.click("Подсказка");
        // Sending UseHint by hand for the same qid after the click neither reveals twice nor
        // spends a second hint: one HintReveal, 2 of 3 hints left.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new Payloads.UseHint(qid, 1));
        assertEquals(1, sent(player, Payloads.HintReveal.class).stream().filter(h -> h.qid() == qid).count());
        assertEquals(2, player.method_31548().method_5438(6).method_7947());
        answer(game, true);

        // With hints off, UseHint gets no HintInfo reply, spends nothing, and the screen shows no
        // hint line.
        game.command("/quiz hints off");
        game.command("/quiz ask");
        int off = QuizManager.get(player).activeQid;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new Payloads.UseHint(off, 1));
        assertTrue(sent(player, Payloads.HintInfo.class).stream().noneMatch(h -> h.qid() == off));
        assertEquals(2, player.method_31548().method_5438(6).method_7947());
        game.tick(1);
        assertFalse(game.received().stream().anyMatch(l -> l.contains("Подсказка")));
        answer(game, true);
        game.command("/quiz hints on");
        player.method_31548().method_5447(6, class_1799.field_8037);
    }

    @Test
    void withoutGraceTheAnswerEndsTheProtectionAtOnce() {
        class_3218 world = player.method_51469();
        float health = player.method_6032();
        // With grace 0 the open question still blocks even 1000 damage, but once it is answered
        // the next hit lands with no tick in between.
        game.command("/quiz grace 0");
        game.command("/quiz ask");
        assertFalse(player.method_64397(world, world.method_48963().method_48830(), 1000f));
        answer(game, true);
        assertTrue(player.method_64397(world, world.method_48963().method_48830(), 4f));
        assertEquals(health - 4, player.method_6032());
        player.method_6033(health);
        // Grace is set back to 2 before a final wait of reaskTicks ticks.
        game.command("/quiz grace 2");
        game.tick(QuizManager.reaskTicks());
    }

    @Test
    void aPlayerWhoIsNoOperatorResetsOnlyTheirOwnGrades() {
        game.command("/quiz ask");
        answer(game, true);
        int mine = java.util.Arrays.stream(Grades.DATA.get(player.method_5667()).answered).sum();
        class_3222 bob = game.join("Bob");
        // Bob's ResetGrades(0) resets only his own grades. He gets the personal reset line, his
        // GradesData does not offer a reset for all, and the first player's answered total is
        // unchanged.
        net.fabricmc.fabric.impl.networking.NetworkingImpl.sendToServer(bob, new Payloads.ResetGrades(0));
        assertEquals(List.of("§eТвои оценки сброшены."), bob.chat);
        assertFalse(last(bob, Payloads.GradesData.class).canResetAll());
        assertEquals(mine, java.util.Arrays.stream(Grades.DATA.get(player.method_5667()).answered).sum());
        game.leave(bob);
    }

    @Test
    void aReminderFollowsTheClientsChoice() throws Exception {
        Play.closed(game);
        class_3218 world = game.server.method_30002();
        com.lansaza.client.ClientConfig config = com.lansaza.client.ClientConfig.INSTANCE;
        PlayerQuiz q = QuizManager.get(player);
        // Expected prefixes for reminder modes 1 to 3: a subtitle, a chat line, or nothing.
        String[] shown = {"[subtitle] ", "[chat] §6[Квиз] ", null};
        for (int mode = 1; mode <= 3; mode++) {
            config.reminderMode = mode;
            // Each pass sets cycleStartDay to the day after the current one and then advances a
            // full 24000, expecting the "3 дня" line each time. For mode 3 shown is null, so the
            // line must be absent. The string searched for then begins with "null". No mode may
            // put the line in a title.
            q.cyc.cycleStartDay = world.method_8532() / 24000 + 1;
            world.method_29199(world.method_8532() + 24000);
            game.tick(1);
            List<String> seen = game.received();
            String line = "§6До проверки осталось §e3 дня";
            assertEquals(shown[mode - 1] != null, seen.contains(shown[mode - 1] + line), seen.toString());
            assertFalse(seen.contains("[title] " + line), seen.toString());
        }
        config.reminderMode = 0;
    }
}
