/*
 * Drives three hunts through /quiz commands and game ticks, and checks how each one begins and
 * ends: Stalin is killed, the anthem runs out while the player keeps away, or he is lost after
 * following the player into another world. Each test first runs /quiz reset on the game from
 * Game.get(). It finds the hunter with Hunts.stalin and advances time with game.tick or
 * Hunts.keepAway.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class HuntTest {

    @Test
    void huntBringsStalinWithBossBarAndAnthemAndEndsWhenHeIsKilled() {
        Main game = Game.get();
        game.command("/quiz reset");
        // Drains the messages received so far, so the later received() call holds only what the
        // hunt command produced.
        game.received();
        game.command("/quiz hunt");
        StalinEntity st = Hunts.stalin(game, game.player);
        assertNotNull(st);
        // Distance between Stalin and the player over the two coordinates compared; the spawn must
        // fall between 14 and 20 blocks.
        double d = Math.sqrt(Math.pow(st.method_23317() - game.player.method_23317(), 2) + Math.pow(st.method_23321() - game.player.method_23321(), 2));
        assertTrue(d >= 14 && d <= 20, "spawned " + d + " blocks away");
        assertTrue(game.player.bossBars.stream().anyMatch(b -> b.method_5414().getString().equals("Сталин")));
        List<String> got = game.received();
        assertTrue(got.contains("[sound] lansaza:anthem_stalin volume 1.0"), got::toString);
        assertTrue(got.stream().anyMatch(s -> s.contains("Товарищ Сталин пришёл. Продержитесь 4 мин 16 с.")), got::toString);

        class_3218 w = game.player.method_51469();
        // Damages him by 1024 from a source built with the player. One tick later the hint drops,
        // the coffin texture, the chat line and the empty boss bars all show that the hunt ended
        // with his death.
        st.method_64397(w, w.method_48963().method_48802(game.player), 1024);
        game.tick(1);
        // Sums the counts of every dropped LansaZa.HINT stack, so one stack of two and two stacks
        // of one both give 2.
        int hints = w.entities().stream().filter(e -> e instanceof class_1542 i && i.method_6983().method_31574(LansaZa.HINT))
                .mapToInt(e -> ((class_1542) e).method_6983().method_7947()).sum();
        assertTrue(hints >= 1 && hints <= 2, "hints " + hints);
        assertTrue(game.render().drawn.stream().anyMatch(s -> s.startsWith("texture lansaza:textures/gui/stalin_coffin.png")));
        assertTrue(game.player.chat.contains("§a§lСталин повержен! Охота окончена."));
        assertNull(Hunts.stalin(game, game.player));
        assertTrue(game.player.bossBars.isEmpty());
        // The last Music payload sent to the player must be Music(1, 0).
        assertEquals(new Payloads.Music(1, 0), Play.sent(game.player, Payloads.Music.class).get(Play.sent(game.player, Payloads.Music.class).size() - 1));
    }

    @Test
    void huntEndsWhenTheAnthemRunsOut() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz hunt");
        // After 5125 ticks the hunt must still be on, and the single tick after them ends it.
        // Throughout, keepAway holds 20 to 30 blocks between the player and Stalin.
        Hunts.keepAway(game, game.player, 5125, 20, 30);
        assertTrue(HuntManager.cycle(game.player).hunting());
        Hunts.keepAway(game, game.player, 1, 20, 30);
        assertFalse(HuntManager.cycle(game.player).hunting());
        assertTrue(game.player.chat.contains("§aГимн отзвучал. Сталин уходит... на этот раз."));
        assertNull(Hunts.stalin(game, game.player));
    }

    @Test
    void stalinFollowsThroughAPortalAndIsRespawnedWhenLost() {
        Main game = Game.get();
        game.command("/quiz reset");
        game.command("/quiz huntfall portal off");
        game.command("/quiz hunt");
        class_3218 over = game.player.method_51469(), nether = game.server.method_3847(class_1937.field_25180);
        // Moves the player into the nether world at 500, 70, 500 while Stalin stays behind.
        game.player.method_48105(nether, 500, 70, 500, Set.of(), 0, 0, true);
        // For 199 ticks Stalin stays in the overworld. On the next tick he is in the nether,
        // within half a block of the player's x of 500.
        Hunts.keepAway(game, game.player, 199, 20, 30);
        assertEquals(over, Hunts.stalin(game, game.player).method_37908());
        Hunts.keepAway(game, game.player, 1, 20, 30);
        StalinEntity st = Hunts.stalin(game, game.player);
        assertEquals(nether, st.method_37908());
        assertEquals(500, st.method_23317(), 0.5);
        // Fallen into the void he is lost; after 200 ticks without him a new one is sent.
        st.method_64397(nether, nether.method_48963().method_48831(), Float.MAX_VALUE);
        assertTrue(HuntManager.cycle(game.player).hunting());
        // The hunt runs on without him: during 201 ticks no Stalin is found, and the next tick
        // sends a new one into the player's world.
        Hunts.keepAway(game, game.player, 201, 20, 30);
        assertNull(Hunts.stalin(game, game.player));
        Hunts.keepAway(game, game.player, 1, 20, 30);
        assertEquals(nether, Hunts.stalin(game, game.player).method_37908());
    }
}
