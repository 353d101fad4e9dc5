/*
 * Checks that game events schedule delayed series of quiz questions, counting the OpenQuiz
 * payloads sent to the player. The event table is rewritten through Play.events: set changes one
 * row's chance in permille, count and delay and keeps its step. asks runs an action, waits two
 * ticks and expects exactly one new question, then answers it so the next check starts clear.
 */
package com.lansaza.quiz;

import static com.lansaza.quiz.Play.answer;
import static com.lansaza.quiz.Play.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansaza.net.Payloads;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_161;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2010;
import net.minecraft.class_2131;
import net.minecraft.class_2140;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3988;
import net.minecraft.class_4836;
import net.minecraft.class_4838;
import net.minecraft.class_8779;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** Each event the game fires schedules its delayed series of questions. */
class EventJobsTest {
    private final Main game = Play.game();
    private final class_3222 player = game.player;
    private final class_3218 overworld = game.server.method_30002();

    private int opened() { return sent(player, Payloads.OpenQuiz.class).size(); }

    /** The event asks exactly one question within the ticks after the action, which is then answered. */
    private void asks(String event, Runnable action) {
        int before = opened();
        action.run();
        game.tick(2);
        assertEquals(before + 1, opened(), event);
        answer(game, true);
    }

    /**
     * Turns on the row with this key and replaces its chance, count and delay; every other row
     * passes through unchanged.
     */
    private void set(String key, int permille, int count, int delay) {
        Play.events(game, r -> r.key().equals(key) ? new Payloads.EventRow(r.key(), r.name(), true, permille, count, delay, r.step()) : r);
    }

    private void moveTo(class_3218 world, double x) {
        player.method_48105(world, x, 64, 0, java.util.Set.of(), 0f, 0f, false);
    }

    @Test
    void eachEventSchedulesItsDelayedSeries() {
        // With grace 0, a chance of 1000 permille, count 1 and delay 1, each event asks one
        // question within the two ticks that asks waits; events that count steps need 10 of them.
        game.command("/quiz grace 0");
        Play.events(game, r -> new Payloads.EventRow(r.key(), r.name(), true, 1000, 1, 1, r.step() > 0 ? 10 : 0));
        asks("dimension", () -> moveTo(game.server.method_3847(class_1937.field_25180), 0));
        asks("dimension back", () -> moveTo(overworld, 0));
        asks("death", () -> {
            player.method_64397(overworld, overworld.method_48963().method_48830(), 1000f);
            game.server.method_3760().respawn(player, false);
        });
        asks("sleep", () -> {
            player.sleep(new class_2338(2, 64, 2));
            // Sets the time to the start of the next day before waking, so the player wakes on the
            // next morning.
            overworld.method_29199(overworld.method_8532() / 24000 * 24000 + 24000);
            player.wakeUp();
        });
        // Ten placements, and then ten breaks, reach exactly the step of 10.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.STONE, 64));
        asks("place", () -> {
            for (int i = 0; i < 10; i++) player.useBlock(class_1268.field_5808, new class_2338(i, 70, 30));
        });
        asks("break", () -> {
            for (int i = 0; i < 10; i++) player.breakBlock(new class_2338(i, 71, 30));
        });
        asks("tame", () -> class_2131.TAME_ANIMAL.method_9132(player, new class_1429(null, overworld) {}));
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.BREAD, 3));
        asks("eat", () -> player.useItem(class_1268.field_5808));
        // Seven moves of 1.5 cover 10.5 blocks, just past the step of 10.
        asks("walk", () -> {
            for (int i = 1; i <= 7; i++) { player.method_5814(i * 1.5, 64, 0); game.tick(1); }
        });
        asks("jump", player::method_6043);
        asks("trade", () -> class_2140.VILLAGER_TRADE.method_9146(player, new class_3988(null, overworld) {}, new class_1799(class_1802.field_8477)));
        asks("barter", () -> {
            class_4836 piglin = new class_4836(class_1299.PIGLIN, overworld);
            piglin.method_5814(player.method_23317() + 3, 64, 0);
            overworld.method_8649(piglin);
            class_4838.method_24772(piglin, List.of(new class_1799(class_1802.field_8634)));
        });
        asks("advancement", () -> player.advancements.method_12878(
                new class_8779(class_2960.method_60655("minecraft", "story/mine_stone"), new class_161(Map.of("get_stone", true))), "get_stone"));
        asks("biome", () -> {
            // From x 500 on the biome reads as desert, so moving to x 600 changes the biome; 20
            // ticks then pass.
            overworld.biomes = pos -> pos.method_10263() >= 500 ? "minecraft:desert" : "minecraft:plains";
            moveTo(overworld, 600);
            game.tick(20);
        });
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    // ---- the rules these jobs rest on ----

    @Test
    void aSeriesWaitsItsDelayThenAsksItsCountInTurn() {
        game.command("/quiz grace 0");
        set("death", 1000, 3, 40);
        int before = opened();
        player.method_64397(overworld, overworld.method_48963().method_48830(), 1000f);
        game.server.method_3760().respawn(player, false);
        // With delay 40, nothing is asked after 39 ticks. The first question comes on tick 40,
        // then one more each reaskTicks after an answer, and none after the third.
        game.tick(39);
        assertEquals(before, opened());
        for (int i = 1; i <= 3; i++) {
            game.tick(i == 1 ? 1 : QuizManager.reaskTicks());
            assertEquals(before + i, opened());
            answer(game, true);
        }
        game.tick(QuizManager.reaskTicks());
        assertEquals(before + 3, opened());
    }

    @Test
    void eventsCloseInTimeJoinOneSeriesDueAtTheLater() {
        set("jump", 1000, 1, 10);
        // Jumps at tick 0 and tick 5 with delay 10 join one series due at tick 15, not 10: no
        // question at 14, one at 15, and the second jump's question after a further reaskTicks.
        int before = opened();
        player.method_6043();
        game.tick(5);
        player.method_6043();
        game.tick(9);
        assertEquals(before, opened());
        game.tick(1);
        assertEquals(before + 1, opened());
        answer(game, true);
        game.tick(QuizManager.reaskTicks());
        assertEquals(before + 2, opened());
        answer(game, true);
    }

    @Test
    void stepsWakingTimeAndFlightHoldEventsBack() {
        Play.events(game, r -> new Payloads.EventRow(r.key(), r.name(), true, 1000, 1, 1, r.step() > 0 ? 10 : 0));
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.STONE, 64));
        int before = opened();
        // Nine placements stay below the step of 10, so nothing is asked until the tenth.
        for (int i = 0; i < 9; i++) player.useBlock(class_1268.field_5808, new class_2338(i, 70, 40));
        game.tick(2);
        assertEquals(before, opened());
        asks("tenth block", () -> player.useBlock(class_1268.field_5808, new class_2338(9, 70, 40)));
        player.method_6122(class_1268.field_5808, class_1799.field_8037);

        // Waking 6000 ticks into the day and then moving 15 blocks while flying add no question;
        // the count stays at the one from the tenth block.
        player.sleep(new class_2338(2, 64, 2));
        overworld.method_29199(overworld.method_8532() / 24000 * 24000 + 6000);
        player.wakeUp();
        player.method_31549().field_7479 = true;
        double x = player.method_23317();
        for (int i = 1; i <= 10; i++) { player.method_5814(x + i * 1.5, 64, 0); game.tick(1); }
        player.method_31549().field_7479 = false;
        game.tick(2);
        assertEquals(before + 1, opened());
    }
}
