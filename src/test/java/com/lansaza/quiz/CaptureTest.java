/*
 * Drives the capture that follows when Stalin strikes the player down on a hunt. captured resets,
 * starts a hunt, runs any setup, gives the player bread in slot 0 and five levels, and then ticks
 * until capture begins. The tests play out the three endings: twenty right answers return the
 * goods and end the hunt, two wrong answers blow up the chosen chest and kill the player, and
 * running out of time kills him too. Messages are matched as exact Russian strings, so changing
 * the text breaks these tests.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import java.util.List;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_418;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class CaptureTest {

    /** A hunt in which the player, carrying bread and 5 levels, stands still until Stalin strikes him down. */
    private static PlayerQuiz captured(Main game, Runnable duringHunt) {
        game.command("/quiz reset");
        game.command("/quiz hunt");
        duringHunt.run();
        // The bread and levels are given after duringHunt, so the capture has something to take;
        // the first test sees slot 0 empty and levels at 0, then 7 bread and 5 levels back.
        game.player.method_31548().method_5447(0, new class_1799(class_1802.BREAD, 7));
        game.player.field_7520 = 5;
        PlayerQuiz q = QuizManager.get(game.player);
        // Waits up to 400 ticks for q.capturing, then ticks once more, so every caller starts from
        // the tick after the capture began.
        Hunts.until(game, 400, () -> q.capturing);
        game.tick(1);
        return q;
    }

    @Test
    void killedByHisOwnStalinThePlayerIsCapturedAndTwentyRightAnswersFreeHim() {
        Main game = Game.get();
        PlayerQuiz q = captured(game, () -> {});
        assertTrue(q.capturing);
        assertTrue(game.player.method_5805());
        assertEquals(20, game.player.method_6032());
        assertTrue(game.player.method_31548().method_5438(0).method_7960());
        assertEquals(0, game.player.field_7520);
        assertTrue(Hunts.stalin(game, game.player).method_5987());
        List<String> got = game.received();
        assertTrue(got.contains("  text Твои вещи у Сталина."), got::toString);
        assertTrue(got.contains("  text Вопрос 1/20   Ошибок: 0/2   Музыка: 2:33"), got::toString);
        // One right answer for each of the CAPTURE_QUESTIONS questions (the counter shows 20),
        // with a tick after each answer.
        for (int i = 0; i < HuntManager.CAPTURE_QUESTIONS; i++) {
            Hunts.answer(game, true);
            game.tick(1);
        }
        assertFalse(q.capturing);
        assertEquals(7, game.player.method_31548().method_5438(0).method_7947());
        assertEquals(5, game.player.field_7520);
        assertNull(Hunts.stalin(game, game.player));
        List<String> end = game.received();
        assertTrue(end.contains("[action bar] §a§lТы выжил."), end::toString);
        assertTrue(game.player.chat.contains("§aТы выжил. Вещи возвращены. Сталин уходит... пока что."));
        assertFalse(HuntManager.cycle(game.player).hunting());
    }

    @Test
    void firstMistakeLosesTheItemsAndTheSecondBlowsTheMinedChestsAndThePlayer() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz chests keep");
        game.command("/quiz chests count 1");
        // Keep mode with chests count 1: the chest at mined has 3 uses and the one at spared has
        // 1, so only mined is chosen, and its coordinates are shown during the capture.
        class_2338 mined = new class_2338(30, 64, 30), spared = new class_2338(-30, 64, -30);
        PlayerQuiz q = captured(game, () -> {
            Hunts.chest(game, game.player, mined, 3, new class_1799(class_1802.field_8477, 4));
            Hunts.chest(game, game.player, spared, 1, new class_1799(class_1802.field_8477, 2));
        });
        List<String> got = game.received();
        assertTrue(got.contains("  text Сундук: 30 64 30 (Верхний мир)"), got::toString);

        // After one right answer, the first wrong answer takes the stored items and levels but
        // keeps the capture going; the second wrong answer ends it.
        Hunts.answer(game, true);
        game.tick(1);
        Hunts.answer(game, false);
        game.tick(1);
        assertTrue(q.capturing);
        assertTrue(q.storedItems.isEmpty());
        assertTrue(game.player.chat.contains("§cОшибка! Инвентарь и опыт потеряны. Ещё одна — и всё взлетит."));
        Hunts.answer(game, false);
        var w = game.player.method_51469();
        assertFalse(q.capturing);
        assertFalse(game.player.method_5805());
        assertTrue(game.received().contains("[action bar] §4§lВСЁ ПОДОРВАНО"));
        assertTrue(game.client.field_1755 instanceof class_418);
        // The blast is centred on the mined block (30 + 0.5 on x and z) with power 4. In keep mode
        // its 4 items drop with a pickup delay of 20, and the spared chest still holds its 2.
        assertTrue(w.explosions.stream().anyMatch(e -> e.x() == 30.5 && e.z() == 30.5 && e.power() == 4));
        assertTrue(w.method_8320(mined).method_26215());
        assertTrue(w.entities().stream().anyMatch(e -> e instanceof class_1542 i && i.method_6983().method_7947() == 4 && i.pickupDelay() == 20));
        assertEquals(2, ((net.minecraft.class_1263) w.method_8321(spared)).method_5438(0).method_7947());
        game.click("Respawn");
        assertTrue(game.player.method_5805());
        assertFalse(HuntManager.cycle(game.player).hunting());
    }

    @Test
    void captureRunsOutAfter3080TicksAndDetonates() {
        Main game = Game.get();
        // The capture is seen on one tick, captured adds 1, and 3078 more still keep it; the next
        // tick, the 3080th, ends it with CloseScreen(2) and the player dead.
        PlayerQuiz q = captured(game, () -> {});
        assertTrue(q.capturing);
        game.tick(3078);
        assertTrue(q.capturing);
        game.tick(1);
        assertFalse(q.capturing);
        assertFalse(game.player.method_5805());
        assertTrue(Play.sent(game.player, Payloads.CloseScreen.class).contains(new Payloads.CloseScreen(2)));
        game.click("Respawn");
    }
}
