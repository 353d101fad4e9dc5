/*
 * Runs a shared maze dimension: a seeded depth-first maze is generated into a boolean grid,
 * written into the world a few rows per server tick, and given beacon blocks at distant dead ends.
 * Players passed to enter wait in a queue until no build is running; tick then admits them into
 * per-player sessions. Each session drives random effects, ambient sounds, a falling-figure scare
 * and a stalk-then-rush sequence in which the player dies when the figure reaches them. All state
 * is static and shared: save writes the seed, visit counter and beacon list to a JSON file and
 * load restores them, while the grid itself is regenerated from the seed rather than stored. load
 * must run before save writes anything, and endAll tears down sessions and leaves the file ready
 * for the next load.
 */
package com.lansaza.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaza.LansaZa;
import com.lansaza.mixin.BlockDisplayInvoker;
import com.lansaza.mixin.DisplayGlowInvoker;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/** Лабиринт: генерация, пошаговая постройка в измерении {@code lansaza:labyrinth}, периодическая
 *  перестройка и перестановка маяков, события и рывок Сталина во время сессии. */
public final class Labyrinth {
    private Labyrinth() {}

    /**
     * Registry key of the maze dimension; enter, tick and escape compare player worlds against it,
     * and tick does nothing while the server has no world under this key.
     */
    public static final class_5321<class_1937> LAB =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("lansaza", "labyrinth"));

    /**
     * An odd grid size keeps both border lines (indices 0 and 214) closed, because generate only
     * carves odd coordinates from 1 to 213.
     */
    public static final int CELLS = 215;                 // клеток по стороне
    /**
     * The built area is one wider than the grid: tickBuild writes rows and columns 0..215, and
     * index 215 is always wall since it lies outside open.
     */
    public static final int SIZE = CELLS + 1;
    /**
     * Layers: 64 is the floor block, 65 and 66 are walls or air, 67 is the ceiling; beacons, spawn
     * height and item drops all use FLOOR_Y + 1.
     */
    public static final int FLOOR_Y = 64;                // пол; проход и маяки — на y=65
    public static final int OX = 0, OZ = 0;              // угол лабиринта в мире
    /**
     * Must be odd: generate opens only cells whose coordinates are both odd, so 107 is a carved
     * cell, and the carving reaches every odd cell, which connects it to every beacon.
     */
    public static final int START = 107;                 // стартовая клетка в центре (нечётная)

    // перестройка — каждые 25 заходов, перестановка маяков — каждые 3
    public static final int REGEN_EVERY = 25;
    /**
     * Counted in visits: with these values a regeneration is requested on visits 26, 51, 76 and so
     * on, and beacons move on visits 4, 7, 10 and so on when no rebuild starts.
     */
    public static final int BEACON_MOVE_EVERY = 3;
    /**
     * Target beacon count; enter also re-places beacons whenever the list size differs, for
     * example after pickBeacons returned fewer.
     */
    public static final int BEACONS = 18;

    /**
     * Rows of the 216-wide area written per tick; each row is 216 columns × 4 layers, so a full
     * build takes 36 ticks with 5184 block writes per tick.
     */
    public static final int ROWS_PER_TICK = 6;
    /**
     * Rush step length; at 1.10 per tick a figure 12 blocks away reaches the lock point in about
     * 11 ticks after the windup.
     */
    public static final double RUSH_SPEED = 1.10;        // блоков за тик
    public static final int WINDUP_TICKS = 6;            // ~0.3 с растяжки перед рывком
    /**
     * Ticks (30 s) a placed rusher waits to be seen before tickWaiting removes it and schedules
     * another placement.
     */
    public static final int RELOCATE_TICKS = 600;

    /**
     * Shared source for spawn spots, timings and beacon picks; the maze layout itself uses a
     * separate Random seeded from seed so that it can be regenerated identically.
     */
    private static final Random RND = new Random();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ---- persisted ----
    private static long seed = 0;
    /**
     * Seed of the maze actually standing in the world; 0 means none or an unfinished build, which
     * makes enter start a rebuild.
     */
    private static long builtSeed = 0;
    /**
     * Total entries across all players; enter increments it before deciding on regeneration or
     * beacon moves.
     */
    private static int visits = 0;
    /**
     * Set every REGEN_EVERY visits and kept across saves until startBuild clears it, because the
     * rebuild waits for an empty maze.
     */
    private static boolean regenPending = false;
    /**
     * Grid coordinates [i, k] of placed beacon blocks; persisted so that moveBeacons can remove
     * the old blocks after a restart.
     */
    private static final List<int[]> beacons = new ArrayList<>();    // на уровне y=65

    // ---- runtime ----
    private static boolean[][] open = null;              // сетка, заполняется при сборке/загрузке
    /**
     * tick does nothing but build while this is 0 or more.
     */
    private static int buildRow = -1;                    // -1 = не идёт, иначе следующий ряд
    /**
     * Copied to builtSeed only when the last row is written, so an interrupted build never looks
     * finished.
     */
    private static long buildSeed = 0;
    /**
     * Insertion-ordered; players here are protected, and tick admits them once no build is
     * running.
     */
    private static final Set<UUID> WAITING = new LinkedHashSet<>();  // ждут достройки стен
    /**
     * Set by load and cleared by endAll; save writes nothing while it is false, so a save before
     * load cannot overwrite the file with defaults.
     */
    private static boolean loaded = false;

    /**
     * Order matters: the code tests state <= ST_WAIT for calm players and state >= ST_WINDUP for
     * the locked-camera phases.
     */
    static final int ST_IDLE = 0, ST_WAIT = 1, ST_WINDUP = 2, ST_RUSH = 3;
    /**
     * Chance per roll, with one roll every 20 ticks; on average about 286 rolls, roughly 5700
     * ticks (under 5 minutes), pass before a fall is queued.
     */
    public static final double FALL_CHANCE = 0.0035;
    /**
     * Glow length in ticks (10 s), used both for the highlighted beacon display and for the glow
     * effect given to players.
     */
    public static final int HINT_GLOW_TICKS = 200;
    /**
     * Delay in ticks (3 s) between a hint's beacon glow and the glow applied to every session
     * player.
     */
    public static final int HINT_PLAYERS_DELAY = 60;

    /**
     * Per-player state of an admitted player, keyed by id in SESSIONS; all times are absolute
     * ticks taken from QuizManager.now.
     */
    static final class Session {
        /**
         * rushAt is when placeRusher is next tried; apparitionAt is the time of the single
         * apparition.
         */
        long startTick, rushAt, apparitionAt;
        boolean apparitionDone = false;
        /**
         * nextEffect and nextCave schedule the random event roll and the ambient sound.
         */
        long nextEffect, nextCave;
        int state = ST_IDLE;                             // IDLE/WAIT/WINDUP/RUSH
        /**
         * Tick of the last state change, used to time the windup and the wait timeout.
         */
        long stateSince;
        StalinEntity rusher;
        /**
         * Player position captured at rush start; holdPlayer pins the player here and rush flies
         * the figure to it.
         */
        double lockX, lockY, lockZ;
        /**
         * afkX/afkZ anchor the idle check; afkLimit is drawn anew on every reset.
         */
        double afkX, afkZ; long afkSince, afkLimit;      // антиафк-тайм-аут до level 2
        // падение Сталина с потолка
        long nextFallRoll; boolean fallPending = false; int fallStage = 0; long fallSince;
        /**
         * fallX/fallZ fix the column the figure falls in; fLock* is the player position held while
         * fallLock is set.
         */
        StalinEntity faller; double fallX, fallZ;
        /**
         * fallLock (5%) and fallClang (20%) are rolled once per fall in tryStartFall.
         */
        double fLockX, fLockY, fLockZ; boolean fallLock, fallClang;
        /**
         * Last horizontal position and the distance moved in the previous tick; moveSpeed picks
         * the fall depth.
         */
        double lastPX, lastPZ, moveSpeed;
        /**
         * Per-session counters: hints used and the end of their cooldown, and chorus fruits eaten
         * since admission.
         */
        int hintsUsed = 0; long hintReadyAt = 0; int chorusEaten = 0;
    }
    /**
     * Each entry holds a spawned display entity and the tick at which tickGlows discards it.
     */
    private static final List<Object[]> GLOWS = new ArrayList<>();   // [entity, expireTick]
    /**
     * Tick times at which tickGlows applies the glow effect to session players; each hint used
     * adds one entry.
     */
    private static final List<Long> GLOW_PLAYERS_AT = new ArrayList<>();  // подсветка всем через 3 с
    /**
     * Tag put on hint displays so that the periodic sweep can find ones no longer listed in GLOWS.
     */
    private static final String GLOW_TAG = "lansaza_glow";
    /**
     * AFK limit range in ticks: 1200–2400, that is 60–120 s.
     */
    public static final int AFK_MIN = 1200, AFK_MAX = 2400;          // 60–120 c до level 2
    /**
     * Blocks of horizontal drift from the anchor that count as moving and reset the AFK timer.
     */
    public static final double AFK_MOVE = 1.5;
    /**
     * Active sessions only; players still waiting for the build are in WAITING instead.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    // ---- маяки: допустимая длина пути от старта ----
    public static final int BEACON_PATH_MIN = 250, BEACON_PATH_MAX = 1200;
    /**
     * Maximum distance in blocks from the chosen session member at which pickSpawn places a
     * newcomer; the minimum is 8.
     */
    public static final int SPAWN_NEAR = 36;
    /**
     * Blocks; calm players this close go along to level 2 with the player who triggers it.
     */
    public static final int GROUP_RADIUS = 5;
    /**
     * Chorus fruits that can be eaten without risk; from the fourth on, onChorus may drop the
     * player.
     */
    public static final int CHORUS_SAFE = 3;
    /**
     * Probability, per fruit past the safe count, that the floor gives way.
     */
    public static final double CHORUS_VOID_CHANCE = 0.3;

    /**
     * True for players admitted here, for players waiting for the build, and for players in a
     * level 2 run tracked by Runner.
     */
    public static boolean inSession(class_3222 p) {
        return SESSIONS.containsKey(p.method_5667()) || WAITING.contains(p.method_5667())
                || Runner.inSession(p);
    }

    // ============================ ГЕНЕРАЦИЯ ============================

    /** Лабиринт обходом в глубину (DFS): true = проходимо. Координаты в сетке клеток 0..n-1. */
    public static boolean[][] generate(int n, Random r) {
        // Carving: the stack holds the current path. At each step the top cell picks a random
        // unvisited odd neighbour two cells away, opens the wall cell between them and the
        // neighbour, and pushes the neighbour; a cell with no such neighbour is popped. The loop
        // ends when every odd cell reachable from (1,1) is open, which leaves exactly one path
        // between any two cells. The same n and seed always give the same grid, and load and enter
        // rely on that to rebuild it.
        boolean[][] open = new boolean[n][n];
        Deque<int[]> stack = new ArrayDeque<>();
        open[1][1] = true;
        stack.push(new int[]{1, 1});
        int[][] dirs = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        while (!stack.isEmpty()) {
            int[] cur = stack.peek();
            List<int[]> next = new ArrayList<>();
            for (int[] d : dirs) {
                int nx = cur[0] + d[0], nz = cur[1] + d[1];
                // The bounds exclude index 0 and n-1, so for n = 215 the targets range over 1..213
                // and the outer ring stays wall.
                if (nx > 0 && nz > 0 && nx < n - 1 && nz < n - 1 && !open[nx][nz]) next.add(d);
            }
            if (next.isEmpty()) { stack.pop(); continue; }
            // Shuffling with r keeps the result determined by r's seed.
            Collections.shuffle(next, r);
            int[] d = next.get(0);
            // d/2 is the wall cell in between: from (1,1) with d = (2,0) this opens (2,1), and the
            // next line opens (3,1).
            open[cur[0] + d[0] / 2][cur[1] + d[1] / 2] = true;
            open[cur[0] + d[0]][cur[1] + d[1]] = true;
            stack.push(new int[]{cur[0] + d[0], cur[1] + d[1]});
        }
        return open;
    }

    /** BFS-расстояния в сетке (для отбора дальних тупиков под маяки). */
    public static int[][] pathDist(boolean[][] g, int si, int sk) {
        // Breadth-first search from (si, sk) over open cells with unit steps; each value is the
        // shortest step count, and unreached or closed cells keep Integer.MAX_VALUE. The grid must
        // be square, since its size is taken from g.length.
        int n = g.length;
        int[][] d = new int[n][n];
        for (int[] row : d) Arrays.fill(row, Integer.MAX_VALUE);
        Deque<int[]> q = new ArrayDeque<>();
        d[si][sk] = 0;
        q.add(new int[]{si, sk});
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!q.isEmpty()) {
            int[] c = q.poll();
            for (int[] e : dirs) {
                int x = c[0] + e[0], z = c[1] + e[1];
                // A cell that already holds a distance was reached earlier by a path that is no
                // longer, so it is skipped.
                if (x < 0 || z < 0 || x >= n || z >= n || !g[x][z] || d[x][z] != Integer.MAX_VALUE) continue;
                d[x][z] = d[c[0]][c[1]] + 1;
                q.add(new int[]{x, z});
            }
        }
        return d;
    }

    /** Кандидаты под маяки: тупики на дальних клетках, разведённые друг от друга; исключить {@code avoid}. */
    public static List<int[]> pickBeacons(boolean[][] g, Random r, int count, List<int[]> avoid) {
        // Distances from START; a dead end two cells from START along a straight corridor has
        // distance 4.
        int n = g.length;
        int[][] ds = pathDist(g, START, START);
        // если тупиков не хватает — до двух раз расширяем допустимый диапазон длины пути
        for (int relax = 0; relax < 3; relax++) {
            // relax values 0, 1 and 2 give the ranges 250–1200, 125–2400 and 83–3600 (integer
            // division 250/3).
            int minP = BEACON_PATH_MIN / (relax + 1), maxP = BEACON_PATH_MAX * (relax + 1);
            List<int[]> dead = new ArrayList<>();
            // Only odd-coordinate cells are maze cells; for n = 215 the loops stop at 213, so i±1
            // and k±1 stay inside the grid.
            for (int i = 1; i < n - 1; i += 2)
                for (int k = 1; k < n - 1; k += 2) {
                    if (!g[i][k]) continue;
                    // A dead end has exactly one open side; unreached cells never pass, because
                    // MAX_VALUE exceeds any maxP.
                    int exits = (g[i + 1][k] ? 1 : 0) + (g[i - 1][k] ? 1 : 0)
                            + (g[i][k + 1] ? 1 : 0) + (g[i][k - 1] ? 1 : 0);
                    if (exits == 1 && ds[i][k] >= minP && ds[i][k] <= maxP) dead.add(new int[]{i, k});
                }
            Collections.shuffle(dead, r);
            List<int[]> out = new ArrayList<>();
            for (int[] c : dead) {
                if (out.size() >= count) break;
                boolean ok = true;
                // Picks are kept at least 14 grid units apart in straight-line distance; because
                // shuffled candidates are taken greedily, fewer than count may fit.
                for (int[] o : out) if (Math.hypot(c[0] - o[0], c[1] - o[1]) < 14) { ok = false; break; }
                // Only exact previous positions are excluded, so a new beacon may still sit right
                // next to an old one.
                if (avoid != null) for (int[] o : avoid) if (o[0] == c[0] && o[1] == c[1]) { ok = false; break; }
                if (ok) out.add(c);
            }
            // Returns as soon as enough are found; on the last pass it returns whatever was found,
            // possibly fewer or none.
            if (out.size() >= count || relax == 2) return out;
        }
        return new ArrayList<>();
    }

    /**
     * Takes world block x/z and answers from the in-memory grid, not from the world blocks; the
     * extra row and column 215 of the built area count as closed.
     */
    public static boolean isOpen(int wx, int wz) {
        int i = wx - OX, k = wz - OZ;
        return open != null && i >= 0 && k >= 0 && i < CELLS && k < CELLS && open[i][k];
    }

    // ============================ ПОСТРОЙКА ============================

    private static void startBuild() {
        // Starts a rebuild with a fresh nonzero seed, since builtSeed 0 means not built. The grid
        // is generated right away, so isOpen already reflects the new layout while rows are still
        // being written. builtSeed is zeroed so that a save or shutdown mid-build leads to a
        // rebuild on the next enter. Beacon blocks need no removal, because tickBuild overwrites
        // layer 65 everywhere.
        seed = RND.nextLong();
        if (seed == 0) seed = 1;
        buildSeed = seed;
        open = generate(CELLS, new Random(seed));
        buildRow = 0;
        builtSeed = 0;
        regenPending = false;
        beacons.clear();
    }

    /** Пошаговая постройка: пол на y=64, стены на y=65..66, воздух в проходах; потолок на y=67. */
    private static void tickBuild(class_3218 w) {
        // Writes rows buildRow..end-1 at full height: floor and ceiling are always the floor
        // block, and the two middle layers are air for open cells and the floor block otherwise.
        // Row 215 and column 215 fall outside the grid and are solid.
        class_2680 floor = class_2246.field_9987.method_9564(), air = class_2246.field_10124.method_9564();
        // For example, buildRow 210 gives end 216; that is the last chunk, after which the build
        // completes.
        int end = Math.min(SIZE, buildRow + ROWS_PER_TICK);
        for (int dx = buildRow; dx < end; dx++)
            for (int dz = 0; dz < SIZE; dz++) {
                boolean cell = dx < CELLS && dz < CELLS && open[dx][dz];
                LabProtect.set(w, new class_2338(OX + dx, FLOOR_Y, OZ + dz), floor, 2);
                LabProtect.set(w, new class_2338(OX + dx, FLOOR_Y + 1, OZ + dz), cell ? air : floor, 2);
                LabProtect.set(w, new class_2338(OX + dx, FLOOR_Y + 2, OZ + dz), cell ? air : floor, 2);
                LabProtect.set(w, new class_2338(OX + dx, FLOOR_Y + 3, OZ + dz), floor, 2);
            }
        buildRow = end;
        // Completion marks the seed as built, places beacons on the finished layout and persists
        // both; moveBeacons must run after the walls are written, since it writes into layer 65.
        if (buildRow >= SIZE) {
            buildRow = -1;
            builtSeed = buildSeed;
            moveBeacons(w);
            save(w.method_8503());
        }
    }

    private static void moveBeacons(class_3218 w) {
        // The copy is taken before clearing so that the old positions can both be removed and be
        // passed to pickBeacons as avoid.
        List<int[]> old = new ArrayList<>(beacons);
        for (int[] b : old) {                             // старые маяки убираем
            class_2338 pos = new class_2338(OX + b[0], FLOOR_Y + 1, OZ + b[1]);
            // Removes only blocks that still are the beacon block, leaving any other block at that
            // spot untouched.
            if (w.method_8320(pos).method_27852(class_2246.field_10327))
                LabProtect.set(w, pos, class_2246.field_10124.method_9564(), 2);
        }
        beacons.clear();
        // May place fewer than BEACONS when too few dead ends qualify; enter then tries again on
        // the next entry because the size differs.
        beacons.addAll(pickBeacons(open, RND, BEACONS, old));
        for (int[] b : beacons)                                       // маяк на клетке тупика
            LabProtect.set(w, new class_2338(OX + b[0], FLOOR_Y + 1, OZ + b[1]),
                    class_2246.field_10327.method_9564(), 2);
    }

    /** быстрая проба: маркеры угла потолка/стены и дальнего угла стены */
    private static boolean markerOk(class_3218 w) {
        // Checks three positions that a finished build always fills with the floor block: the
        // ceiling and wall at corner (0,0), and the wall at the far corner (215,215). If these
        // blocks are missing from the world the check fails, and enter starts a rebuild.
        return w.method_8320(new class_2338(0, FLOOR_Y + 3, 0)).method_27852(class_2246.field_9987)
                && w.method_8320(new class_2338(0, FLOOR_Y + 1, 0)).method_27852(class_2246.field_9987)
                && w.method_8320(new class_2338(SIZE - 1, FLOOR_Y + 1, SIZE - 1)).method_27852(class_2246.field_9987);
    }

    public static boolean isBeacon(class_2338 pos) {
        // Checks the list, not the world block, and only at the beacon layer y = 65.
        if (pos.method_10264() != FLOOR_Y + 1) return false;
        for (int[] b : beacons) if (pos.method_10263() == OX + b[0] && pos.method_10260() == OZ + b[1]) return true;
        return false;
    }

    // ============================ СЕССИИ ============================

    public static void enter(class_3222 p) {
        // Entry point: closes any previous session, remembers where to return, updates the visit
        // counters, plans a rebuild or a beacon move, and queues the player; the actual admission
        // happens in tick once no build is running.
        MinecraftServer s = p.method_5682();
        class_3218 w = s.method_3847(LAB);
        PlayerQuiz q = QuizManager.get(p);
        // Without the dimension the pending entry is dropped, so the player is not kept waiting
        // for it.
        if (w == null) {
            LansaZa.LOGGER.error("[lansaza] Измерение лабиринта не загружено");
            q.labyrinthPending = false;
            return;
        }
        // Clears a session from an earlier entry so that its entities and camera lock do not
        // linger.
        end(p, false);
        // Closes an ordinary open quiz screen; captures, death quizzes and rq quizzes are left
        // open.
        if (q.hasActive && !q.capturing && !q.deathQuiz && !q.rqActive) {
            ServerPlayNetworking.send(p, new Payloads.CloseScreen(0));
            q.hasActive = false;
            q.protectedNow = false;
        }
        // Saved only when coming from another world, so re-entering from inside the maze keeps the
        // original return point.
        if (p.method_51469().method_27983() != LAB) {
            q.labRetDim = QuizManager.worldKey(p.method_51469());
            q.labRetX = p.method_23317(); q.labRetY = p.method_23318(); q.labRetZ = p.method_23321();
        }
        // учёт заходов и план сборки
        visits++;
        // After a restart the grid is rebuilt from the persisted seed before markerOk and beacon
        // placement use it.
        if (open == null && builtSeed != 0) open = generate(CELLS, new Random(builtSeed));
        boolean needBuild = builtSeed == 0 || open == null || !markerOk(w);
        // visits - 1 is tested so that the very first visit does not count; visit 26 is the first
        // to request a regeneration.
        if (visits > 1 && (visits - 1) % REGEN_EVERY == 0) regenPending = true;
        // No planning happens while a build runs; the newcomer just waits for it.
        if (buildRow < 0) {
            // перестройка — только когда в лабиринте никого нет; иначе по счётчику переставляем маяки
            if ((needBuild || regenPending) && SESSIONS.isEmpty()) startBuild();
            else if ((visits > 1 && (visits - 1) % BEACON_MOVE_EVERY == 0) || beacons.size() != BEACONS)
                moveBeacons(w);
        }
        // Saves the updated visit count and any beacon change right away.
        save(s);

        // Queued even when no build runs; tick admits the player on its next pass.
        WAITING.add(p.method_5667());                   // впустим, когда стены достроятся
        // Cleared again by admit, or by end if the player leaves the queue.
        q.protectedNow = true;
        // Short effect (60 ticks) applied while the player waits to be moved.
        p.method_6092(new class_1293(class_1294.field_5919, 60));
    }

    /** Стены готовы — впустить игрока в лабиринт. */
    private static void admit(class_3222 p, class_3218 w) {
        // Creates the session with absolute schedule times. Rush delay: with labRushMin 60 and
        // labRushMax 120 seconds, nextInt(61) gives 60–120 s, that is 1200–2400 ticks; a
        // labRushMax below the minimum is raised to it, so the bound passed to nextInt stays at
        // least 1.
        long now = QuizManager.now(p.method_5682());
        Session ss = new Session();
        ss.startTick = now;
        int rMin = GlobalState.labRushMin;
        int rMax = Math.max(rMin, GlobalState.labRushMax);
        ss.rushAt = now + (rMin + RND.nextInt(rMax - rMin + 1)) * 20L;
        // Apparition 15–40 s after admission; the first event roll comes at 60 s, the first cave
        // sound at 5 s and the first fall roll at 10 s.
        ss.apparitionAt = now + (15 + RND.nextInt(26)) * 20L;
        ss.nextEffect = now + 1200L;
        ss.nextCave = now + 100L;
        ss.nextFallRoll = now + 200L;
        double[] sp = pickSpawn(w, p);
        // lastPX/lastPZ start at the spawn point, so the first moveSpeed measures movement after
        // the teleport rather than the teleport itself.
        ss.lastPX = sp[0]; ss.lastPZ = sp[1];
        resetAfk(p, ss, now);
        SESSIONS.put(p.method_5667(), ss);
        QuizManager.get(p).protectedNow = false;
        // Teleports to the passage layer y = 65, facing one of four axis directions that match the
        // maze corridors.
        p.method_48105(w, sp[0], FLOOR_Y + 1.0, sp[1], Set.of(), RND.nextInt(4) * 90f, 0f, true);
    }

    /** спавн в 8–36 блоках от случайного участника сессии; если никого нет — в центре */
    private static double[] pickSpawn(class_3218 w, class_3222 self) {
        // Places a newcomer near the group: a random live session member in this world is chosen,
        // and up to 400 random points in the 73×73 square around them are tried. A point is taken
        // if its distance is 8–36 blocks and isOpen says it is a passage; with nobody present or
        // no hit, the centre of the START cell is used.
        double[] center = {START + 0.5, START + 0.5};
        if (open == null) return center;
        List<class_3222> others = new ArrayList<>();
        for (UUID id : SESSIONS.keySet()) {
            if (id.equals(self.method_5667())) continue;
            class_3222 o = w.method_8503().method_3760().method_14602(id);
            if (o != null && o.method_5805() && o.method_51469() == w) others.add(o);
        }
        if (others.isEmpty()) return center;
        class_3222 o = others.get(RND.nextInt(others.size()));
        int ox = (int) Math.floor(o.method_23317()), oz = (int) Math.floor(o.method_23321());
        for (int i = 0; i < 400; i++) {
            int x = ox + RND.nextInt(2 * SPAWN_NEAR + 1) - SPAWN_NEAR, z = oz + RND.nextInt(2 * SPAWN_NEAR + 1) - SPAWN_NEAR;
            double d = Math.hypot(x - ox, z - oz);
            if (d < 8 || d > SPAWN_NEAR || !isOpen(x, z)) continue;
            return new double[]{x + 0.5, z + 0.5};
        }
        return center;
    }

    // ============================ УРОВЕНЬ 2 ============================

    /** Игрок и спокойные участники в пределах 5 блоков уходят на уровень 2 (Runner). */
    private static void sendToLevel2(class_3222 p, class_3218 w) {
        // Gathers the triggering player plus each session member in IDLE or WAIT that is alive, in
        // this world and within 5 blocks (squared distance 25); members in windup or rush stay
        // behind.
        List<class_3222> group = new ArrayList<>();
        group.add(p);
        for (UUID id : new ArrayList<>(SESSIONS.keySet())) {
            if (id.equals(p.method_5667())) continue;
            Session os = SESSIONS.get(id);
            class_3222 o = w.method_8503().method_3760().method_14602(id);
            if (os == null || o == null || os.state > ST_WAIT) continue;
            if (o.method_5805() && o.method_51469() == w && o.method_5858(p) <= GROUP_RADIUS * GROUP_RADIUS) group.add(o);
        }
        for (class_3222 m : group) end(m, false);   // сессии закрываем до старта уровня 2
        Runner.startGroup(p, group, w, false);
    }

    /**
     * Closes a session or a queued entry. Spawned figures are discarded and any camera lock is
     * released before the Apparitions cleanup; with died set, labyrinthPending is cleared and the
     * quiz record saved. A player who is only in WAITING just loses protection, since there is no
     * session.
     */
    public static void end(class_3222 p, boolean died) {
        if (WAITING.remove(p.method_5667())) QuizManager.get(p).protectedNow = false;
        Session ss = SESSIONS.remove(p.method_5667());
        if (ss == null) return;
        if (ss.rusher != null && !ss.rusher.method_31481()) ss.rusher.method_31472();
        if (ss.faller != null && !ss.faller.method_31481()) ss.faller.method_31472();
        // Camera locks are sent only during windup, rush or a fall, so only those phases need the
        // release packet.
        if (ss.state >= ST_WINDUP || ss.fallStage > 0) ServerPlayNetworking.send(p, new Payloads.CameraLock(-1, 0));
        Apparitions.remove(p);
        if (died) {
            PlayerQuiz q = QuizManager.get(p);
            q.labyrinthPending = false;
            QuizStorage.save(p.method_5682(), p.method_5667(), q);
        }
    }

    /** Выход из лабиринта: к кровати, иначе в точку входа, иначе на спавн верхнего мира. */
    public static void escape(class_3222 p) {
        // Voluntary exit, refused during windup and rush so that a rush cannot be escaped.
        // Destination order: the saved bed if its block is still a bed, at the Y that
        // HuntManager.findSafeY finds starting one above the bed; otherwise the recorded entry
        // point, if that world exists and is not the maze; otherwise the spawn position of the
        // world from s.method_30002().
        Session ss = SESSIONS.get(p.method_5667());
        if (ss == null || ss.state >= ST_WINDUP) return;
        MinecraftServer s = p.method_5682();
        PlayerQuiz q = QuizManager.get(p);
        end(p, false);
        q.labyrinthPending = false;
        p.method_6012();
        class_3218 dest = null;
        double x = 0, y = 0, z = 0;
        QuizManager.Loc bed = q.bedKey != null ? QuizManager.parseLoc(q.bedKey) : null;
        if (bed != null) {
            class_3218 bw = s.method_3847(bed.dim());
            if (bw != null && bw.method_8320(bed.pos()).method_26204() instanceof class_2244) {
                dest = bw;
                int yy = HuntManager.findSafeY(bw, bed.pos().method_10263(), bed.pos().method_10260(),
                        bed.pos().method_10264() + 1);
                x = bed.pos().method_10263() + 0.5; y = yy; z = bed.pos().method_10260() + 0.5;
            }
        }
        if (dest == null && q.labRetDim != null) {
            class_3218 rw = s.method_3847(QuizManager.parseWorld(q.labRetDim));
            // The maze itself is rejected as a return target, so escape always leaves it.
            if (rw != null && rw.method_27983() != LAB) { dest = rw; x = q.labRetX; y = q.labRetY; z = q.labRetZ; }
        }
        if (dest == null) {
            dest = s.method_30002();
            class_2338 sp = dest.method_43126();
            x = sp.method_10263() + 0.5; y = sp.method_10264(); z = sp.method_10260() + 0.5;
        }
        p.method_48105(dest, x, y, z, Set.of(), p.method_36454(), 0f, true);
        dest.method_43128(null, x, y, z, class_3417.field_14703, class_3419.field_15248, 1f, 1f);
        // Persists labyrinthPending = false together with the rest of the quiz record.
        QuizStorage.save(s, p.method_5667(), q);
    }

    /**
     * Per-tick driver. A running build takes the whole tick. Otherwise waiting players are
     * admitted and hint glows updated, and each session runs in order: presence checks, AFK,
     * random events, ambient sound, a fall in progress or a new one, then the rush state machine.
     */
    public static void tick(MinecraftServer s) {
        class_3218 w = s.method_3847(LAB);
        if (w == null) return;

        // Waiting players stay queued until the last row is written.
        if (buildRow >= 0) { tickBuild(w); return; }     // пока идёт постройка — больше ничего

        if (!WAITING.isEmpty()) {
            for (UUID id : new ArrayList<>(WAITING)) {
                class_3222 p = s.method_3760().method_14602(id);
                // Disconnected waiters are dropped from the queue.
                if (p == null) { WAITING.remove(id); continue; }
                if (!p.method_5805()) continue;          // мёртвых пока не впускаем
                WAITING.remove(id);
                admit(p, w);                             // стены построены — впускаем
            }
        }
        // Runs before the empty check so that glows still expire when no session is left.
        tickGlows(s, w);
        if (SESSIONS.isEmpty()) return;

        long now = QuizManager.now(s);
        // Iterates over a copy, since sendToLevel2 and end remove entries during the loop.
        for (UUID id : new ArrayList<>(SESSIONS.keySet())) {
            Session ss = SESSIONS.get(id);
            if (ss == null) continue;
            class_3222 p = s.method_3760().method_14602(id);
            // end needs the player object, so for a disconnected player the session is removed
            // directly and its figures discarded.
            if (p == null) {                             // ушёл — сессия тихо закрывается
                SESSIONS.remove(id);
                if (ss.rusher != null && !ss.rusher.method_31481()) ss.rusher.method_31472();
                if (ss.faller != null && !ss.faller.method_31481()) ss.faller.method_31472();
                continue;
            }
            // A dead player's session closes as a death, which clears labyrinthPending.
            if (!p.method_5805()) { end(p, true); continue; }
            // Horizontal distance since the previous tick, 0 when standing still; tryStartFall
            // compares it with 0.05.
            ss.moveSpeed = Math.hypot(p.method_23317() - ss.lastPX, p.method_23321() - ss.lastPZ);
            ss.lastPX = p.method_23317(); ss.lastPZ = p.method_23321();
            if (p.method_51469() != w) {                 // другое измерение посреди сессии
                // Within 40 ticks of startTick the mismatch is tolerated; after that it ends the
                // session without counting the episode.
                if (now - ss.startTick > 40) {           // вышел — сессия окончена, эпизод не зачтён
                    end(p, false);
                    QuizManager.get(p).labyrinthPending = false;
                }
                continue;
            }
            // антиафк: 60–120 с без движения и без открытого опроса — в level 2, если включено
            if (ss.state <= ST_WAIT) {
                // Open quizzes, or moving more than AFK_MOVE from the anchor, restart the timer;
                // with afkToLevel2 enabled, standing still past afkLimit sends the player and
                // nearby calm members to level 2. Example: anchor set at tick 1000 with limit 1500
                // triggers at tick 2500.
                PlayerQuiz aq = QuizManager.get(p);
                if (aq.hasActive || aq.rqActive || aq.deathQuiz
                        || Math.hypot(p.method_23317() - ss.afkX, p.method_23321() - ss.afkZ) > AFK_MOVE) {
                    resetAfk(p, ss, now);
                } else if (GlobalState.afkToLevel2 && now - ss.afkSince >= ss.afkLimit) {
                    sendToLevel2(p, w);
                    continue;
                }
            }

            // Events run only while no rusher is placed.
            if (ss.state == ST_IDLE) {                   // события лабиринта
                PlayerQuiz eq = QuizManager.get(p);
                // A due roll waits in 5 s steps while any quiz is open, so no effect lands
                // mid-quiz.
                if (now >= ss.nextEffect && (eq.hasActive || eq.rqActive || eq.deathQuiz)) {
                    ss.nextEffect = now + 100;           // пока открыт опрос — откладываем
                } else if (now >= ss.nextEffect) {
                    ss.nextEffect = now + 1200L;
                    // ev indexes GlobalState.labChances; durations for cases 1 and 2 are 5–15 s
                    // (100–300 ticks).
                    int ev = rollLabEvent();
                    int dur = (5 + RND.nextInt(11)) * 20;
                    switch (ev) {
                        case 1 -> p.method_6092(new class_1293(class_1294.field_5919, dur));
                        case 2 -> p.method_6092(new class_1293(class_1294.field_38092, dur));
                        case 4 -> spawnDiamond(p, w);
                        case 5 -> p.method_6092(new class_1293(
                                class_1294.field_5925, (20 + RND.nextInt(11)) * 20, 0));
                        case 6 -> p.method_6092(new class_1293(
                                class_1294.field_5922, (2 + RND.nextInt(4)) * 20, 0));
                        case 7 -> p.method_6092(new class_1293(
                                class_1294.field_5924, (5 + RND.nextInt(11)) * 20, RND.nextInt(2)));
                        default -> {}                    // 0 — нет события, 3 — режим ниже
                    }
                    // Event 3 ends this session inside sendToLevel2, so the loop skips the rest
                    // for this player.
                    if (ev == 3) { sendToLevel2(p, w); continue; }
                }
                // Shown at most once per session.
                if (!ss.apparitionDone && now >= ss.apparitionAt) {
                    ss.apparitionDone = true;
                    Apparitions.spawnFor(p, true);
                }
            }
            // Every 10–25 s (200–499 ticks) a sound plays 6 blocks from the player in a random
            // horizontal direction, except during windup and rush.
            if (now >= ss.nextCave && ss.state < ST_WINDUP) {
                ss.nextCave = now + 200 + RND.nextInt(300);
                double a = RND.nextDouble() * Math.PI * 2;
                w.method_60511(null, p.method_23317() + Math.cos(a) * 6, p.method_23318(),
                        p.method_23321() + Math.sin(a) * 6, class_3417.field_14564, class_3419.field_15256, 1f,
                        0.7f + RND.nextFloat() * 0.4f);
            }
            // идущее падение доигрываем, остальное в этом тике пропускаем
            if (ss.fallStage > 0) { tickFall(p, w, ss, now); continue; }
            // Falls start only from IDLE; a queued fall stays pending until tryStartFall finds a
            // suitable moment.
            if (ss.state == ST_IDLE) {                   // новое падение — только в спокойном состоянии
                if (now >= ss.nextFallRoll) {
                    // One roll per 20 ticks; once a fall is pending, further rolls change nothing.
                    ss.nextFallRoll = now + 20;
                    if (!ss.fallPending && RND.nextDouble() < FALL_CHANCE) ss.fallPending = true;
                }
                // A fall that starts takes over this tick.
                if (ss.fallPending && tryStartFall(p, w, ss, now)) continue;
            }
            switch (ss.state) {
                case ST_IDLE -> {                        // пора ставить рывок
                    if (now >= ss.rushAt) {
                        // A failed placement, for example on a closed cell or with no straight
                        // corridor of 5 cells, is retried after 20 ticks; a placed rusher replaces
                        // the apparition.
                        if (!placeRusher(p, w, ss, now)) ss.rushAt = now + 20;  // повтор через секунду
                        else Apparitions.remove(p);
                    }
                }
                case ST_WAIT -> tickWaiting(p, w, ss, now); // ждёт взгляда
                case ST_WINDUP -> {                      // растяжка перед рывком
                    holdPlayer(p, w, ss, false);
                    // After WINDUP_TICKS (6) of holding, the figure starts moving.
                    if (now - ss.stateSince >= WINDUP_TICKS) { ss.state = ST_RUSH; ss.stateSince = now; }
                }
                case ST_RUSH -> rush(p, w, ss);          // рывок
            }
        }
    }

    /**
     * Re-anchors the AFK check at the current position and draws a new limit of 1200–2400 ticks.
     */
    private static void resetAfk(class_3222 p, Session ss, long now) {
        ss.afkX = p.method_23317(); ss.afkZ = p.method_23321(); ss.afkSince = now;
        ss.afkLimit = AFK_MIN + RND.nextInt(AFK_MAX - AFK_MIN + 1);
    }

    /** Ставит Сталина в прямом коридоре, по возможности вне поля зрения, и ждёт взгляда игрока. */
    private static boolean placeRusher(class_3222 p, class_3218 w, Session ss, long now) {
        // Scans the four axis directions from the player's cell for straight open runs of up to 20
        // cells and keeps those of at least 5. A direction counts as hidden when the dot product
        // of the look vector's x/z parts with it is below 0.3, and hidden directions are
        // preferred. The figure stands dist cells down the chosen run, facing the player, and the
        // session moves to WAIT.
        if (open == null) return false;
        int px = (int) Math.floor(p.method_23317()), pz = (int) Math.floor(p.method_23321());
        if (!isOpen(px, pz)) return false;
        class_243 look = p.method_5828(1f);
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        List<int[]> hidden = new ArrayList<>(), any = new ArrayList<>();
        for (int[] d : dirs) {
            int len = 0;
            while (len < 20 && isOpen(px + d[0] * (len + 1), pz + d[1] * (len + 1))) len++;
            if (len < 5) continue;
            int[] c = {d[0], d[1], len};
            any.add(c);
            if (look.field_1352 * d[0] + look.field_1350 * d[1] < 0.3) hidden.add(c);   // примерно вне поля зрения
        }
        List<int[]> pool = hidden.isEmpty() ? any : hidden;
        if (pool.isEmpty()) return false;
        int[] c = pool.get(RND.nextInt(pool.size()));
        int maxD = Math.min(c[2], 16);
        // nextInt(maxD - 4) gives 0..maxD-5, so dist is 5..maxD; for example a run of 9 cells
        // gives 5–9, and a run of 20 is capped at 16.
        int dist = 5 + RND.nextInt(maxD - 4);            // от 5 до maxD клеток
        double x = px + c[0] * dist + 0.5, z = pz + c[1] * dist + 0.5;
        StalinEntity st = new StalinEntity(LansaZa.STALIN, w);
        st.setKind(StalinEntity.KIND_RUSHER);
        st.setHunted(p.method_5667());
        // Yaw pointing from the figure toward the player, in the same atan2(-dx, dz) form that
        // holdPlayer and rush use.
        float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - x), p.method_23321() - z));
        st.method_5808(x, FLOOR_Y + 1.0, z, yaw, 0f);
        st.method_5847(yaw); st.method_5636(yaw);
        w.method_8649(st);
        ss.rusher = st;
        ss.state = ST_WAIT;
        ss.stateSince = now;
        return true;
    }

    /** Сталин смотрит на игрока; замечен — рывок; слишком долго или слишком далеко — убираем. */
    private static void tickWaiting(class_3222 p, class_3218 w, Session ss, long now) {
        // Keeps the figure turned toward the player every tick; once Apparitions.seen reports it
        // seen, the rush starts. After 600 ticks, or when the player is more than 24 blocks away
        // (squared distance 576), the figure is removed and a new placement is due in 2–7 s.
        StalinEntity st = ss.rusher;
        // A figure removed elsewhere sends the session back to IDLE with a retry in 2 s.
        if (st == null || st.method_31481()) { ss.state = ST_IDLE; ss.rushAt = now + 40; return; }
        float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - st.method_23317()),
                p.method_23321() - st.method_23321()));
        st.method_36456(yaw);
        st.method_5847(yaw);
        st.method_5636(yaw);
        if (Apparitions.seen(p, st)) { startRush(p, w, ss, now); return; }
        if (now - ss.stateSince > RELOCATE_TICKS || p.method_5858(st) > 576.0) {   // время вышло или ушёл далеко
            st.method_31472();
            ss.rusher = null;
            ss.state = ST_IDLE;
            ss.rushAt = now + 40 + RND.nextInt(100);
        }
    }

    private static void startRush(class_3222 p, class_3218 w, Session ss, long now) {
        // Captures the lock point and pins the player there at once (force skips the drift check),
        // then sends the client a camera lock on the figure with the value 100 and client sound 3.
        ss.state = ST_WINDUP;
        ss.stateSince = now;
        ss.lockX = p.method_23317(); ss.lockY = p.method_23318(); ss.lockZ = p.method_23321();
        p.method_6012();
        holdPlayer(p, w, ss, true);
        ServerPlayNetworking.send(p, new Payloads.CameraLock(ss.rusher.method_5628(), 100));
        ServerPlayNetworking.send(p, new Payloads.PlaySound(3));
    }

    /** Держит игрока в точке фиксации и поворачивает взгляд на Сталина; force — телепорт без проверки сдвига. */
    private static void holdPlayer(class_3222 p, class_3218 w, Session ss, boolean force) {
        // Aims from the eye at the lock point to the figure's mid-height: yaw comes from
        // atan2(-dx, dz), and pitch is negative when the target is above. The player is teleported
        // only after drifting more than 0.05 blocks (squared 0.0025), unless forced, and velocity
        // is zeroed on every call.
        StalinEntity st = ss.rusher;
        if (st == null) return;
        class_243 eye = new class_243(ss.lockX, ss.lockY + p.method_5751(), ss.lockZ);
        double dx = st.method_23317() - eye.field_1352;
        double dy = st.method_23318() + st.method_17682() / 2.0F - eye.field_1351;
        double dz = st.method_23321() - eye.field_1350;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        if (force || p.method_5649(ss.lockX, ss.lockY, ss.lockZ) > 0.0025)
            p.method_48105(w, ss.lockX, ss.lockY, ss.lockZ, Set.of(), yaw, pitch, false);
        p.method_18800(0, 0, 0);
    }

    /** Рывок: Сталин летит к точке фиксации; долетел — игрок погибает. */
    private static void rush(class_3222 p, class_3218 w, Session ss) {
        // Each tick moves the figure up to RUSH_SPEED straight toward the lock point, height
        // included. Within 0.9 blocks the player loses protection, the camera is released, the
        // player is killed and the session closes as a death. If the figure vanished first, the
        // session returns to IDLE with a new attempt in 5 s.
        StalinEntity st = ss.rusher;
        if (st == null || st.method_31481()) {
            ServerPlayNetworking.send(p, new Payloads.CameraLock(-1, 0));
            ss.state = ST_IDLE;
            ss.rushAt = QuizManager.now(w.method_8503()) + 100;
            return;
        }
        holdPlayer(p, w, ss, false);
        double dx = ss.lockX - st.method_23317(), dy = ss.lockY - st.method_23318(), dz = ss.lockZ - st.method_23321();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.9) {
            PlayerQuiz q = QuizManager.get(p);
            QuizManager.dropProtection(p);
            q.labyrinthPending = false;
            ServerPlayNetworking.send(p, new Payloads.CameraLock(-1, 0));
            p.method_5768(w);
            end(p, true);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // min keeps the final step from overshooting: with 0.95 remaining the figure moves exactly
        // 0.95.
        double step = Math.min(len, RUSH_SPEED);
        st.method_5808(st.method_23317() + dx / len * step, st.method_23318() + dy / len * step,
                st.method_23321() + dz / len * step, yaw, 0f);
        st.method_5847(yaw); st.method_5636(yaw);
    }

    /** Падение: Сталин появляется под потолком в коридоре перед игроком и падает вниз. */
    private static boolean tryStartFall(class_3222 p, class_3218 w, Session ss, long now) {
        // Starts a fall only when no quiz is open, the player is on the ground, pitch is within
        // ±40°, the player's cell is open, and the facing is within about 37° of an axis (the
        // larger of |lx| and |lz| is at least 0.8) with an open cell ahead. Otherwise it returns
        // false and fallPending stays set for later ticks.
        PlayerQuiz q = QuizManager.get(p);
        if (q.hasActive || q.rqActive || q.deathQuiz || !p.method_24828()) return false;   // не в воздухе
        if (Math.abs(p.method_36455()) > 40) return false;    // смотрит круто вверх или вниз
        int px = (int) Math.floor(p.method_23317()), pz = (int) Math.floor(p.method_23321());
        if (!isOpen(px, pz)) return false;
        float yaw = p.method_36454();
        double lx = -Math.sin(Math.toRadians(yaw)), lz = Math.cos(Math.toRadians(yaw));
        int fx = 0, fz = 0;
        // Snaps the facing to the dominant axis; for example yaw 0 gives lx = 0 and lz = 1, so fz
        // = 1.
        if (Math.abs(lx) >= Math.abs(lz)) fx = lx > 0 ? 1 : -1; else fz = lz > 0 ? 1 : -1;
        if (Math.max(Math.abs(lx), Math.abs(lz)) < 0.8) return false;  // не смотрит вдоль коридора
        if (!isOpen(px + fx, pz + fz)) return false;      // впереди стена
        // глубина: бежит — дальше, стоит — ближе
        int want = p.method_5624() ? 6 : (ss.moveSpeed > 0.05 ? 4 : 2);
        int dist = 1;
        for (int k = 2; k <= want; k++) {
            if (!isOpen(px + fx * k, pz + fz * k)) break;
            dist = k;
        }
        double x = px + fx * dist + 0.5, z = pz + fz * dist + 0.5;
        StalinEntity st = new StalinEntity(LansaZa.STALIN, w);
        st.setKind(StalinEntity.KIND_RUSHER);
        st.setHunted(p.method_5667());
        float sy = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - x), p.method_23321() - z));
        // Starts at FLOOR_Y + 3.3 = 67.3; tickFall moves it from there.
        st.method_5808(x, FLOOR_Y + 3.3, z, sy, 0f);   // под потолком
        st.method_5847(sy); st.method_5636(sy);
        w.method_8649(st);
        Apparitions.remove(p);
        ss.faller = st;
        ss.fallX = x; ss.fallZ = z;
        ss.fallStage = 1;
        ss.fallSince = now;
        ss.fallPending = false;
        ss.fLockX = p.method_23317(); ss.fLockY = p.method_23318(); ss.fLockZ = p.method_23321();
        ss.fallLock = RND.nextDouble() < 0.05;
        ss.fallClang = RND.nextDouble() < 0.2;
        ServerPlayNetworking.send(p, new Payloads.PlaySound(4));
        return true;
    }

    /** Анимация: спуск с потолка на пол → пауза → уход сквозь пол; иногда камера зафиксирована на Сталине. */
    private static void tickFall(class_3222 p, class_3218 w, Session ss, long now) {
        // Timeline in ticks since fallSince: from 0 to 6 the figure descends from 67.3 to 65.0
        // along y = 67.3 − 2.3·(t/6)², so t = 3 gives 66.725; from 7 to 11 it stays at 65; from 12
        // to 19 it sinks to 62.6 along 65 − 2.4·((t−11)/8)²; from 20 it is discarded. fallStage
        // stays set until t reaches 24, so the camera lock window (2–24) ends before normal
        // session logic resumes.
        StalinEntity st = ss.faller;
        long t = now - ss.fallSince;
        if (st == null || st.method_31481()) {
            // A figure removed elsewhere resets the fall at once; after the planned discard at t ≥
            // 20, st is null and the reset waits for t ≥ 24.
            if (t >= 24 || st != null) ss.fallStage = 0;   // сущность пропала — сброс
            ss.faller = null;
            return;
        }
        // фиксация камеры на Сталине на 22 тика
        if (t == 2 && ss.fallLock)
            ServerPlayNetworking.send(p, new Payloads.CameraLock(st.method_5628(), 22));
        // While locked, the player is pinned at the position captured at fall start and aimed one
        // block above the figure's feet.
        if (ss.fallLock && t >= 2 && t <= 24) {
            class_243 eye = new class_243(ss.fLockX, ss.fLockY + p.method_5751(), ss.fLockZ);
            double dx = st.method_23317() - eye.field_1352, dy = st.method_23318() + 1 - eye.field_1351,
                    dz = st.method_23321() - eye.field_1350;
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            if (p.method_5649(ss.fLockX, ss.fLockY, ss.fLockZ) > 0.0025)
                p.method_48105(w, ss.fLockX, ss.fLockY, ss.fLockZ, Set.of(), yaw, pitch, false);
            p.method_18800(0, 0, 0);
        }
        double y;
        if (t <= 6) { double k = t / 6.0; y = FLOOR_Y + 3.3 - 2.3 * k * k; }    // 0.3 с — спуск с потолка
        else if (t <= 11) y = FLOOR_Y + 1.0;                                    // 0.25 с — на полу
        else if (t <= 19) { double k = (t - 11) / 8.0; y = FLOOR_Y + 1.0 - 2.4 * k * k; } // 0.4 с — в пол
        else { st.method_31472(); ss.faller = null; if (t >= 24) ss.fallStage = 0; return; }   // исчезает
        float sy = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - ss.fallX), p.method_23321() - ss.fallZ));
        st.method_5808(ss.fallX, y, ss.fallZ, sy, 0f);
        st.method_5847(sy); st.method_5636(sy);
        // The clang plays only on the landing tick, and only when it was rolled at fall start.
        if (t == 6 && ss.fallClang)
            w.method_43128(null, ss.fallX, FLOOR_Y + 1.0, ss.fallZ, class_3417.field_14833,
                    class_3419.field_15251, 0.6f, 0.5f);
    }

    // ============================ СОБЫТИЯ ============================

    /** Случайный исход по весам {@code GlobalState.labChances}; 0 — ничего не происходит. */
    private static int rollLabEvent() {
        // Weighted pick: negative weights count as 0, and all-zero weights yield 0. Example
        // weights {40, 20, 0, 40}: the sum is 100; r = 55 gives 55 − 40 = 15, then 15 − 20 < 0, so
        // index 1.
        int sum = 0;
        for (int v : GlobalState.labChances) sum += Math.max(0, v);
        if (sum <= 0) return 0;
        int r = RND.nextInt(sum);
        for (int i = 0; i < GlobalState.labChances.length; i++) {
            r -= Math.max(0, GlobalState.labChances[i]);
            if (r < 0) return i;
        }
        return 0;
    }

    /** алмаз на свободной клетке в пределах 8 блоков от игрока */
    private static void spawnDiamond(class_3222 p, class_3218 w) {
        // Tries 40 random offsets in −8..8 on each axis and keeps only those within radius 8
        // (squared 64), not on the player's own cell, on an open cell and not on a beacon; the
        // first hit gets a motionless item at y = 65.1. If none hits, nothing spawns.
        int px = (int) Math.floor(p.method_23317()), pz = (int) Math.floor(p.method_23321());
        for (int i = 0; i < 40; i++) {
            int dx = RND.nextInt(17) - 8, dz = RND.nextInt(17) - 8;
            if (dx * dx + dz * dz > 64 || (dx == 0 && dz == 0)) continue;
            if (!isOpen(px + dx, pz + dz) || isBeacon(new class_2338(px + dx, FLOOR_Y + 1, pz + dz))) continue;
            class_1542 ie = new class_1542(w, px + dx + 0.5, FLOOR_Y + 1.1, pz + dz + 0.5,
                    new class_1799(class_1802.field_8477));
            ie.method_18800(0, 0, 0);
            w.method_8649(ie);
            return;
        }
    }

    /**
     * Only queues a fall; tick still starts it under the usual IDLE and tryStartFall conditions.
     */
    public static boolean debugFall(class_3222 p) {
        Session ss = SESSIONS.get(p.method_5667());
        if (ss == null) return false;
        ss.fallPending = true;
        return true;
    }

    /** Съеден 4-й и далее хорус в лабиринте — пол с шансом проваливается. */
    public static void onChorus(class_3222 p) {
        // Counts every fruit eaten in the session; from the fourth on, if chorusVoid is on, 30% of
        // fruits drop the player to y = 62.8, below the floor block at 64, with downward velocity.
        Session ss = SESSIONS.get(p.method_5667());
        if (ss == null) return;
        ss.chorusEaten++;
        if (!GlobalState.chorusVoid || ss.chorusEaten <= CHORUS_SAFE
                || RND.nextDouble() >= CHORUS_VOID_CHANCE) return;
        class_3218 w = p.method_51469();
        boolean en = QuizManager.english(p);
        p.method_7353(class_2561.method_43470(en ? "§5The floor gives way beneath you..."
                : "§5Пол под тобой проваливается..."), true);
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14879,
                class_3419.field_15248, 1f, 0.5f);
        p.method_48105(w, p.method_23317(), 62.8, p.method_23321(), Set.of(), p.method_36454(), p.method_36455(), false);
        p.method_18800(0, -0.6, 0);
        p.field_6037 = true;
    }

    // ---- подсказки ----

    /** Подсказка: ближайший маяк сразу подсвечивается, через 3 с все в лабиринте получают свечение. */
    public static boolean useHint(class_3222 p, class_1799 stack) {
        // Checks in order: an active session, hints enabled, the per-session limit, the cooldown.
        // Then it finds the beacon closest to the player by squared horizontal distance; with an
        // empty beacon list it returns false without using the item.
        Session ss = SESSIONS.get(p.method_5667());
        boolean en = QuizManager.english(p);
        if (ss == null) {
            p.method_7353(class_2561.method_43470(en ? "§7Hints only work in the labyrinth itself."
                    : "§7Подсказка работает только в самом лабиринте."), true);
            return false;
        }
        if (!GlobalState.hintsEnabled || GlobalState.labHintMax <= 0) {
            p.method_7353(class_2561.method_43470(en ? "§7Hints are disabled in the labyrinth."
                    : "§7Подсказки в лабиринте отключены."), true);
            return false;
        }
        if (ss.hintsUsed >= GlobalState.labHintMax) {
            p.method_7353(class_2561.method_43470(en
                    ? "§cNo more hints this time (" + GlobalState.labHintMax + " max)."
                    : "§cБольше подсказок в этот раз нельзя (максимум " + GlobalState.labHintMax + ")."), true);
            return false;
        }
        long now = QuizManager.now(p.method_5682());
        if (now < ss.hintReadyAt) {                      // выдержка между применениями
            // Rounds the remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2 s.
            long sec = (ss.hintReadyAt - now + 19) / 20;
            p.method_7353(class_2561.method_43470(en ? "§eHint recharging: " + sec + " s"
                    : "§eПодсказка перезаряжается: " + sec + " с"), true);
            return false;
        }
        int[] best = null;                               // ближайший к игроку маяк
        double bd = Double.MAX_VALUE;
        for (int[] b : beacons) {
            double dx = OX + b[0] + 0.5 - p.method_23317(), dz = OZ + b[1] + 0.5 - p.method_23321();
            double d = dx * dx + dz * dz;
            if (d < bd) { bd = d; best = b; }
        }
        class_3218 w = p.method_51469();
        if (best == null) return false;
        // One item is consumed only once a beacon has been found.
        stack.method_7934(1);
        ss.hintsUsed++;
        // labHintCooldown is in seconds and is converted to ticks here.
        ss.hintReadyAt = now + GlobalState.labHintCooldown * 20L;
        class_2338 pos = new class_2338(OX + best[0], FLOOR_Y + 1, OZ + best[1]);
        glowBlock(w, pos, now + HINT_GLOW_TICKS);        // маяк светится сразу
        GLOW_PLAYERS_AT.add(now + HINT_PLAYERS_DELAY);   // игрокам — свечение через 3 с
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14891,
                class_3419.field_15248, 1f, 1.2f);
        String name = p.method_5477().getString();
        // Announces the hint to every session member, the user included; players still in WAITING
        // get no message.
        for (UUID id : SESSIONS.keySet()) {
            class_3222 o = p.method_5682().method_3760().method_14602(id);
            if (o == null) continue;
            boolean oe = QuizManager.english(o);
            o.method_7353(class_2561.method_43470(oe
                    ? "§6" + name + " §eused a hint: the nearest beacon is glowing. In 3 s — everyone in the labyrinth."
                    : "§6" + name + " §eиспользовал подсказку: подсвечен ближайший маяк. Через 3 с — все в лабиринте."),
                    false);
        }
        int left = GlobalState.labHintMax - ss.hintsUsed;
        p.method_7353(class_2561.method_43470(en ? "§7Hints left this time: " + left
                : "§7Подсказок в этот раз осталось: " + left), true);
        return true;
    }

    private static void glowBlock(class_3218 w, class_2338 pos, long until) {
        // Spawns a display entity showing the beacon block state at the beacon block's corner with
        // a gold glow colour, tags it, and registers it in GLOWS with its expiry tick.
        class_8113.class_8115 d = new class_8113.class_8115(class_1299.field_42460, w);
        ((BlockDisplayInvoker) d).lansaza$setBlockState(class_2246.field_10327.method_9564());
        ((DisplayGlowInvoker) d).lansaza$setGlowColorOverride(0xFFD700);   // золотое свечение
        d.method_5834(true);
        d.method_5780(GLOW_TAG);
        d.method_5808(pos.method_10263(), pos.method_10264(), pos.method_10260(), 0, 0);
        w.method_8649(d);
        GLOWS.add(new Object[]{d, until});
    }

    private static void tickGlows(MinecraftServer s, class_3218 w) {
        long now = QuizManager.now(s);
        // Iterates backwards so that removing index i does not shift entries not yet visited.
        for (int i = GLOWS.size() - 1; i >= 0; i--) {
            class_1297 e = (class_1297) GLOWS.get(i)[0];
            if (e.method_31481() || now >= (long) GLOWS.get(i)[1]) {
                if (!e.method_31481()) e.method_31472();
                GLOWS.remove(i);
            }
        }
        // отложенная подсветка «всем через 3 с» — свечение игроков лабиринта на 10 с
        for (int i = GLOW_PLAYERS_AT.size() - 1; i >= 0; i--) {
            // Each due time triggers one round that gives every session player in the maze the
            // glow effect for HINT_GLOW_TICKS; two hints in quick succession give two rounds.
            if (now >= GLOW_PLAYERS_AT.get(i)) {
                GLOW_PLAYERS_AT.remove(i);
                for (UUID id : SESSIONS.keySet()) {
                    class_3222 o = s.method_3760().method_14602(id);
                    if (o != null && o.method_51469() == w)
                        o.method_6092(new class_1293(class_1294.field_5912, HINT_GLOW_TICKS, 0, false, false));
                }
            }
        }
        // подстраховка: неотслеживаемые дисплей-маяки с нашим тегом — чистим раз в 10 с
        if (s.method_3780() % 200 == 13)
            for (class_8113.class_8115 e :
                    w.method_18198(class_1299.field_42460, x -> x.method_5752().contains(GLOW_TAG))) {
                // Tagged displays missing from GLOWS, such as those left over after a restart
                // emptied the in-memory list, are discarded; the sweep runs when the server
                // counter modulo 200 equals 13.
                boolean tracked = false;
                for (Object[] g : GLOWS) if (g[0] == e) { tracked = true; break; }
                if (!tracked) e.method_31472();
            }
    }

    // ============================ СОХРАНЕНИЕ/ЖИЗНЕННЫЙ ЦИКЛ ============================

    private static Path file(MinecraftServer s) {
        return s.method_27050(class_5218.field_24188).resolve("lansaza").resolve("labyrinth.json");
    }

    /**
     * Resets every persisted and runtime field first, so values from a previous server run do not
     * carry over. Missing keys fall back to defaults through CycleState; a read or parse error is
     * logged, and any values read before it are kept. The grid is rebuilt from builtSeed, and
     * loaded is set so that save may write.
     */
    public static void load(MinecraftServer s) {
        seed = 0;
        builtSeed = 0;
        visits = 0;
        regenPending = false;
        beacons.clear();
        open = null;
        buildRow = -1;
        WAITING.clear();
        try {
            Path f = file(s);
            if (Files.exists(f)) {
                JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
                seed = CycleState.readLong(o, "seed", 0L);
                builtSeed = CycleState.readLong(o, "builtSeed", 0L);
                visits = (int) CycleState.readLong(o, "visits", 0L);
                regenPending = CycleState.readBoolean(o, "regenPending");
                if (o.has("beacons"))
                    for (JsonElement e : o.getAsJsonArray("beacons")) {
                        JsonArray a = e.getAsJsonArray();
                        // Each entry is a two-element [i, k] array, the same shape save writes.
                        beacons.add(new int[]{a.get(0).getAsInt(), a.get(1).getAsInt()});
                    }
            }
        } catch (Exception e) {
            LansaZa.LOGGER.error("[lansaza] Не удалось прочитать labyrinth.json", e);
        }
        if (builtSeed != 0) open = generate(CELLS, new Random(builtSeed));
        loaded = true;
    }

    /**
     * Writes the whole persisted set, replacing the file: seed, builtSeed, visits, regenPending,
     * and the beacons as [i, k] pairs. Errors are logged rather than thrown.
     */
    public static void save(MinecraftServer s) {
        if (!loaded) return;
        try {
            Path f = file(s);
            Files.createDirectories(f.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("seed", seed);
            o.addProperty("builtSeed", builtSeed);
            o.addProperty("visits", visits);
            o.addProperty("regenPending", regenPending);
            JsonArray arr = new JsonArray();
            for (int[] b : beacons) {
                JsonArray a = new JsonArray();
                a.add(b[0]); a.add(b[1]);
                arr.add(a);
            }
            o.add("beacons", arr);
            Files.writeString(f, GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LansaZa.LOGGER.error("[lansaza] Не удалось сохранить labyrinth.json", e);
        }
    }

    public static void endAll(MinecraftServer s) {
        // убираем сущности всех сессий и подсветки; недостроенный лабиринт будет построен заново
        for (Session ss : SESSIONS.values()) {
            if (ss.rusher != null) ss.rusher.method_31472();
            if (ss.faller != null) ss.faller.method_31472();
        }
        for (Object[] g : GLOWS) ((class_1297) g[0]).method_31472();
        GLOWS.clear();
        GLOW_PLAYERS_AT.clear();
        SESSIONS.clear();
        WAITING.clear();
        // A half-built maze is marked unbuilt so that the next enter starts over; the save that
        // follows records this in the file.
        if (buildRow >= 0) { buildRow = -1; builtSeed = 0; }
        save(s);
        // Blocks further saves until the next load.
        loaded = false;
    }
}
