/*
 * Exercises the labyrinth world end to end: its build and the layout rules its grid keeps, and the
 * saved visit counter that moves beacons and rebuilds the maze. It also covers timed events, the
 * rusher, the fall command, the idle move to level two, the hint item, chorus fruit and block
 * protection. Most tests start with enter(), which resets and runs the labyrinth command, then
 * drive the game with commands, Fabric callbacks and ticks. Tests that change GlobalState settings
 * restore them through restoreSettings in a finally block, because those fields are static and
 * outlive the test.
 */
package com.lansaza.quiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.Game;
import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_10138;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_5218;
import net.minecraft.class_8113;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The maze, its life and its protection, started by commands, clicks, item use and ticks. */
class LabyrinthTest {
    private final Main g = Game.get();

    /**
     * The first player on the server's list, read anew on each call rather than stored.
     */
    private class_3222 player() { return g.server.method_3760().method_14571().get(0); }
    private class_3218 lab() { return g.server.method_3847(Labyrinth.LAB); }

    /**
     * Runs the command as that player, then runs the queued client tasks so their effects are in
     * place before the next assert.
     */
    private void run(String command) {
        g.server.runCommand(player(), command);
        g.client.runTasks();
    }

    /** From a clean state into the labyrinth, walls built and the player let in. */
    private void enter() {
        run("quiz reset");
        run("quiz labyrinth");
        // The 40 ticks run before any assert; the visit test waits the same 40 after each later
        // labyrinth command.
        g.tick(40);
    }

    private List<class_2338> beacons() {
        List<class_2338> out = new ArrayList<>();
        // Scans every cell of the SIZE by SIZE grid at height 65 and lists each cell holding a
        // field_10327 block.
        for (int x = 0; x < Labyrinth.SIZE; x++)
            for (int z = 0; z < Labyrinth.SIZE; z++)
                if (lab().method_8320(new class_2338(x, 65, z)).method_27852(class_2246.field_10327)) out.add(new class_2338(x, 65, z));
        return out;
    }

    private JsonObject saved() throws Exception {
        // Reads lansaza/labyrinth.json from the world's save folder afresh on each call, so each
        // call sees the state after the latest visit.
        return JsonParser.parseString(Files.readString(g.server.method_27050(class_5218.field_24188).resolve("lansaza/labyrinth.json"))).getAsJsonObject();
    }

    /** Walks the player to the west end of a straight corridor, facing east along it. */
    private void walkIntoACorridor() {
        // Tries only odd x and z. A corridor counts as straight when the seven cells x to x+6 on
        // the same z are all open.
        for (int x = 1; x < 200; x += 2)
            for (int z = 1; z < 214; z += 2) {
                boolean straight = true;
                for (int d = 0; d <= 6; d++) straight &= Labyrinth.isOpen(x + d, z);
                if (straight) {
                    // Yaw -90 faces growing x, along the open cells just checked; the two ticks
                    // follow the teleport.
                    player().method_48105(lab(), x + 0.5, 65, z + 0.5, Set.of(), -90f, 0f, false);
                    g.tick(2);
                    return;
                }
            }
        throw new AssertionError("no straight corridor in the maze");
    }

    private List<StalinEntity> stalins() {
        List<StalinEntity> out = new ArrayList<>();
        // Lists only stalins of KIND_RUSHER in the labyrinth world; other kinds there are ignored.
        for (class_1297 e : lab().entities()) if (e instanceof StalinEntity s && s.getKind() == StalinEntity.KIND_RUSHER) out.add(s);
        return out;
    }

    private boolean has(class_3222 p, Object effect) {
        // Matches effects by identity with the one given.
        return p.getStatusEffects().stream().anyMatch(e -> e.method_5579() == effect);
    }

