/*
 * Checks the verdict of /quiz check on a cycle's answers. Under half starts a punishment day with
 * no questions, exactly half sends the player to the labyrinth, and a pass or no answers at all
 * starts a new cycle. answeredOn sets the overworld to the given day, resets so the cycle starts
 * there, then asks and answers each question with a tick between the steps. It clears the messages
 * received so far and runs the check.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import java.util.List;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class CycleCheckTest {

    /** A fresh cycle on a later day (as /time set would), then the answers given: true for right, false for wrong. */
    private static Main answered(boolean... answers) {
        var w = Game.get().server.method_30002();
        // Picks a day later than the current one and at least day 5, so every call starts a new
        // cycle; at time 30000 the day is 1, so max(5, 2) gives day 5.
        return answeredOn(Math.max(5, w.method_8532() / 24000 + 1), answers);
    }

    private static Main answeredOn(long day, boolean... answers) {
        Main game = Game.get();
        game.command("/quiz reset");
        game.server.method_30002().method_29199(day * 24000);
        game.tick(1);
        // This second reset comes after the time change and a tick, so the cycle's start day is
        // the new day.
        game.command("/quiz reset");
        for (boolean right : answers) {
            game.command("/quiz ask");
            game.tick(1);
            Hunts.answer(game, right);
            game.tick(1);
        }
        game.received();
        game.command("/quiz check");
        game.tick(1);
        return game;
    }

    @Test
    void failedCheckStartsThePunishmentDay() {
        Main game = answered(false);
        List<String> got = game.received();
        assertTrue(got.contains("[chat] §6[Проверка] §fЗа 3 дня: §a0§f из §e20 §c— меньше половины!"), got::toString);
        assertTrue(got.contains("[chat] §8[Перерыв] §7Сегодня вопросов не будет..."), got::toString);
        assertEquals(1, HuntManager.cycle(game.player).phase);
        game.command("/quiz ask");
        assertTrue(game.received().contains("[chat] §7Сейчас вопросы не задаются (наказание/охота/захват/лабиринт)."));
    }

    @Test
    void checkOnAWorldYoungerThanTheCycleGivesItsVerdictOnTheNextTick() {
        // Day 0 is younger than the 3-day cycle, yet the check still gives its verdict one tick
        // later.
        Main game = answeredOn(0, false);
        assertTrue(game.received().contains("[chat] §6[Проверка] §fЗа 3 дня: §a0§f из §e20 §c— меньше половины!"));
        assertEquals(1, HuntManager.cycle(game.player).phase);
    }

    @Test
    void exactlyHalfSendsToTheLabyrinthAndAPassOrNoAnswersStartsANewCycle() {
        // Each answer weighs 20, so one right and one wrong give 20 of 40. The labyrinth is not
        // open 59 ticks after the check (1 + 58), and it is open by 61.
        Main game = answered(true, false);
        assertTrue(game.received().contains("[chat] §6[Проверка] §fЗа 3 дня: §a20§f из §e40 §5— ровно половина. Ни туда ни сюда... в лабиринт."));
        game.tick(58);
        assertFalse(Labyrinth.inSession(game.player));
        game.tick(2);
        assertTrue(Labyrinth.inSession(game.player));

        game = answered(true);
        assertTrue(game.received().contains("[chat] §6[Проверка] §fЗа 3 дня: §a20§f из §e20 §a— зачёт!"));
        CycleState c = HuntManager.cycle(game.player);
        assertEquals(0, c.phase);
        assertEquals(0, c.potential);
        assertEquals(game.server.method_30002().method_8532() / 24000, c.cycleStartDay);

        game = answered();
        assertTrue(game.received().contains("[chat] §6[Проверка] §fЗа 3 дня: §a0§f из §e0 §a— зачёт!"));
        assertEquals(0, HuntManager.cycle(game.player).phase);
    }
}
