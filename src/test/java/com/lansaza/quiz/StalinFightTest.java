package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.util.List;
import net.minecraft.class_10691;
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
        assertTrue(Play.sent(game.player, Payloads.Voice.class).contains(new Payloads.Voice(st.method_5628(), 0)));

        List<class_1667> arrows = w.entities().stream().filter(e -> e instanceof class_1667 a && a.method_24921() == st).map(e -> (class_1667) e).toList();
        assertFalse(arrows.isEmpty());
        class_1667 arrow = arrows.get(0);
        assertEquals(2.0, arrow.method_7448());
        assertEquals(class_1665.class_1666.field_7592, arrow.field_7572);
        assertEquals(3.0, arrow.method_18798().method_1033(), 1e-6);
        List<class_10691> potions = w.entities().stream().filter(e -> e instanceof class_10691 p && p.method_24921() == st).map(e -> (class_10691) e).toList();
        assertFalse(potions.isEmpty());
        var effect = potions.get(0).getStack().get(class_9334.field_49651).effects().get(0);
        assertEquals(class_1294.field_5909, effect.method_5579());

        // The player stops running: Stalin closes in and strikes for 10.
        for (int t = 0; t < 200 && game.player.method_6032() == 20; t++) game.tick(1);
        assertEquals(10, game.player.method_6032());
        assertTrue(st.method_5739(game.player) <= 3.3);
    }
}
