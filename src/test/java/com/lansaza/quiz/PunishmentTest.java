/*
 * Drives punishment days through chat commands and checks the delay between each stage. The tests
 * read what the server sent to the player, what the client received and drew, and which Stalin
 * entities exist in the world. Hunts.until advances the game and returns how many ticks passed
 * before its condition held, so sums of its results give times since a known start.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.util.List;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class PunishmentTest {

    @Test
    void punishmentDayBringsWarningThenScreamerThenStalin() {
        // The reset and the discarded received() call leave only later client lines for the
        // warning check below.
        Main game = Game.get();
        game.command("/quiz reset");
        game.received();
        game.command("/quiz stalin");
        // Screamer payloads are counted before the stage starts, so later checks compare against
        // this baseline and not against zero.
        int screamers = Play.sent(game.player, Payloads.Screamer.class).size();
        game.tick(20);
        List<String> got = game.received();
        assertTrue(got.stream().anyMatch(s -> s.startsWith("[sound] lansaza:stalin_warning")), got::toString);
        // The 20 ticks already run are added back, so t counts from the command: a screamer 1000
        // ticks after it makes until return 980 and t become 1000. It must land between 800 and
        // 2400.
        int t = 20 + Hunts.until(game, 2400, () -> Play.sent(game.player, Payloads.Screamer.class).size() > screamers);
        assertTrue(t >= 800 && t <= 2400, "screamer after " + t);
        assertTrue(game.received().stream().anyMatch(s -> s.startsWith("[sound] lansaza:gugu_gaga")));
        assertTrue(game.render().drawn.stream().anyMatch(s -> s.startsWith("texture lansaza:textures/gui/stalin_face.png")));
        // At the screamer no Stalin hunts the player yet; he must appear 229 to 329 ticks after
        // it.
        assertNull(Hunts.stalin(game, game.player));
        t = Hunts.until(game, 400, () -> Hunts.stalin(game, game.player) != null);
        assertTrue(t >= 229 && t <= 329, "Stalin after " + t);
        assertTrue(game.player.chat.contains("§4§lТоварищ Сталин пришёл. Продержитесь 4 мин 16 с."));
    }

    @Test
    void huntComesOnAWholeMinuteAfterAWarningOrTheDayPassesWithoutOne() {
        Main game = Game.get();
        game.command("/quiz reset");
        var w = game.server.method_30002();
        // A failed check at the start of a day: the hunt may come at any whole minute of it.
        w.method_29199((w.method_8532() / 24000 + 5) * 24000 - 1);
        // (w.method_8532() / 24000 + 5) * 24000 - 1 is one below a multiple of 24000, so this
        // single tick reaches that boundary exactly.
        game.tick(1);
        game.command("/quiz reset");
        game.command("/quiz ask");
        game.tick(1);
        Hunts.answer(game, false);
        game.command("/quiz check");
        game.tick(1);
        // c is the live CycleState, so the waits below see its phase change without fetching it
        // again.
        CycleState c = HuntManager.cycle(game.player);
        assertEquals(1, c.phase);
        int warnings = Play.sent(game.player, Payloads.PlaySound.class).size();
        int screamers = Play.sent(game.player, Payloads.Screamer.class).size();
        // Both waits also stop once phase drops to 0, so a day that ends without a warning or hunt
        // ends the wait early; huntAt is warnAt plus the second wait, both counted from the check.
        int warnAt = Hunts.until(game, 24000, () -> Play.sent(game.player, Payloads.PlaySound.class).size() > warnings || c.phase == 0);
        int huntAt = warnAt + Hunts.until(game, 24000, () -> Play.sent(game.player, Payloads.Screamer.class).size() > screamers || c.phase == 0);
        // In phase 1 the hunt fell on a multiple of 1200 ticks, a whole minute at 20 ticks a
        // second, at least 800 ticks after a warning that came no sooner than 20. The 2400 ceiling
        // is waived when the warning came at 20.
        if (c.phase == 1) {
            assertEquals(0, huntAt % 1200, "screamer at " + huntAt);
            assertTrue(warnAt >= 20 && huntAt - warnAt >= 800 && (huntAt - warnAt <= 2400 || warnAt == 20), warnAt + " " + huntAt);
        } else {
            assertTrue(game.player.chat.contains("§7Перерыв окончен. Вопросы возвращаются."));
        }

        // A failed check late in the day leaves no whole minute: no hunt, and the next day ends it.
        game.command("/quiz reset");
        // Here the value is 23000 past a multiple of 24000, leaving only 1000 ticks in the day.
        w.method_29199((w.method_8532() / 24000 + 1) * 24000 + 23000);
        game.tick(1);
        game.command("/quiz reset");
        game.command("/quiz ask");
        game.tick(1);
        Hunts.answer(game, false);
        game.command("/quiz check");
        game.tick(1);
        assertEquals(1, c.phase);
        // The three single ticks move the clock from 23000 to 23003, so 997 ticks remain until the
        // next multiple of 24000, where the phase must be back at 0. c is the object fetched in
        // the first part and is not fetched again after the reset.
        assertEquals(24000 - 23003, Hunts.until(game, 24000, () -> c.phase == 0));
        assertTrue(game.player.chat.contains("§7Перерыв окончен. Вопросы возвращаются."));
        assertNull(Hunts.stalin(game, game.player));
    }

    @Test
    void apparitionsGlimpseBeforeStalinComesAndVanishOnceSeen() {
        Main game = Game.get();
        var w = game.player.method_51469();
        // A 41 by 41 stone floor at height 63 around the origin gives the player solid ground at
        // 64, where he is moved on each day.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) w.method_8501(new class_2338(x, 63, z), class_2246.STONE.method_9564());
        List<StalinEntity> seen = new java.util.ArrayList<>();
        // Each punishment day rolls 35% every 400 ticks before the screamer: a few days bring one.
        for (int day = 0; day < 15 && seen.isEmpty(); day++) {
            game.command("/quiz reset");
            game.player.method_5808(0.5, 64, 0.5, 0, 0);
            game.command("/quiz stalin");
            int screamers = Play.sent(game.player, Payloads.Screamer.class).size();
            // The poll collects LansaZa.STALIN entities whose isHunter is false and stops at the
            // first one or at the screamer. After 15 days with none, seen stays empty and
            // seen.get(0) throws, failing the test.
            Hunts.until(game, 2400, () -> {
                seen.addAll(w.method_18198(LansaZa.STALIN, e -> !e.isHunter()));
                return !seen.isEmpty() || Play.sent(game.player, Payloads.Screamer.class).size() > screamers;
            });
        }
        StalinEntity apparition = seen.get(0);
        assertTrue(apparition.method_5987());
        game.received();
        // The mouse move turns the view. The next tick must play a sound starting with
        // lansaza:apparition_, and 20 ticks later method_31481 must hold for the apparition.
        game.mouseMove(1800, 0);
        game.tick(1);
        assertTrue(game.received().stream().anyMatch(s -> s.startsWith("[sound] lansaza:apparition_")));
        game.tick(20);
        assertTrue(apparition.method_31481());
    }
}
