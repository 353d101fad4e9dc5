/*
 * Checks the hunt falls that drop the player into the labyrinth. An ender pearl, chorus fruit or a
 * change of dimension can each end the hunt by a chance set with /quiz huntfall, and none of them
 * does so while no hunt runs. In these tests a fall sets labyrinthPending and ends the hunt, and
 * the labyrinth session opens a couple of ticks later.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1684;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_8791;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class HuntFallTest {

    /** The player eats a chorus fruit; true if he fell instead of being moved aside. */
    private static boolean eatChorus(Main game) {
        var p = game.player;
        double x = p.method_23317(), z = p.method_23321();
        p.method_6122(class_1268.field_5808, new class_1799(class_1802.CHORUS_FRUIT));
        p.useItem(class_1268.field_5808);
        boolean fell = QuizManager.get(p).labyrinthPending;
        assertEquals(fell, x == p.method_23317() && z == p.method_23321());
        return fell;
    }

    @Test
    void anEnderPearlDuringAHuntDropsThePlayerIntoTheLabyrinth() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz huntfall pearl 100");
        game.command("/quiz hunt");
        var w = game.player.method_51469();
        // Places the player at a known spot with stone three blocks ahead and one down, then moves
        // the mouse and ticks once before throwing.
        game.player.method_48105(w, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        w.method_8501(game.player.method_24515().method_10069(0, -1, 3), class_2246.STONE.method_9564());
        game.mouseMove(0, 265);
        game.tick(1);
        game.player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8634));
        game.player.useItem(class_1268.field_5808);
        game.received();
        // Waits up to 40 ticks until no class_1684 entity is left in the world.
        Hunts.until(game, 40, () -> w.entities().stream().noneMatch(e -> e instanceof class_1684));
        List<String> got = game.received();
        assertTrue(got.contains("[chat] §5§lЗемля уходит из-под ног... ты проваливаешься в лабиринт!"), got::toString);
        assertNull(Hunts.stalin(game, game.player));
        assertFalse(HuntManager.cycle(game.player).hunting());
        // The fall removes Stalin, sends Music(1, 0), and two ticks later the labyrinth session is
        // open.
        assertTrue(Play.sent(game.player, Payloads.Music.class).contains(new Payloads.Music(1, 0)));
        game.tick(2);
        assertTrue(Labyrinth.inSession(game.player));
    }

    @Test
    void chorusAndPortalFallOnlyByTheirChanceAndOnlyDuringAHunt() {
        Main game = Game.get();
        game.command("/quiz reset");
        var over = game.server.method_30002();
        var nether = game.server.method_3847(class_1937.field_25180);
        game.command("/quiz huntfall chorus 0");
        game.command("/quiz huntfall portal off");
        game.command("/quiz hunt");
        // At chance 0, twenty meals never fall, and with portal off a move to the nether keeps the
        // hunt going.
        for (int i = 0; i < 20; i++) assertFalse(eatChorus(game));
        game.player.method_48105(nether, 0.5, 70, 0.5, Set.of(), 0, 0, true);
        assertFalse(QuizManager.get(game.player).labyrinthPending);
        assertTrue(HuntManager.cycle(game.player).hunting());

        // At 50% both outcomes come within a bounded number of meals.
        game.command("/quiz huntfall chorus 50");
        int falls = 0, stays = 0;
        // At 50 per cent the loop stops once both outcomes are seen, within 60 meals. Each fall
        // ends the hunt, so a reset and a new hunt come before the next meal.
        for (int i = 0; i < 60 && (falls == 0 || stays == 0); i++) {
            if (eatChorus(game)) {
                falls++;
                game.command("/quiz reset");
                game.command("/quiz hunt");
            } else stays++;
        }
        assertTrue(falls > 0 && stays > 0);
        game.command("/quiz reset");
        game.command("/quiz huntfall portal 100");
        // Portal is at 100, but with no hunt after the reset, moving to the overworld does not
        // fall.
        game.player.method_48105(over, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        assertFalse(QuizManager.get(game.player).labyrinthPending);

        // With the en_us locale the fall message is sent in English; ru_ru is set back at the end.
        game.player.clientOptions = new class_8791("en_us");
        game.command("/quiz hunt");
        game.player.method_48105(nether, 0.5, 70, 0.5, Set.of(), 0, 0, true);
        assertTrue(QuizManager.get(game.player).labyrinthPending);
        assertTrue(game.player.chat.contains("§5§lThe ground gives way... you fall into the labyrinth!"));
        game.player.clientOptions = new class_8791("ru_ru");
    }
}
