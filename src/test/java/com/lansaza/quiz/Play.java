package com.lansaza.quiz;

import com.lansaza.Game;
import com.lansaza.client.ClientState;
import com.lansaza.net.Payloads;
import java.util.List;
import java.util.function.UnaryOperator;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;

/** What the quiz tests share: the game past its first-run setup, and what a player was sent. */
final class Play {
    private Play() {}

    /** The game of this test class; an admin has chosen the difficulty, so no first-run prompt comes. */
    static Main game() {
        Main game = Game.get();
        if (!GlobalState.setupDone) game.command("/quiz difficulty medium");
        game.received();
        return game;
    }

    static <T> List<T> sent(class_3222 p, Class<T> type) {
        return NetworkingImpl.sentTo(p).stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T last(class_3222 p, Class<T> type) {
        List<T> all = sent(p, type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The local player clicks the right or a wrong option of the question on the screen. */
    static Payloads.Result answer(Main game, boolean right) {
        game.tick(1);
        Hunts.answer(game, right);
        return last(game.player, Payloads.Result.class);
    }

    /** Waits out the 1.5 s the result of the last question stays on the screen, until the screen closes. */
    static void closed(Main game) throws InterruptedException {
        Thread.sleep(Math.max(0, ClientState.resultUntilMs - System.currentTimeMillis()) + 10);
        game.tick(1);
        game.received();
    }

    /** The admin panel is opened and saved with the event rows changed. */
    static void events(Main game, UnaryOperator<Payloads.EventRow> change) {
        game.command("/quiz settings");
        Payloads.EventConfig cfg = last(game.player, Payloads.EventConfig.class);
        game.click("Отмена");
        ClientPlayNetworking.send(new Payloads.SaveEvents(cfg.rows().stream().map(change).toList(), cfg.general()));
        game.received();
    }
}
