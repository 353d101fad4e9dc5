package com.lansaza.quiz;

import com.lansaza.stalin.StalinEntity;
import java.util.List;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;

/** What the hunt tests share: finding Stalin, answering the open question, keeping away from him. */
final class Hunts {
    private Hunts() {}

    /** The hunter chasing this player's cycle, or null. */
    static StalinEntity stalin(Main game, class_3222 p) {
        List<StalinEntity> all = HuntManager.findStalins(game.server, HuntManager.owner(p));
        return all.isEmpty() ? null : all.get(0);
    }

    /** Clicks the right option of the question open on the local player's screen, or a wrong one. */
    static void answer(Main game, boolean right) {
        PlayerQuiz q = QuizManager.get(game.player);
        int idx = right ? q.activeCorrect : (q.activeCorrect + 1) % q.activeOptions.size();
        if (!game.click((idx + 1) + ") ")) throw new AssertionError("no question open: " + game.received());
    }

    /** Ticks until the condition holds (at most max ticks); returns the ticks run. */
    static int until(Main game, int max, java.util.function.BooleanSupplier done) {
        int t = 0;
        while (!done.getAsBoolean() && t < max) { game.tick(1); t++; }
        return t;
    }

    /** Places a chest holding the stacks, and the player opens it `uses` times (right-clicks through the Fabric callback). */
    static class_2338 chest(Main game, class_3222 p, class_2338 pos, int uses, class_1799... stacks) {
        class_3218 w = p.method_51469();
        w.method_8501(pos, class_2246.field_10034.method_9564());
        class_1263 inv = (class_1263) w.method_8321(pos);
        for (int i = 0; i < stacks.length; i++) inv.method_5447(i, stacks[i]);
        for (int i = 0; i < uses; i++)
            UseBlockCallback.EVENT.invoker().interact(p, w, class_1268.field_5808, new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), pos, false));
        return pos;
    }

    /** Runs ticks while the player keeps at least min blocks from Stalin, stepping back to `away` when he comes closer. */
    static void keepAway(Main game, class_3222 p, int ticks, double min, double away) {
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            StalinEntity st = stalin(game, p);
            if (st == null || st.method_37908() != p.method_37908() || st.method_5739(p) >= min) continue;
            class_243 dir = p.method_19538().method_1020(st.method_19538()).method_1029();
            p.method_5814(st.method_23317() + dir.field_1352 * away, p.method_23318(), st.method_23321() + dir.field_1350 * away);
        }
    }
}
