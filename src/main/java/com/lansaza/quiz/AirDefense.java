package com.lansaza.quiz;

import com.lansaza.stalin.StalinEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Laser defenses against flying players: flight tracking, continuous beams,
 * charged shots and the air levels earned during hunts.
 */
public final class AirDefense {
    private AirDefense() {}

    // --- weapons ---
    public static final double MAX_RANGE = 128.0;
    public static final double FLY_RED_RANGE = 96.0;    // red beam at a flyer
    public static final double TANK_RED_MIN = 40.0, TANK_RED_MAX = 80.0;
    public static final double GROUND_PULL_FROM = 90.0, GROUND_PULL_UNTIL = 60.0;
    public static final double BLUE_GROUND_RANGE = 80.0;
    public static final float RED_DAMAGE = 1.5F, PURPLE_BEAM_DAMAGE = 0.5F;
    public static final float PURPLE_SHOT_DAMAGE = 6.0F;
    public static final float BLUE_SHOT_DAMAGE = 8.0F;
    public static final int HIT_EVERY = 10;             // a hit every half-second
    public static final int PURPLE_CHARGE = 12, PURPLE_AIM_AT = 9;  // 0.6 s
    public static final double PURPLE_HIT_RADIUS = 1.5;             // blocks from the beam ray
    public static final int PURPLE_MIN_AIR = 30;        // from 1.5 s in the air
    public static final int PURPLE_MAX_PER_FLIGHT = 8;  // the limit resets at landing
    public static final int BLUE_CHARGE = 20, BLUE_AIM_AT = 10;  // 1.0 s
    public static final double BLUE_HIT_RADIUS = 1.1;

    /**
     * Any kind other than BLUE_LASER gets the purple timings.
     */
    public static int charge(int kind) { return kind == BLUE_LASER ? BLUE_CHARGE : PURPLE_CHARGE; }
    public static int aimAt(int kind) { return kind == BLUE_LASER ? BLUE_AIM_AT : PURPLE_AIM_AT; }
    /** Cooldown after a shot: blue 2.5–4 s, purple 0.9–1.7 s. */
    public static int cooldown(int kind, Random r) {
        // Blue waits 50–80 ticks and purple 18–34, since nextInt(n) returns 0..n−1.
        return kind == BLUE_LASER ? 50 + r.nextInt(31) : 18 + r.nextInt(17);
    }
    public static final int RED_LASER = 0, PURPLE_LASER = 1, BLUE_LASER = 2;
    public static final int SHOT_NONE = 0, SHOT_PURPLE = 1, SHOT_BLUE = 2;
    // motion: what the entity does with the victim
    public static final int MOTION_NONE = 0, MOTION_PUSH = 2, MOTION_TOWARD = 3;

    // --- session trophies ---
    private static final Map<UUID, Integer> AIR_TICKS = new HashMap<>();  // ticks since takeoff
    private static final Set<UUID> FLEW = new HashSet<>();       // flew during the hunt
    private static final Set<UUID> LASERED = new HashSet<>();    // took the red beam while in the air
    private static final Set<UUID> PURPLED = new HashSet<>();    // shot at with purple while in the air
    private static final Set<UUID> DOWN = new HashSet<>();       // went down during the hunt
    private static final Set<UUID> BLUE_MARK = new HashSet<>();
    private static final Map<UUID, Long> TETHER_AT = new HashMap<>();    // when the tether pulls a blue-marked flyer down
    private static final Map<UUID, Long> DROP_UNTIL = new HashMap<>();   // stalled by a purple hit, until this tick
    private static final Map<UUID, Integer> FLIGHT_SHOTS = new HashMap<>();  // shots per flight, the limit resets at landing

    // ---- checks ----

