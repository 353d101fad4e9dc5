/*
 * Checks which chests are blown up when the player dies on a hunt from a cause other than Stalin.
 * The chests count setting picks the most used chests. Keep mode drops their contents, while
 * destroy mode loses them. A double chest blows only once, a chest no longer there is skipped, and
 * only the first death of a hunt sets off blasts. Each test gives chests a use count through
 * Hunts.chest and measures explosions as the growth of the world's explosion list.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2745;
import net.minecraft.class_3218;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ChestBlastTest {

    /**
     * Counts item entities whose stack holds exactly count items; each chest gets a distinct
     * count, so every drop can be traced to its chest.
     */
    private static long dropped(class_3218 w, int count) {
        return w.entities().stream().filter(e -> e instanceof class_1542 i && i.method_6983().method_7947() == count).count();
    }

    /** The player falls to his death (not by Stalin's hand) and respawns. */
    private static void fallToDeath(Main game) {
        var w = game.player.method_51469();
        game.player.method_64397(w, w.method_48963().method_48830(), 100);
        game.click("Respawn");
        game.tick(1);
    }

    @Test
    void soloDeathOnTheHuntBlowsTheMostUsedChests() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz chests keep");
        game.command("/quiz chests count 2");
        game.command("/quiz hunt");
        var w = game.player.method_51469();
        int booms = w.explosions.size();
        // With uses 3, 2 and 1 and count 2, the chests with 3 and 2 uses blow up and drop their 11
        // and 12 items; the one with 1 use keeps its 13.
        class_2338 most = Hunts.chest(game, game.player, new class_2338(40, 64, 0), 3, new class_1799(class_1802.field_8477, 11));
        class_2338 second = Hunts.chest(game, game.player, new class_2338(-40, 64, 0), 2, new class_1799(class_1802.field_8477, 12));
        class_2338 least = Hunts.chest(game, game.player, new class_2338(0, 64, 40), 1, new class_1799(class_1802.field_8477, 13));
        fallToDeath(game);
        assertTrue(game.player.chat.contains("§4Ты погиб на охоте. Сталин взорвал твои сундуки: 2."));
        assertEquals(2, w.explosions.size() - booms);
        assertTrue(w.method_8320(most).method_26215() && w.method_8320(second).method_26215());
        assertEquals(1, dropped(w, 11));
        assertEquals(1, dropped(w, 12));
        assertEquals(13, ((class_1263) w.method_8321(least)).method_5438(0).method_7947());
    }

    @Test
    void aDoubleChestBlowsOnceGoneChestsAreSkippedAndOnlyTheFirstDeathCounts() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz chests destroy");
        game.command("/quiz chests count 2");
        game.command("/quiz hunt");
        var w = game.player.method_51469();
        int booms = w.explosions.size();
        class_2338 left = Hunts.chest(game, game.player, new class_2338(20, 70, 20), 5, new class_1799(class_1802.field_8477, 21));
        class_2338 right = Hunts.chest(game, game.player, new class_2338(21, 70, 20), 4, new class_1799(class_1802.field_8477, 22));
        // Opposite chest types on two neighbours make them one double chest, so their 5 and 4 uses
        // take one of the two places and make one blast, at x 20.5, the centre of left.
        w.method_8501(left, w.method_8320(left).method_11657(class_2281.field_10770, class_2745.field_12574));
        w.method_8501(right, w.method_8320(right).method_11657(class_2281.field_10770, class_2745.field_12571));
        // This chest has 9 uses, the most, but stone replaces it before the death, so it is passed
        // over and left standing; the second blast goes to single, with 2 uses.
        class_2338 gone = Hunts.chest(game, game.player, new class_2338(-20, 70, -20), 9);
        w.method_8501(gone, class_2246.STONE.method_9564());
        class_2338 single = Hunts.chest(game, game.player, new class_2338(-20, 70, 20), 2, new class_1799(class_1802.field_8477, 23));
        fallToDeath(game);
        assertEquals(2, w.explosions.size() - booms);
        assertEquals(20.5, w.explosions.get(booms).x());
        assertTrue(w.method_8320(left).method_26215() && w.method_8320(right).method_26215() && w.method_8320(single).method_26215());
        assertEquals(0, dropped(w, 21) + dropped(w, 22) + dropped(w, 23));
        assertFalse(w.method_8320(gone).method_26215());

        // Registering single again and dying a second time adds no blast, so the total stays at 2.
        Hunts.chest(game, game.player, single, 1);
        fallToDeath(game);
        assertEquals(2, w.explosions.size() - booms);
    }
}