    @Test
    void labyrinthBuildsTheMazeWithEighteenBeaconsAndABeaconTakesThePlayerToBed() {
        class_3218 overworld = g.server.method_30002();
        class_2338 bed = new class_2338(5, 64, 5);
        // The bed at 5,64,5 and the sleep event on it come before the player enters. The beacon
        // later returns the player to 5.5, 65, 5.5, just above that bed.
        overworld.method_8652(bed, class_2246.RED_BED.method_9564(), 3);
        run("quiz reset");
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(player(), bed);
        enter();
        class_3222 p = player();
        assertSame(lab(), p.method_51469());
        assertEquals(List.of(107.5, 65.0, 107.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        List<class_2338> beacons = beacons();
        assertEquals(Labyrinth.BEACONS, beacons.size());

        class_2338 b = beacons.get(0);
        // Uses the first beacon found, hitting it at x centre, height 65.5 and its z edge; the
        // callback must return field_5812.
        assertEquals(class_1269.field_5812, UseBlockCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808,
                new class_3965(new class_243(b.method_10263() + 0.5, 65.5, b.method_10260()), b, false)));
        assertSame(overworld, p.method_51469());
        assertEquals(List.of(5.5, 65.0, 5.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        // The last sound played in the overworld must be field_14703.
        assertEquals(class_3417.field_14703.id(), overworld.sounds.get(overworld.sounds.size() - 1).id());
        assertFalse(Labyrinth.inSession(p));
        // Sets field_10124 where the bed was, undoing the placement at the start.
        overworld.method_8652(bed, class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void theMazeHasItsFloorCeilingWallsOpeningsAndBeaconsWhereTheGridSays() {
        enter();
        List<class_2338> beacons = beacons();
        for (int x = 0; x < Labyrinth.SIZE; x++)
            for (int z = 0; z < Labyrinth.SIZE; z++) {
                // Every cell has field_9987 at 64 and at 67. Height 65 is empty only on open cells
                // without a beacon, and 66 is empty exactly on open cells, so a beacon fills the
                // lower block of an open cell.
                boolean open = Labyrinth.isOpen(x, z), beacon = beacons.contains(new class_2338(x, 65, z));
                assertTrue(lab().method_8320(new class_2338(x, 64, z)).method_27852(class_2246.field_9987));
                assertTrue(lab().method_8320(new class_2338(x, 67, z)).method_27852(class_2246.field_9987));
                assertEquals(open && !beacon, lab().method_8320(new class_2338(x, 65, z)).method_26215(), x + "," + z);
                assertEquals(open, lab().method_8320(new class_2338(x, 66, z)).method_26215(), x + "," + z);
            }
        // isOpen is false at the corner 0,0, at 214,214 and at 215,1.
        assertFalse(Labyrinth.isOpen(0, 0) || Labyrinth.isOpen(214, 214) || Labyrinth.isOpen(215, 1));
        for (class_2338 b : beacons) {
            int x = b.method_10263(), z = b.method_10260(), exits = 0;
            // Each beacon has odd coordinates and exactly one open side of four. No two beacons
            // stand closer than 14 blocks in straight-line distance: 1,1 and 11,11 (about 14.1
            // apart) may both hold beacons, but 1,1 and 9,9 (about 11.3) may not.
            assertTrue(Labyrinth.isBeacon(b) && x % 2 == 1 && z % 2 == 1);
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) if (Labyrinth.isOpen(x + d[0], z + d[1])) exits++;
            assertEquals(1, exits, "a beacon stands in a dead end");
            for (class_2338 o : beacons) assertTrue(o == b || Math.hypot(x - o.method_10263(), z - o.method_10260()) >= 14);
        }
    }

    @Test
    void beaconsMoveOnEveryThirdVisitAndTheMazeRebuildsOnTheTwentySixth() throws Exception {
        enter();
        int visits = saved().get("visits").getAsInt();
        long seed = saved().get("builtSeed").getAsLong();
        // Repeats the labyrinth command until the saved visit count reaches 27, comparing each
        // visit with the beacons and seed left by the one before.
        while (visits < 27) {
            String before = saved().get("beacons").toString();
            run("quiz labyrinth");
            g.tick(40);
            visits = saved().get("visits").getAsInt();
            boolean rebuilt = saved().get("builtSeed").getAsLong() != seed;
            // The seed changes on visit 26 and on no other visit.
            assertEquals(visits == 26, rebuilt, "visit " + visits);
            // Beacons change when the maze is rebuilt or when visits-1 is a multiple of 3. Visit 4
            // gives 3 and moves them, visit 5 gives 4 and keeps them, and visit 26 moves them
            // through the rebuild although 25 is not a multiple of 3.
            assertEquals(rebuilt || (visits - 1) % 3 == 0, !before.equals(saved().get("beacons").toString()), "visit " + visits);
            assertEquals(Labyrinth.BEACONS, beacons().size());
            // The next visit compares against this visit's seed, so only a change made on that
            // visit counts as a rebuild.
            seed = saved().get("builtSeed").getAsLong();
        }
    }

    private List<class_1542> diamondsNear(class_3222 p) {
        // Diamond item entities inside the player's box grown by 8, at height exactly 65.1.
        return lab().method_8390(class_1542.class, p.method_5829().method_1014(8),
                e -> e.method_6983().method_31574(class_1802.field_8477) && e.method_23318() == 65.1);
    }

    @Test
    void eachMinuteBringsAnEventDarknessThenADiamond() {
        // Turns off afkToLevel2, which the standing-still test relies on to move an idle player,
        // and leaves chance 2 as the only nonzero one.
        GlobalState.afkToLevel2 = false;
        java.util.Arrays.fill(GlobalState.labChances, 0);
        GlobalState.labChances[2] = 1;
        try {
            enter();
            class_3222 p = player();
            p.method_6012();
            int diamonds = diamondsNear(p).size();
            // After 1200 ticks the player has field_38092, and no diamond has appeared.
            g.tick(1200);
            assertTrue(has(p, class_1294.field_38092));
            assertEquals(diamonds, diamondsNear(p).size());
            GlobalState.labChances[2] = 0;
            // Moving the only nonzero chance from slot 2 to slot 4 makes the second minute's event
            // a diamond, one more item near the player.
            GlobalState.labChances[4] = 1;
            g.tick(1200);
            assertEquals(diamonds + 1, diamondsNear(p).size());
        } finally {
            restoreSettings();
        }
    }

    /**
     * Restores every value these tests change: afkToLevel2, labChances copied from LAB_DEFAULT,
     * and the rush bounds 180 and 300.
     */
    private static void restoreSettings() {
        GlobalState.afkToLevel2 = true;
        System.arraycopy(GlobalState.LAB_DEFAULT, 0, GlobalState.labChances, 0, GlobalState.LAB_DEFAULT.length);
        GlobalState.labRushMin = 180;
        GlobalState.labRushMax = 300;
    }

    @Test
    void theRusherWaitsToBeSeenThenTakesThePlayer() {
        GlobalState.labRushMin = GlobalState.labRushMax = 0;
        try {
            enter();
            walkIntoACorridor();
            class_3222 p = player();
            // Runs up to 1500 ticks while the player lives. Before each tick the client player is
            // turned to look level at each rusher in turn.
            for (int i = 0; i < 1500 && p.method_5805(); i++) {
                for (StalinEntity s : stalins()) {
                    double dx = s.method_23317() - p.method_23317(), dz = s.method_23321() - p.method_23321();
                    // atan2(-dx, dz) gives the yaw toward the rusher. One 3 blocks ahead in x
                    // gives dx 3, dz 0 and yaw -90, the same yaw walkIntoACorridor uses to face
                    // growing x.
                    g.client.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
                    g.client.field_1724.method_36457(0f);
                }
                g.tick(1);
            }
            assertFalse(p.method_5805());
            // The run must end with the player dead, PlaySound(3) sent, no labyrinth pending and
            // no session.
            assertTrue(NetworkingImpl.sentTo(p).contains(new Payloads.PlaySound(3)));
            assertFalse(QuizManager.get(p).labyrinthPending);
            assertFalse(Labyrinth.inSession(p));
        } finally {
            restoreSettings();
            // The settings are restored and the player is respawned even when an assert fails, so
            // the next test starts with a living player.
            g.server.method_3760().respawn(player(), false);
        }
    }

    @Test
    void fallCommandDropsStalinFromTheCeilingInFrontAndHeSinksThroughTheFloor() {
        enter();
        walkIntoACorridor();
        // Turned to face back the way the corridor came, the player turns round with the mouse.
        class_3222 p = player();
        p.method_48105(lab(), p.method_23317(), 65, p.method_23321(), Set.of(), 90f, 0f, false);
        g.mouseMove(-1800, 0);
        g.tick(1);
        run("quiz fall");
        g.tick(1);
        StalinEntity s = stalins().get(0);
        // Stalin appears two blocks further in x than the player, at height 67.3, which lies ahead
        // of the player only after the turn.
        assertEquals(List.of(p.method_23317() + 2, 67.3, p.method_23321()), List.of(s.method_23317(), s.method_23318(), s.method_23321()));
        assertTrue(NetworkingImpl.sentTo(p).contains(new Payloads.PlaySound(4)));
        g.tick(6);
        // Six ticks later he stands at 65.0; fourteen ticks after that he is removed.
        assertEquals(65.0, s.method_23318(), 1e-9);
        g.tick(14);
        assertTrue(s.method_31481());
    }

    @Test
    void standingStillSendsThePlayerToLevelTwo() {
        enter();
        class_3222 p = player();
        // Standing still with afkToLevel2 at its default, the player must enter the runner session
        // within 2500 ticks.
        for (int i = 0; i < 2500 && !Runner.inSession(p); i++) g.tick(1);
        assertTrue(Runner.inSession(p));
        g.tick(10);
        // Ten ticks later x is X0 plus SLOT_SPACING times runnerSlot plus 1.5: slot 2 with spacing
        // S gives X0 + 2S + 1.5.
        assertEquals(Runner.X0 + Runner.SLOT_SPACING * QuizManager.get(p).runnerSlot + 1.5, p.method_23317());
        assertEquals(2.5, p.method_23321());
    }

    @Test
    void hintLightsTheNearestBeaconThenEveryoneGlows() {
        enter();
        class_3222 p = player();
        // Two hints go in the main hand; one use succeeds and leaves one.
        p.method_6122(class_1268.field_5808, new class_1799(LansaZa.HINT, 2));
        assertEquals(class_1269.field_5812, UseItemCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808));
        assertEquals(1, p.method_6047().method_7947());
        // Exactly one field_42460 entity tagged lansaza_glow appears. It glows, shows a
        // field_10327 block and has colour 0xFFD700.
        List<class_8113.class_8115> glows = lab().method_18198(class_1299.field_42460, e -> e.method_5752().contains("lansaza_glow"));
        assertEquals(1, glows.size());
        class_8113.class_8115 d = glows.get(0);
        assertTrue(d.method_5851() && d.blockState().method_27852(class_2246.field_10327));
        assertEquals(0xFFD700, d.glowColor());
        // Distance from the player to a beacon's block centre, over the same two coordinates the
        // grid uses; the lit beacon must have the least of all.
        java.util.function.ToDoubleFunction<class_2338> away = b -> Math.hypot(b.method_10263() + 0.5 - p.method_23317(), b.method_10260() + 0.5 - p.method_23321());
        // The int cast truncates the entity position to a block, which equals flooring for the
        // non-negative grid coordinates.
        class_2338 lit = new class_2338((int) d.method_23317(), (int) d.method_23318(), (int) d.method_23321());
        assertTrue(beacons().contains(lit));
        assertEquals(beacons().stream().mapToDouble(away).min().getAsDouble(), away.applyAsDouble(lit));
        g.tick(60);
        assertTrue(has(p, class_1294.field_5912));
        // Sixty ticks on, the player has field_5912. A second use is then refused with a recharge
        // message on the action bar, and 140 ticks later the glow entity is removed.
        assertEquals(class_1269.field_5814, UseItemCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808));
        assertTrue(p.actionBar.get(p.actionBar.size() - 1).contains("перезаряжается"));
        g.tick(140);
        assertTrue(d.method_31481());
    }

    @Test
    void chorusFruitKeepsThePlayerInPlaceThenDropsHimUnderTheFloor() {
        enter();
        class_3222 p = player();
        class_1799 fruit = new class_1799(class_1802.CHORUS_FRUIT);
        // Three uses of chorus fruit each leave the player exactly at the entry point.
        for (int i = 0; i < 3; i++) {
            new class_10138().method_62866(lab(), fruit, p);
            assertEquals(List.of(107.5, 65.0, 107.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        }
        // Further uses, at most 60, until the player drops below 63. He must end at 62.8 with the
        // same x and z and a vertical velocity of -0.6.
        for (int i = 0; i < 60 && p.method_23318() > 63; i++) new class_10138().method_62866(lab(), fruit, p);
        assertEquals(List.of(107.5, 62.8, 107.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        assertEquals(-0.6, p.method_18798().field_1351);
        assertTrue(p.field_6037);
    }

    @Test
    void labyrinthRefusesBlockChangesBucketsBlocksAndThrowablesUntilLabedit() {
        enter();
        class_3222 p = player();
        for (class_1792 item : List.of(class_1802.field_8634, class_1802.field_8639, class_1802.field_49098,
                class_1802.field_8547, class_1802.WATER_BUCKET, class_1802.STONE)) {
            p.method_6122(class_1268.field_5808, new class_1799(item));
            assertEquals(class_1269.field_5814, UseItemCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808), item.toString());
        }
        // wall is the corner cell at 65, which the grid keeps closed. air sits one block above the
        // player's entry point.
        class_2338 wall = new class_2338(0, 65, 0), air = new class_2338(107, 66, 107);
        assertEquals(class_1269.field_5814, UseBlockCallback.EVENT.invoker().interact(p, lab(), class_1268.field_5808,
                new class_3965(new class_243(0.5, 65.5, 1), wall, false)));
        // Setting, breaking and the before-break event are all refused on these blocks.
        assertFalse(lab().method_8652(air, class_2246.STONE.method_9564(), 3));
        assertFalse(lab().method_22352(wall, true));
        assertFalse(PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(lab(), p, wall, lab().method_8320(wall), null));
        // With labedit on, a block can be set and cleared there; after labedit off, setting is
        // refused again.
        run("quiz labedit on");
        assertTrue(lab().method_8652(air, class_2246.STONE.method_9564(), 3));
        assertTrue(lab().method_8652(air, class_2246.field_10124.method_9564(), 3));
        run("quiz labedit off");
        assertFalse(lab().method_8652(air, class_2246.STONE.method_9564(), 3));
    }

    @Test
    void labProtectLetsOnlyFireComeAndGo() {
        enter();
        // 40,90,40 lies above the ceiling at 67; bedrock is the floor corner.
        class_2338 pos = new class_2338(40, 90, 40), bedrock = new class_2338(0, 64, 0);
        assertTrue(lab().method_8652(pos, class_2246.FIRE.method_9564(), 3));
        assertTrue(lab().method_8320(pos).method_27852(class_2246.FIRE));
        // Once fire is in place, stone can't replace it, but breaking the fire works and leaves
        // air.
        assertFalse(lab().method_8652(pos, class_2246.STONE.method_9564(), 3));
        assertTrue(lab().method_22352(pos, false));
        assertTrue(lab().method_8320(pos).method_26215());
        assertTrue(lab().method_8652(pos, class_2246.FIRE.method_9564(), 3));
        // Fire can also be cleared by setting field_10124, yet stone still can't be set on the
        // emptied block.
        assertTrue(lab().method_8652(pos, class_2246.field_10124.method_9564(), 3));
        assertFalse(lab().method_8652(pos, class_2246.STONE.method_9564(), 3));
        // The floor refuses both fire and breaking and stays field_9987.
        assertFalse(lab().method_8652(bedrock, class_2246.FIRE.method_9564(), 3));
        assertFalse(lab().method_22352(bedrock, false));
        assertTrue(lab().method_8320(bedrock).method_27852(class_2246.field_9987));
    }
}
