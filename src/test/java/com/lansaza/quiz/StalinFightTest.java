/*
 * Checks Stalin's fighting and movement in solo hunts on a running game. At range he greets,
 * shoots arrows and throws potions; once the player stops moving he closes in and strikes for 10.
 * He builds up to a player standing on a pillar, digs into a box to an enclosed player, and
 * crosses deep water in a boat. huntFrom resets the quiz and places a healed player and Stalin at
 * fixed spots. Blocks placed in the shared world stay there for later tests.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.class_10691;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_1294;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_9334;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class StalinFightTest {

    @Test
    void stalinGreetsShootsThrowsPotionsAndStrikesHisTarget() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz hunt");
        StalinEntity st = Hunts.stalin(game, game.player);
        var w = game.player.method_51469();
        Hunts.keepAway(game, game.player, 1250, 13, 14);
        assertTrue(Play.sent(game.player, Payloads.Voice.class).contains(new Payloads.Voice(st.method_5628(), Payloads.Voice.GREET)));

        // Only projectiles whose owner is this Stalin count, so ones from any other source can't
        // satisfy the checks.
        List<class_1667> arrows = w.entities().stream().filter(e -> e instanceof class_1667 a && a.method_24921() == st).map(e -> (class_1667) e).toList();
        assertFalse(arrows.isEmpty());
        class_1667 arrow = arrows.get(0);
        assertEquals(2.0, arrow.method_7448());
        assertEquals(class_1665.class_1666.field_7592, arrow.field_7572);
        // The arrow's vector must have length 3.0 to within 1e-6.
        assertEquals(3.0, arrow.method_18798().method_1033(), 1e-6);
        List<class_10691> potions = w.entities().stream().filter(e -> e instanceof class_10691 p && p.method_24921() == st).map(e -> (class_10691) e).toList();
        assertFalse(potions.isEmpty());
        var effect = potions.get(0).getStack().get(class_9334.field_49651).effects().get(0);
        assertEquals(class_1294.field_5909, effect.method_5579());

        // The player stops running: Stalin closes in and strikes for 10.
        for (int t = 0; t < 200 && game.player.method_6032() == 20; t++) game.tick(1);
        assertEquals(10, game.player.method_6032());
        // 3.3 bounds how far away Stalin can be when he strikes.
        assertTrue(st.method_5739(game.player) <= 3.3);
    }

    /** A hunt on a healed player standing at (x, 64 + height, 0.5), with Stalin put at (sx, 64, 0.5). */
    private static StalinEntity huntFrom(Main game, double x, int height, double sx) {
        game.command("/quiz reset");
        game.player.method_48105(game.player.method_51469(), x, 64 + height, 0.5, Set.of(), 0, 0, true);
        // The player starts at full health so the tests can detect a strike as a drop below 20.
        game.player.method_6033(20);
        game.command("/quiz hunt");
        StalinEntity st = Hunts.stalin(game, game.player);
        st.method_5814(sx, 64, 0.5);
        return st;
    }

    @Test
    void stalinPillarsUpToAPlayerOnAPillarAndDigsThroughAWallToOneHeCannotWalkTo() {
        Main game = Game.get();
        class_3218 w = game.player.method_51469();
        // A stone column at x = 20 covering y 64 to 69 (six blocks), so with height 6 the player
        // stands on top at y = 70.
        for (int y = 64; y < 70; y++) w.method_8501(new class_2338(20, y, 0), class_2246.STONE.method_9564());
        StalinEntity st = huntFrom(game, 20.5, 6, 24.5);
        Hunts.until(game, 600, () -> st.method_23318() >= 68);
        assertTrue(st.method_23318() >= 68);
        // The block under Stalin differs from the column's stone, so it is a block he placed.
        assertTrue(w.method_8320(st.method_24515().method_10074()).method_27852(class_2246.field_10445));

        // Walled in on every side: he breaks the wall and strikes.
        for (int x = 39; x <= 41; x++)
            for (int y = 64; y <= 66; y++)
                for (int z = -1; z <= 1; z++) if (x != 40 || z != 0 || y == 66) w.method_8501(new class_2338(x, y, z), class_2246.STONE.method_9564());
        StalinEntity digger = huntFrom(game, 40.5, 0, 46.5);
        Hunts.until(game, 600, () -> game.player.method_6032() < 20);
        // Stalin starts at x = 46.5, on the +x side, so the broken blocks are the two of the wall
        // facing him at x = 41.
        assertTrue(w.method_8320(new class_2338(41, 64, 0)).method_26215() && w.method_8320(new class_2338(41, 65, 0)).method_26215());
        assertTrue(game.player.method_6032() < 20 && digger.method_5739(game.player) <= 3.3);
    }

    @Test
    void stalinTakesABoatAcrossDeepWaterAndLandsOnTheShore() {
        Main game = Game.get();
        class_3218 w = game.player.method_51469();
        // Water four deep (y 60 to 63) over x 60 to 90; the player waits past its far edge at x =
        // 110.5.
        for (int x = 60; x <= 90; x++)
            for (int y = 60; y <= 63; y++)
                for (int z = -5; z <= 5; z++) w.method_8501(new class_2338(x, y, z), class_2246.WATER.method_9564());
        StalinEntity st = huntFrom(game, 110.5, 0, 62.5);
        st.method_5814(62.5, 62, 0.5);
        game.tick(2);
        // Two ticks after he is put into the water, Stalin must already be riding a boat.
        assertTrue(st.method_5854() instanceof class_1690);
        Hunts.until(game, 300, () -> !st.method_5765() && st.method_24828());
        // x > 91 puts him past the last water column at x = 90, and y = 64 is just above the
        // water's top layer.
        assertTrue(st.method_23317() > 91 && st.method_23318() == 64);
    }
}
