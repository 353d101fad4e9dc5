/*
 * Drives shared (team) hunts end to end on a running game. huntWithFriend starts a hunt with a
 * second player 150 along x from Stalin and the local player 5 from him, with seven bread in slot
 * 0. dieAndRespawn waits until the local player is down and clicks Respawn. The tests check what
 * follows such a death: a question round taken as spectator, items held back until the hunt ends,
 * a totem that spares the round, a round lost on two wrong answers, and the two early endings when
 * players drop out.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.stalin.StalinEntity;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1684;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_3222;
import net.minecraft.class_418;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class SharedHuntTest {
    /**
     * Joined on the first huntWithFriend call and kept for the whole run, so later tests reuse one
     * player rather than joining the same profile again.
     */
    private static class_3222 friend;

    /** A shared (team) hunt with a second player far from Stalin and the local player next to him, holding bread. */
    private static StalinEntity huntWithFriend(Main game) {
        if (friend == null) {
            // nameUUIDFromBytes is deterministic, so the friend gets the same id on every run.
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Friend".getBytes()), "Friend");
            game.server.method_3760().method_14582(profile);
            friend = game.server.join(profile);
        }
        game.command("/quiz mode team");
        game.command("/quiz reset");
        if (!friend.method_5805()) game.server.method_3760().respawn(friend, false);
        game.server.runCommand(friend, "quiz reset");
        game.command("/quiz hunt");
        StalinEntity st = Hunts.stalin(game, game.player);
        // With the friend at +150 and the local player at +5, the local player is the nearest, and
        // per the announcement Stalin chases the nearest.
        friend.method_5814(st.method_23317() + 150, st.method_23318(), st.method_23321());
        game.player.method_5814(st.method_23317() + 5, st.method_23318(), st.method_23321());
        game.player.method_31548().method_5447(0, new class_1799(class_1802.BREAD, 7));
        return st;
    }

    /** Ticks until Stalin has struck the local player down; then the player clicks Respawn. */
    private static void dieAndRespawn(Main game) {
        Hunts.until(game, 200, () -> !game.player.method_5805());
        // The Respawn button clicked next belongs to this screen, so the screen has to be open
        // first.
        assertTrue(game.client.field_1755 instanceof class_418);
        game.click("Respawn");
        // One tick lets the respawn go through before the caller inspects the player.
        game.tick(1);
    }

    @Test
    void deathInASharedHuntGivesTheDeathRoundAsSpectatorAndTheHuntsEndRestoresThePlayer() {
        Main game = Game.get();
        StalinEntity st = huntWithFriend(game);
        // The announcement says to hold out 6 min 24 s, with 2 players and Stalin chasing the
        // nearest.
        assertTrue(game.player.chat.contains("§4§lТоварищ Сталин пришёл. Продержитесь 6 мин 24 с. §7(игроков: 2, он преследует ближайшего)"));
        dieAndRespawn(game);
        // After respawning, the player spectates and slot 0 is empty: the items are held back, not
        // dropped or returned.
        assertTrue(game.player.method_7325());
        assertTrue(game.player.method_31548().method_5438(0).method_7960());
        List<String> got = game.received();
        assertTrue(got.contains("[chat] §7Ты погиб. Пока идёт охота, ты только наблюдаешь."), got::toString);
        assertTrue(got.stream().anyMatch(s -> s.startsWith("  text Вопрос 1/10")), got::toString);
        // Each of the DEATH_QUESTIONS answers is correct and gets its own tick to be processed.
        for (int i = 0; i < HuntManager.DEATH_QUESTIONS; i++) {
            Hunts.answer(game, true);
            game.tick(1);
        }
        assertTrue(game.received().contains("[action bar] §a§lДопрос сдан. Вещи вернутся при возрождении."));
        assertTrue(game.player.method_31548().method_5438(0).method_7960());

        var w = friend.method_51469();
        // Calling this on Stalin with a source built for the friend and 1024 is what ends the hunt
        // in this test.
        st.method_64397(w, w.method_48963().method_48802(friend), 1024);
        game.tick(1);
        assertEquals(class_1934.field_9215, game.player.gameMode());
        assertEquals(7, game.player.method_31548().method_5438(0).method_7947());
        // The chat line reads that the hunt is over and the player is back in the game.
        assertTrue(game.player.chat.contains("§aОхота окончена — ты снова в игре."));
    }

    @Test
    void totemSavesFromTheDeathRoundAndTwoMistakesLoseTheItems() {
        Main game = Game.get();
        huntWithFriend(game);
        game.player.method_6122(class_1268.field_5810, new class_1799(class_1802.TOTEM_OF_UNDYING));
        Hunts.until(game, 200, () -> game.player.method_6032() < 10);
        assertTrue(game.player.method_5805());
        assertTrue(game.player.method_6079().method_7960());
        assertEquals(7, game.player.method_31548().method_5438(0).method_7947());
        assertFalse(QuizManager.get(game.player).deathQuizPending);

        dieAndRespawn(game);
        // Two wrong answers are enough to fail the round; the test does not answer all
        // DEATH_QUESTIONS.
        Hunts.answer(game, false);
        game.tick(1);
        Hunts.answer(game, false);
        game.tick(1);
        assertTrue(game.received().contains("[action bar] §c§lДопрос провален. Инвентарь потерян."));
        game.command("/quiz hunt");
        var w = friend.method_51469();
        Hunts.stalin(game, friend).method_64397(w, w.method_48963().method_48802(friend), 1024);
        game.tick(1);
        // Ending the hunt lifts spectator mode, but after a failed round the bread stays gone.
        assertFalse(game.player.method_7325());
        assertTrue(game.player.method_31548().method_5438(0).method_7960());
    }

    @Test
    void huntEndsWhenNobodyIsLeftUpTopAndMostDownBlowsTheChests() {
        Main game = Game.get();
        game.command("/quiz huntfall pearl 100");
        huntWithFriend(game);
        dieAndRespawn(game);
        // The friend throws a pearl at the ground and falls into the labyrinth.
        var w = friend.method_51469();
        // Stone is put at the block below the friend so the pearl, sent downward, lands at once.
        w.method_8501(friend.method_24515().method_10074(), class_2246.STONE.method_9564());
        class_1684 pearl = new class_1684(w, friend, new class_1799(class_1802.field_8634));
        pearl.method_18800(0, -1, 0);
        w.method_8649(pearl);
        Hunts.until(game, 20, () -> Labyrinth.inSession(friend));
        game.tick(1);
        // When the friend enters the labyrinth and the local player is spectating, nobody is left
        // up top, so Stalin leaves and the hunt stops.
        assertTrue(game.player.chat.contains("§5Никого не осталось наверху. Сталин уходит."), game.player.chat::toString);
        assertFalse(HuntManager.cycle(game.player).hunting());

        class_2338 chest = new class_2338(40, 64, 40);
        StalinEntity st = huntWithFriend(game);
        // Stocks a chest at (40, 64, 40) with 3 items so the blast's effect can be checked.
        Hunts.chest(game, game.player, chest, 2, new class_1799(class_1802.field_8477, 3));
        dieAndRespawn(game);
        friend.method_64397(w, w.method_48963().method_48830(), 100);
        game.tick(1);
        // With both players out, 2 of 2 is more than half, so Stalin blows up the chests; then,
        // with everyone out, he leaves.
        assertTrue(game.player.chat.contains("§4§lБольше половины выбыло. Сталин взрывает сундуки."));
        assertTrue(game.player.chat.contains("§4Все ликвидированы. Сталин уходит."));
        assertTrue(w.method_8320(chest).method_26215());
        // The chest's block is gone, and its 3 items lie in the world as one item entity.
        assertTrue(w.entities().stream().anyMatch(e -> e instanceof class_1542 i && i.method_6983().method_7947() == 3));
        assertNull(Hunts.stalin(game, game.player));
        assertTrue(st.method_31481());
    }
}