    /** High armor value or at least two diamond/netherite pieces. */
    public static boolean armored(class_3222 p) {
        // below hard difficulty it takes more
        if (p.method_6096() >= (GlobalState.difficulty >= 2 ? 15 : 18)) return true;
        int pieces = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 s = p.method_6118(slot);
            if (!s.method_7960()) {
                // Pieces are counted by the prefix of the item's id path. Any item in these four
                // slots whose id starts that way counts.
                String path = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
                if (path.startsWith("diamond_") || path.startsWith("netherite_")) pieces++;
            }
        }
        return pieces >= 2;
    }

    public static boolean blueOn() {
        // the switch overrides difficulty: on forces the blue everywhere, off removes it
        return switch (GlobalState.laserBlueMode) {
            case 1 -> true;
            case 2 -> false;
            // Any other mode value follows difficulty.
            default -> GlobalState.difficulty >= 2;
        };
    }

    public static boolean groundPullAllowed(class_3222 p) {
        if (!GlobalState.laserPurple) return false;
        return switch (GlobalState.difficulty) {
            case 0 -> false;
            // These are the same armor thresholds as armored(), but difficulty 3 always allows the
            // pull and 0 never does.
            case 1 -> p.method_6096() >= 18;
            case 2 -> p.method_6096() >= 15;
            default -> true;
        };
    }

    public static boolean wearsGlider(class_3222 p) {
        class_1799 chest = p.method_6118(class_1304.field_6174);
        return !chest.method_7960() && chest.method_57826(class_9334.field_54197);
    }

    public static boolean blueMarked(class_3222 p) { return BLUE_MARK.contains(p.method_5667()); }

    // ---- flight ----

    /** Free blocks below the entity before the first solid block or fluid, capped at 40. */
    static int heightAboveGround(class_1297 e) {
        class_3218 world = (class_3218) e.method_37908();
        class_2338.class_2339 cursor = e.method_24515().method_25503();
        // The cursor starts one block below the entity, so d counts the free blocks. d = 0 means
        // the block right below is solid or fluid.
        for (int d = 0; d < 40; d++) {
            cursor.method_10100(0, -1, 0);
            // Falling out of the world counts as no ground in reach.
            if (cursor.method_10264() < world.method_31607()) return 40;
            if (!world.method_8320(cursor).method_26220(world, cursor).method_1110()
                    || !world.method_8316(cursor).method_15769()) return d;
        }
        return 40;
    }

    /** The air clock: updates the flight state, the stall and the tether. */
    public static void trackFlight(class_3222 p) {
        UUID id = p.method_5667();
        boolean flying = computeFlying(p);
        if (flying) FLEW.add(id);
        // the shot limit resets at every landing: computeFlying clears the air clock there, but
        // not in a fast fall that stays in the air
        else if (!AIR_TICKS.containsKey(id)) FLIGHT_SHOTS.remove(id);

        long now = QuizManager.now(p.method_5682());
        tickDrop(p, now);
        tickTether(p, now, flying);
    }

    private static boolean computeFlying(class_3222 p) {
        UUID id = p.method_5667();
        class_1297 root = p.method_5668();
        // Every early exit clears the clock, so the next takeoff counts again from 1.
        if (!p.method_5805() || p.method_7325() || p.method_68878()) {
            AIR_TICKS.remove(id);
            return false;
        }
        // gliding, ability flight and the like always count
        if (p.method_6128() || p.method_31549().field_7479 || p.method_6123()) {
            // These also advance the clock, so a glide builds up airTicks toward PURPLE_MIN_AIR.
            AIR_TICKS.merge(id, 1, Integer::sum);
            return true;
        }
        if (root.method_24828() || root.method_5799() || p.method_6101() || root.method_5771()) {
            AIR_TICKS.remove(id);
            return false;
        }
        // merge returns the new count, so the first airborne tick yields 1.
        int ticks = AIR_TICKS.merge(id, 1, Integer::sum);
        int height = heightAboveGround(root);
        // riding something airborne counts sooner
        if (root != p) return ticks > 20 && height > 3;
        // on foot: short jumps and falls do not count, it must be a long, high flight
        return ticks > 40 && height >= 4 && p.method_18798().field_1351 > -0.6;
    }

    /** Flight check for the weapons: like computeFlying, but reads the air clock without advancing it. */
    public static boolean isFlying(class_3222 p) {
        if (!p.method_5805() || p.method_7325() || p.method_68878()) return false;
        if (p.method_6128() || p.method_31549().field_7479 || p.method_6123()) return true;
        class_1297 root = p.method_5668();
        if (root.method_24828() || root.method_5799() || p.method_6101()) return false;
        int ticks = AIR_TICKS.getOrDefault(p.method_5667(), 0);
        int height = heightAboveGround(root);
        if (root != p) return ticks > 20 && height > 3;
        return ticks > 40 && height >= 4 && p.method_18798().field_1351 > -0.6;
    }

    /** Ticks counted in the air so far. */
    public static int airTicks(class_3222 p) { return AIR_TICKS.getOrDefault(p.method_5667(), 0); }

    public static int level(class_3222 p) {
        int level = QuizManager.get(p).airLevel;
        // On difficulty 3 the level is floored at 3 only here; the stored airLevel is unchanged.
        return GlobalState.difficulty == 3 ? Math.max(level, 3) : level;
    }

    private static void stopFlying(class_3222 p) {
        if (p.method_6128()) p.method_66281();
        if (p.method_31549().field_7479) { p.method_31549().field_7479 = false; p.method_7355(); }
        if (p.method_5765() && !p.method_5668().method_24828()) p.method_5848();
    }

    /** Keeps a purple-hit player from climbing until the stall runs out. */
    private static void tickDrop(class_3222 p, long now) {
        Long until = DROP_UNTIL.get(p.method_5667());
        if (until == null) return;
        // The stall also ends on landing, in water or on death.
        if (now >= until || p.method_24828() || p.method_5799() || !p.method_5805()) {
            DROP_UNTIL.remove(p.method_5667()); return;
        }
        stopFlying(p);
        // he FALLS: only cut a rise, never impose a fall
        class_243 v = p.method_18798();
        // Only an upward speed is zeroed; a player already falling keeps his speed.
        if (v.field_1351 > 0) {
            p.method_18800(v.field_1352, 0, v.field_1350);
            p.field_6037 = true;
        }
    }

    private static void tickTether(class_3222 p, long now, boolean flying) {
        UUID id = p.method_5667();
        if (!BLUE_MARK.contains(id)) return;
        // Landing before the scheduled pull cancels it, so the next takeoff draws a fresh delay.
        // Landing after the pull time keeps the entry, and the ground check below removes it.
        if (!flying && TETHER_AT.containsKey(id) && now < TETHER_AT.get(id)) {
            TETHER_AT.remove(id);
            return;
        }
        if (flying && !TETHER_AT.containsKey(id)) {
            // The delay is 40 to 100 ticks: Math.random() * 61 truncates to 0–60.
            TETHER_AT.put(id, now + 40 + (long) (Math.random() * 61));
            return;
        }
        Long at = TETHER_AT.get(id);
        if (at == null || now < at) return;
        class_1297 root = p.method_5668();
        if (root.method_24828() || p.method_5799() || !p.method_5805()) { TETHER_AT.remove(id); return; }

        int height = heightAboveGround(root);
        // The schedule is kept, so the pull starts as soon as ground comes within 40 blocks.
        if (height >= 40) return;   // no ground in reach below
        // every third tick a bolt runs from the player down to the ground
        class_3218 world = p.method_51469();
        // The bolt runs from just above the feet straight down to the ground found below.
        if (now % 3 == 0) {
            lightning(world, new class_243(p.method_23317(), p.method_23318() + 0.2, p.method_23321()),
                    new class_243(p.method_23317(), p.method_23318() - height, p.method_23321()), 1);
        }
        stopFlying(p);
        // pull him down, keeping some of his horizontal speed
        class_243 v = p.method_18798();
        p.method_18800(v.field_1352 * 0.6, -0.8, v.field_1350 * 0.6);
        p.field_6037 = true;
        p.field_6017 = 0.0;
    }

    // ---- marked states ----

    public static void markDown(UUID id) { DOWN.add(id); }

    public static void huntStarted(Collection<UUID> hunters) {
        FLEW.removeAll(hunters); LASERED.removeAll(hunters); PURPLED.removeAll(hunters);
        DOWN.removeAll(hunters); BLUE_MARK.removeAll(hunters);
        for (UUID id : hunters) { TETHER_AT.remove(id); DROP_UNTIL.remove(id); FLIGHT_SHOTS.remove(id); }
    }

    public static void huntEnded(MinecraftServer server, Collection<UUID> hunters) {
        Set<UUID> wanted = new HashSet<>();
        for (UUID id : hunters)
            if (FLEW.contains(id) || LASERED.contains(id) || PURPLED.contains(id)) wanted.add(id);

        for (UUID id : wanted) {
            class_3222 p = server.method_3760().method_14602(id);
            // Offline hunters are loaded from storage and written back only if their level
            // changed.
            PlayerQuiz q = p != null ? QuizManager.get(p) : QuizStorage.load(server, id);
            if (q == null) continue;
            int before = q.airLevel;
            boolean alive = !DOWN.contains(id);
            // Levels only ever rise. A hunter who went down still earns level 1 for flying, but
            // not 2 or 3.
            if (FLEW.contains(id) && q.airLevel < 1) q.airLevel = 1;
            if (LASERED.contains(id) && alive) q.airLevel = Math.max(q.airLevel, 2);
            if (PURPLED.contains(id) && alive) q.airLevel = Math.max(q.airLevel, 3);
            if (q.airLevel != before) QuizStorage.save(server, id, q);
        }
        // Clearing reuses huntStarted, so the next hunt starts without these trophies.
        huntStarted(hunters);   // the hunt's trophies are cleared once awarded
    }

    /**
     * Hunt trophy sets are kept here, so huntEnded can still award them.
     */
    public static void clearPlayer(UUID id) {
        AIR_TICKS.remove(id);
        FLIGHT_SHOTS.remove(id);
        LAST_VEL.remove(id);
    }

    public static void clearAll() {
        AIR_TICKS.clear(); FLEW.clear(); LASERED.clear(); PURPLED.clear(); DOWN.clear();
        BLUE_MARK.clear(); TETHER_AT.clear(); DROP_UNTIL.clear(); FLIGHT_SHOTS.clear(); LAST_VEL.clear();
    }

    // ---- targeting ----

    private static boolean standsReady(StalinEntity s) {
        return s.method_24828() && !s.method_5765() && !s.method_5799();
    }

    /** Red beam at a flyer whose level is not covered by the purple or blue shots. */
    public static boolean canFlyRed(StalinEntity s, class_3222 p) {
        if (!GlobalState.laserRed || !isFlying(p)) return false;
        int level = level(p);
        // Red fires only when no charged shot applies to this level. Level 0 never gets red. A
        // blue-marked level-3 flyer gets red only if purple is off.
        boolean cannonCovers = (level >= 2 && GlobalState.laserPurple)
                || (level >= 3 && blueOn() && !blueMarked(p));
        if (level >= 1 && !cannonCovers) {
            return standsReady(s) && s.method_5858(p) <= FLY_RED_RANGE * FLY_RED_RANGE
                    && s.method_6057(p);
        }
        return false;
    }

    /** Which charged shot he fires at this player, by state, or none. */
    public static int shotFor(StalinEntity s, class_3222 p) {
        if (!standsReady(s) || s.method_5858(p) > MAX_RANGE * MAX_RANGE || !s.method_6057(p))
            return SHOT_NONE;
        int level = level(p);
        boolean airborne = isFlying(p);
        if (airborne) {
            if (airTicks(p) < PURPLE_MIN_AIR) return SHOT_NONE;   // not settled yet
            // at most this many shots per flight
            if (FLIGHT_SHOTS.getOrDefault(p.method_5667(), 0) >= PURPLE_MAX_PER_FLIGHT) return SHOT_NONE;
            // Blue takes precedence, but once a player is blue-marked, later shots fall back to
            // purple.
            if (level >= 3 && blueOn() && !blueMarked(p))
                return SHOT_BLUE;
            if (level >= 2 && GlobalState.laserPurple) return SHOT_PURPLE;
            return SHOT_NONE;
        }
        // on the ground: the blue shot only for unmarked glider wearers
        if (blueOn() && wearsGlider(p) && !blueMarked(p) && s.method_5858(p) <= BLUE_GROUND_RANGE * BLUE_GROUND_RANGE)
            return SHOT_BLUE;
        return SHOT_NONE;
    }

    /** Red beam at mid range, 40 to 80 blocks. */
    public static boolean canTankRed(StalinEntity s, class_3222 p) {
        if (!GlobalState.laserRed || !standsReady(s)) return false;
        double dist = s.method_5858(p);
        if (dist < TANK_RED_MIN * TANK_RED_MIN || dist > TANK_RED_MAX * TANK_RED_MAX) return false;
        return s.method_6057(p);
    }

    /** Purple pull at a player on the ground beyond 90 blocks. */
    public static boolean canGroundPull(StalinEntity s, class_3222 p) {
        if (!groundPullAllowed(p) || isFlying(p) || !standsReady(s)) return false;
        double dist = s.method_5858(p);
        return dist > GROUND_PULL_FROM * GROUND_PULL_FROM
                && dist <= MAX_RANGE * MAX_RANGE && s.method_6057(p);
    }

    // ---- beams ----

    // dust colors: main line, bright core, thin charge line
    private static final class_2390 RED = new class_2390(0xFF1010, 1.3F);
    private static final class_2390 RED_CORE = new class_2390(0xFFB0B0, 0.7F);
    private static final class_2390 PURPLE = new class_2390(0xA020F0, 1.3F);
    private static final class_2390 PURPLE_CORE = new class_2390(0xE6B8FF, 0.7F);
    private static final class_2390 PURPLE_THIN = new class_2390(0xA020F0, 0.5F);
    private static final class_2390 BLUE = new class_2390(0x30C8FF, 1.3F);
    private static final class_2390 BLUE_CORE = new class_2390(0xC8F4FF, 0.7F);
    private static final class_2390 BLUE_THIN = new class_2390(0x30C8FF, 0.5F);

    /** The muzzle at his left eye, in world coordinates: a little to the side and forward of his eye height. */
    public static class_243 leftEye(StalinEntity s) {
        double yaw = Math.toRadians(s.method_5791());
        double leftX = Math.cos(yaw), leftZ = Math.sin(yaw);
        double fwdX = -Math.sin(yaw), fwdZ = Math.cos(yaw);
        double out = 0.12, fwd = 0.28;
        return new class_243(s.method_23317() + leftX * out + fwdX * fwd,
                s.method_23320() + 0.05,
                s.method_23321() + leftZ * out + fwdZ * fwd);
    }

    /**
     * A line of dust between two points, at most maxDots dots and at least half a
     * block apart. Every third dot uses the halo color, if one is given.
     */
    private static void beam(class_3218 w, class_243 a, class_243 b, class_2390 main,
                             class_2390 halo, int maxDots) {
        class_243 delta = b.method_1020(a);
        double length = delta.method_1033();
        if (length < 0.01) return;
        // Dots are at least half a block apart. A 70-block line with maxDots 70 gets 70 dots one
        // block apart. A 10-block line gets 20 dots at 0.5.
        double step = Math.max(0.5, length / maxDots);
        class_243 dir = delta.method_1021(step / length);

        class_243 at = a;
        int n = 0;
        for (double walked = 0; walked < length; walked += step) {
            class_2390 which = (halo != null && n % 3 == 0) ? halo : main;
            w.method_14199(which, true, false,
                    at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0.0);
            at = at.method_1019(dir);
            n++;
        }
    }

    /** The blue beam as a jagged bolt of dust, with random forks up to two levels deep. */
    private static final Random BOLT = new Random();

    private static void lightning(class_3218 w, class_243 a, class_243 b, int depth) {
        class_243 d = b.method_1020(a);
        double len = d.method_1033();
        if (len < 0.5) return;
        class_243 dir = d.method_1021(1 / len);
        // The side vector is horizontal and perpendicular to the bolt. A near-vertical bolt would
        // make it almost zero, so it falls back to the x axis. The normalization below guards
        // against dividing by zero.
        class_243 side = Math.abs(dir.field_1351) < 0.9
                ? new class_243(-dir.field_1350, 0, dir.field_1352) : new class_243(1, 0, 0);
        side = side.method_1021(1 / Math.max(1e-6, side.method_1033()));
        // This is the cross product dir × side, so up is perpendicular to both the bolt and side.
        // The jitter then spreads in the plane across the bolt.
        class_243 up = new class_243(dir.field_1351 * side.field_1350 - dir.field_1350 * side.field_1351,
                dir.field_1350 * side.field_1352 - dir.field_1352 * side.field_1350,
                dir.field_1352 * side.field_1351 - dir.field_1351 * side.field_1352);

        // one segment per 1.6 blocks, each point jittered sideways and up
        int segments = Math.max(2, (int) (len / 1.6));
        class_243 prev = a;
        double amp = depth == 0 ? 0.55 : 0.35;
        for (int j = 1; j <= segments; j++) {
            double t = (double) j / segments;
            class_243 onAxis = a.method_1019(d.method_1021(t));
            // The last point is exactly b, so the jagged bolt always ends on its target.
            class_243 point = j == segments ? b : onAxis
                    .method_1019(side.method_1021((BOLT.nextDouble() - 0.5) * 2 * amp))
                    .method_1019(up.method_1021((BOLT.nextDouble() - 0.5) * 2 * amp));
            beam(w, prev, point, depth == 0 ? BLUE : BLUE_THIN,
                    depth == 0 ? BLUE_CORE : null, 6);
            // a fork strikes from a random point of THIS bolt and dies after a few blocks
            if (depth < 2 && j < segments && BOLT.nextDouble() < (depth == 0 ? 0.28 : 0.15)) {
                double flen = (depth == 0 ? 2.5 : 1.5) + BOLT.nextDouble() * (depth == 0 ? 3.5 : 1.5);
                class_243 fd = dir.method_1019(side.method_1021((BOLT.nextDouble() - 0.5) * 2.4))
                        .method_1019(up.method_1021((BOLT.nextDouble() - 0.5) * 2.4));
                double fdl = fd.method_1033();
                if (fdl > 1e-6) lightning(w, point, point.method_1019(fd.method_1021(flen / fdl)), depth + 1);
            }
            prev = point;
        }
    }

    /**
     * One tick of a continuous beam: the particles, damage every half second,
     * the sound and the victim's motion.
     * @param ticks     ticks since the beam started
     * @param color     RED_LASER or PURPLE_LASER
     * @param atFlyer   the victim is in the air
     * @param motion    MOTION_NONE, MOTION_PUSH or MOTION_TOWARD
     */
    public static void beamTick(StalinEntity s, class_3218 w, class_3222 p,
                                int ticks, int color, boolean atFlyer, int motion) {
        if (atFlyer && color == RED_LASER) LASERED.add(p.method_5667());

        // the beam is drawn every other tick, from the eye to the victim's center
        if (ticks % 2 == 0) {
            class_243 eye = leftEye(s);
            class_243 chest = p.method_5829().method_1005();
            beam(w, eye, chest, color == PURPLE_LASER ? PURPLE : RED,
                    color == PURPLE_LASER ? PURPLE_CORE : RED_CORE, 70);
        }

        // damage every half second
        if (ticks % HIT_EVERY == 0)
            p.method_64397(w, s.method_48923().method_48815(s, s),
                    color == PURPLE_LASER ? PURPLE_BEAM_DAMAGE : RED_DAMAGE);
        if (ticks % 20 == 0)
            w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_15045,
                    class_3419.field_15251, 1.5F, color == PURPLE_LASER ? 1.4F : 2.0F);

        // push: a knock away from him every half second; toward: reel the victim in
        if (motion == MOTION_PUSH && ticks % HIT_EVERY == 1) {
            double dx = p.method_23317() - s.method_23317(), dz = p.method_23321() - s.method_23321();
            double len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
            p.method_18800(dx / len * 1.1, 0.42, dz / len * 1.1);
            p.field_6037 = true;
        } else if (motion == MOTION_TOWARD) {
            double dx = s.method_23317() - p.method_23317(), dz = s.method_23321() - p.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > 2.5) {
                // slower as he gets closer; the vertical pull is clamped
                double speed = Math.min(0.9, 0.3 + dist * 0.05);
                p.method_18800(dx / dist * speed,
                        Math.max(-0.4, Math.min(0.25, (s.method_23318() - p.method_23318()) * 0.1)),
                        dz / dist * speed);
                p.field_6037 = true;
                p.field_6017 = 0.0;
            }
        }
    }

    /** One tick of the charge, before the shot: a growing aim line and a warning sound. */
    public static void chargeTick(StalinEntity s, class_3218 w, class_3222 p, int kind, int t) {
        if (t % 3 == 0) {
            class_243 eye = leftEye(s), point = p.method_5829().method_1005();
            // The line grows from 15% to the full distance. Purple (12 ticks) reaches 90% at t = 9
            // and full at t = 12. Blue (20 ticks) is full from t = 17.
            beam(w, eye, eye.method_1019(point.method_1020(eye).method_1021(Math.min(1.0, 0.15 + (double) t / charge(kind)))),
                    kind == BLUE_LASER ? BLUE_THIN : PURPLE_THIN, null, 30);
        }
        if (t == 1) {
            w.method_43128(null, s.method_23317(), s.method_23320(), s.method_23321(), class_3417.field_14891,
                    class_3419.field_15251, 2.0F, kind == BLUE_LASER ? 1.8F : 1.3F);
        }
    }

    private static final Map<UUID, class_243> LAST_VEL = new HashMap<>();

    /**
     * Where the victim will be after the given ticks: his center plus his velocity
     * and the last tick's change in velocity, extrapolated over that time.
     */
    public static class_243 predictAim(class_3222 p, int chargeTicks) {
        class_243 center = p.method_5829().method_1005();
        class_243 velocity = p.method_5668().method_18798();
        // On the first call there is no stored velocity, so the acceleration is zero. With
        // velocity (0.5, 0, 0) and a 12-tick charge, the aim lands 6 blocks ahead. The
        // acceleration is scaled by 0.5·12² = 72.
        class_243 lastVelocity = LAST_VEL.getOrDefault(p.method_5667(), velocity);
        class_243 accel = velocity.method_1020(lastVelocity);
        double t = chargeTicks;
        return center.method_1019(velocity.method_1021(t)).method_1019(accel.method_1021(0.5 * t * t));
    }

    /** Updates the per-player velocity memory used by predictAim. */
    public static void noteVelocity(class_3222 p) {
        LAST_VEL.put(p.method_5667(), p.method_5668().method_18798());
    }

    /** Fires a charged shot: the beam, the sound and the effect on hit. Returns whether it hit. */
    public static boolean fire(StalinEntity s, class_3218 w, class_3222 p, int kind, class_243 aim) {
        class_243 eye = leftEye(s);
        class_243 dir = aim.method_1020(eye);
        double maxLen = dir.method_1033();
        if (maxLen < 0.01) return false;
        class_243 u = dir.method_1021(1 / maxLen);

        // the beam runs through the aimed point and 8 blocks past it
        class_243 end = eye.method_1019(u.method_1021(maxLen + 8.0));
        if (kind == BLUE_LASER) lightning(w, eye, end, 0);
        else beam(w, eye, end, PURPLE, PURPLE_CORE, 90);
        w.method_43128(null, s.method_23317(), s.method_23320(), s.method_23321(), class_3417.field_47195,
                class_3419.field_15251, 2.0F, 0.7F);

        if (isFlying(p)) {
            // This counts every shot at a flyer, hit or miss, toward PURPLE_MAX_PER_FLIGHT.
            // PURPLED likewise marks being shot at, not being hit.
            FLIGHT_SHOTS.merge(p.method_5667(), 1, Integer::sum);
            if (kind == PURPLE_LASER) PURPLED.add(p.method_5667());
        }

        // the hit test: the victim's center against the beam line over its full length
        class_243 chest = p.method_5829().method_1005();
        class_243 rel = chest.method_1020(eye);
        double along = rel.method_1026(u);
        // The hit test covers the whole drawn beam, including the 8 blocks past the aim. A
        // negative value means the victim is behind the eye.
        if (along < 0.0 || along > maxLen + 8.0) return false;
        class_243 closest = eye.method_1019(u.method_1021(along));
        double radius = kind == BLUE_LASER ? BLUE_HIT_RADIUS : PURPLE_HIT_RADIUS;
        if (closest.method_1025(chest) > radius * radius) return false;

        if (kind == PURPLE_LASER) {
            // the stall
            p.method_64397(w, s.method_48923().method_48815(s, s), PURPLE_SHOT_DAMAGE);
            stopFlying(p);
            class_243 v = p.method_18798();
            // Horizontal speed drops to 30%, and any rise is cut while a fall is kept. The stall
            // lasts 120 ticks.
            p.method_18800(v.field_1352 * 0.3, Math.min(v.field_1351, 0.0), v.field_1350 * 0.3);
            p.field_6037 = true;
            DROP_UNTIL.put(p.method_5667(), QuizManager.now(w.method_8503()) + 120);
        } else {
            // the bolt: damage, and the tether mark on who has been hit
            p.method_64397(w, s.method_48923().method_48812(s), BLUE_SHOT_DAMAGE);
            BLUE_MARK.add(p.method_5667());
        }
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14940,
                class_3419.field_15248, 1.0F, 0.8F);
        return true;
    }
}
