package com.lansaza.quiz;

import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.stalin.StalinEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2390;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The lasers: Stalin shoots at flying players by their air level, and a hunt raises the level. */
class AirDefenseTest {
    private static final int RED = 0xFF1010, PURPLE = 0xA020F0, BLUE = 0x30C8FF;
    private final Main game = Play.game();
    private final class_3222 p = game.player;
    private final class_3218 w = p.method_51469();

    /** A new hunt under the default laser settings and these admin commands, the player at this air level flying 8 blocks up. */
    private StalinEntity huntAFlyer(int level, String... commands) {
        game.command("/quiz reset");
        for (String c : List.of("/quiz difficulty medium", "/quiz laser red on", "/quiz laser purple on", "/quiz laser blue auto")) game.command(c);
        for (String c : commands) game.command(c);
        QuizManager.get(p).airLevel = level;
        p.method_6033(20);
        p.method_5673(class_1304.field_6174, class_1799.field_8037);
        game.command("/quiz hunt");
        p.method_5814(p.method_23317(), w.spawnPos.method_10264() + 8, p.method_23321());
        p.method_18800(0, 0, 0);
        p.method_24830(false);
        p.method_31549().field_7479 = true;
        return Hunts.stalin(game, p);
    }

    /** The dust colours of the first tick in which any dust is drawn, within max ticks kept away from Stalin; empty if none is. */
    private Set<Integer> firstDust(int max) {
        int from = w.particles.size();
        for (int t = 0; t < max && w.particles.size() == from; t++) Hunts.keepAway(game, p, 1, 14, 16);
        return w.particles.subList(from, w.particles.size()).stream().map(d -> ((class_2390) d).color()).collect(toSet());
    }

    /** The sounds played since, less his bow's. */
    private List<String> soundsSince(int from) {
        return w.sounds.subList(from, w.sounds.size()).stream().map(s -> s.id().toString()).filter(s -> !s.equals("minecraft:field_14600")).toList();
    }

    @Test
    void stalinChargesAndShootsAGliderAndTheHuntRaisesHisAirLevel() {
        StalinEntity st = huntAFlyer(2);
        p.method_31549().field_7479 = false;
        p.method_5673(class_1304.field_6174, new class_1799(class_1802.ELYTRA));
        p.setGliding(true);
        int sounds = w.sounds.size();
        assertEquals(Set.of(PURPLE), firstDust(60));
        for (int t = 0; t < 20 && p.method_6032() == 20; t++) Hunts.keepAway(game, p, 1, 14, 16);
        assertEquals(14, p.method_6032());
        assertEquals(List.of("minecraft:field_14891", "minecraft:field_47195", "minecraft:field_14940"), soundsSince(sounds));
        assertTrue(w.particles.stream().anyMatch(d -> d.equals(new class_2390(PURPLE, 1.3F))));
        assertFalse(p.method_6128());
        // Stalled by the hit: a new climb is cut at once.
        p.setGliding(true);
        p.method_18800(0, 0.5, 0);
        game.tick(1);
        assertFalse(p.method_6128());
        assertEquals(0, p.method_18798().field_1351);

        st.method_64397(w, w.method_48963().method_48802(p), 1024);
        game.tick(1);
        assertFalse(HuntManager.cycle(p).hunting());
        assertEquals(3, QuizManager.get(p).airLevel);
        assertEquals(3, QuizStorage.load(game.server, p.method_5667()).airLevel);
    }

    @Test
    void theLaserFollowsTheAirLevelTheSwitchesAndTheDifficulty() {
        huntAFlyer(0);
        assertEquals(Set.of(), firstDust(60));
        huntAFlyer(1);
        assertTrue(firstDust(60).contains(RED));
        huntAFlyer(1, "/quiz laser red off");
        assertEquals(Set.of(), firstDust(60));
        huntAFlyer(2, "/quiz laser purple off");
        assertTrue(firstDust(60).contains(RED));
        // The blue bolt is off in auto below hard, so level 3 gets the purple charge.
        huntAFlyer(3);
        assertEquals(Set.of(PURPLE), firstDust(60));
        huntAFlyer(3, "/quiz difficulty hard");
        assertEquals(Set.of(BLUE), firstDust(60));
        // Nightmare counts every flyer as level 3.
        huntAFlyer(0, "/quiz difficulty nightmare");
        assertEquals(Set.of(BLUE), firstDust(60));
        // On the ground only one who wears a glider draws the blue bolt.
        huntAFlyer(0, "/quiz laser blue on");
        p.method_31549().field_7479 = false;
        p.method_24830(true);
        assertEquals(Set.of(), firstDust(60));
        p.method_5673(class_1304.field_6174, new class_1799(class_1802.ELYTRA));
        assertEquals(Set.of(BLUE), firstDust(60));
    }

    @Test
    void theBlueBoltsTetherPullsTheFlyerDownAfterItsDelay() {
        StalinEntity st = huntAFlyer(3, "/quiz laser red off", "/quiz laser purple off", "/quiz laser blue on");
        for (int t = 0; t < 100 && p.method_6032() == 20; t++) Hunts.keepAway(game, p, 1, 14, 16);
        assertEquals(12, p.method_6032());
        st.method_5977(true);   // he stands still from here, so only the tether acts
        w.method_8501(p.method_24515().method_10086(-12), class_2246.STONE.method_9564());
        int t = Hunts.until(game, 102, () -> !p.method_31549().field_7479);
        assertTrue(t >= 40 && t <= 100, "pulled down after " + t);
        assertEquals(-0.8, p.method_18798().field_1351);
        int from = w.particles.size();
        game.tick(3);
        assertTrue(w.particles.subList(from, w.particles.size()).contains(new class_2390(BLUE, 0.5F)));
    }

    @Test
    void aFlightEarnsLevelOneAndTheRedBeamLevelTwoOnlyIfHeStaysUp() {
        huntAFlyer(0);
        Hunts.keepAway(game, p, 20, 14, 16);
        game.command("/quiz reset");
        assertEquals(1, QuizManager.get(p).airLevel);
        huntAFlyer(1);
        assertTrue(firstDust(60).contains(RED));
        p.method_64397(w, w.method_48963().method_48830(), 100);
        game.click("Respawn");
        game.command("/quiz reset");
        assertEquals(1, QuizManager.get(p).airLevel);
        huntAFlyer(1);
        assertTrue(firstDust(60).contains(RED));
        game.command("/quiz reset");
        assertEquals(2, QuizManager.get(p).airLevel);
    }
}
