package com.lansaza.quiz;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10691;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5905;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** Stalin runner: a long tunnel sprint with Stalin chasing the players. */
public final class Runner {
    private Runner() {}

    private static final Random RND = new Random();

    // ---- layout ------------------------------------------------------------
    public static final int X0 = 3000;          // corridor spans X0..X0+4, clear of other levels
    /** Each tunnel owner owns a slot in X — far enough that mobs never stomp a neighbour. */
    public static final int SLOT_SPACING = 16;
    public static final int Y = 64;             // floor level
    public static final int LENGTH = 512;       // z 0..512 (point of no return at the 500 line)
    public static final int BARRIER_Z = 500;   // barrier line
    public static final int PILLAR_Z = 512;     // marker pillar at the tunnel end

    // ---- phases ------------------------------------------------------------
    static final int PH_SCREAMER = 0;   // fullscreen image shown, waiting to teleport in
    static final int PH_FROZEN = 1;     // held on the spot until ready
    static final int PH_COUNTDOWN = 2;  // 3‑2‑1 freeze
    static final int PH_RUN = 3;        // the run
    static final int PH_BARRIER = 4;    // barrier closed, closing scene

    /** A run participant and the spot they are held at before the start. */
    static final class Member {
        final UUID id;
        double lockX;
        double lockY;
        double lockZ;
        int holdCorrections = 0;

        Member(UUID id) {
            this.id = id;
        }
    }

    /** One tunnel run with its members and Stalin. */
    static final class Run {
        UUID owner;
        int x0;
        int phase = PH_SCREAMER;
        long phaseStart;
        boolean armed = false;
        boolean stalinSpawned = false;
        StalinEntity stalin;
        /**
         * −1 until Stalin first appears.
         */
        long nextPotionAt = -1L;
        final LinkedHashMap<UUID, Member> members = new LinkedHashMap<>();
        List<PlayerQuiz.Pile> toSpawn = new ArrayList<>();
        double retreatFromZ;
        float pitchFrom;
        long phraseAt = -1L;
        long effectsAt = -1L;
    }

    // ---- tunables ----------------------------------------------------------
    public static final double STALIN_SPEED = 0.32;   // blocks per tick
    public static final int STALIN_DELAY = 100;       // ticks before Stalin steps in
    public static final int SCREAMER_TP_DELAY = 10;   // wait before the screamer teleports in
    public static final double SHOUT_CHANCE = 0.02;   // per ~sec
    // trap zones along Z — magma floor, soul sand floor, dense cobwebs
    public static final int MAGMA_FROM = 48, MAGMA_TO = 63;
    public static final int SOUL_FROM = 150, SOUL_TO = 181;
    public static final int DENSE_FROM = 250, DENSE_TO = 377;
    public static final double SOUL_STALIN_MULT = 0.6;  // soul sand slows Stalin (0.32 → 0.192)
    /**
     * Stored per owner; changing it forces every owned tunnel to rebuild on its next run.
     */
    public static final int LAYOUT = 4;
    public static final int TEST_QUESTIONS = 15;
    public static final int TEST_SECONDS = 20;

    private static final Map<UUID, Run> BY_PLAYER = new HashMap<>();
    /**
     * BY_PLAYER maps each member to exactly one entry of RUNS.
     */
    private static final List<Run> RUNS = new ArrayList<>();
    private static int tempSlots = 0;
    /** Range of Stalin's potion throw. */
    public static final double POTION_RANGE = 15.0;

    public static boolean inSession(class_3222 p) {
        return BY_PLAYER.containsKey(p.method_5667());
    }

    private static boolean tunnelBusy(int x0) {
        for (Run r : RUNS) if (r.x0 == x0) return true;
        return false;
    }

    // ---- run lifecycle ------------------------------------------------------
    public static void start(class_3222 p, class_3218 w) {
        startGroup(p, List.of(p), w, false);
    }

    public static void start(class_3222 p, class_3218 w, boolean resume) {
        startGroup(p, List.of(p), w, resume);
    }

    /** Solo or group: the first member with a free tunnel owns it (drops persist there);
     *  all members share the run. */
    public static void startGroup(class_3222 leader, java.util.List<class_3222> group,
                                   class_3218 w, boolean resume) {
        var s = w.method_8503();
        // Leaving any earlier run first can finish that run and remove it from RUNS, which frees
        // its tunnel before tunnelBusy is checked.
        for (var m : group) end(m, false);
        // owner = first member with a FREE tunnel (leader first); if all are busy,
        // a temporary tunnel is built below X0
        class_3222 ownerP = null;
        var order = new java.util.ArrayList<class_3222>();
        order.add(leader);
        for (var m : group) if (m != leader) order.add(m);
        for (var m : order) {
            var mq = QuizManager.get(m);
            if (mq.runnerSlot < 0) {
                // The slot is taken once per player and the counter is saved at once, so no two
                // players share it.
                mq.runnerSlot = GlobalState.nextRunnerSlot++;
                GlobalState.save(s);
            }
            // Owned tunnels start at 3000 + slot·16, e.g. slot 2 gives 3032. The corridor is 5
            // blocks wide, leaving 11 blocks to the next one.
            if (!tunnelBusy(X0 + mq.runnerSlot * SLOT_SPACING)) { ownerP = m; break; }
        }
        var run = new Run();
        run.phaseStart = QuizManager.now(s);
        if (ownerP != null) {
            var q = QuizManager.get(ownerP);
            run.owner = ownerP.method_5667();
            run.x0 = X0 + q.runnerSlot * SLOT_SPACING;
            if (!resume) q.runnerVisits++;
            // Kept at least 1 so the modulo below never divides by zero.
            int every = Math.max(1, GlobalState.runnerRegenEvery);
            // the marker below is the slot's only identity — rebuild on any mismatch
            boolean regen = !q.runnerBuilt || q.runnerLayout != Runner.LAYOUT || !markerOk(w, run.x0)
                    || (!resume && q.runnerVisits > 1 && (q.runnerVisits - 1) % every == 0);
            if (regen) {
                build(w, run.x0);
                q.runnerBuilt = true;
                q.runnerLayout = LAYOUT;
                // A rebuild drops all stored piles. Otherwise they go to the run below and return
                // to the save through collectPiles.
                q.runnerPiles.clear();
            } else {
                resetForRun(w, run.x0);
            }
            run.toSpawn.addAll(q.runnerPiles);
            q.runnerPiles.clear();
            QuizStorage.save(s, ownerP.method_5667(), q);
        } else {
            run.owner = null;
            // Temporary tunnels sit below X0 and cycle through 64 slots: tempSlots 0 gives 2984,
            // 63 gives 1976. They are always built fresh, since no save records them.
            run.x0 = X0 - SLOT_SPACING * (1 + (tempSlots++ % 64));
            build(w, run.x0);
        }
        int i = 0;
        for (var m : order) {
            var mem = new Member(m.method_5667());
            // Three players per row: i % 3 picks the lane, i / 3 (integer) the row 1.5 blocks
            // further in. For example, i = 4 is held at x0 + 2.5, z 4.0.
            mem.lockX = run.x0 + 1.5 + i % 3; mem.lockY = Y + 1.0; mem.lockZ = 2.5 + i / 3 * 1.5;
            i++;
            run.members.put(m.method_5667(), mem);
            BY_PLAYER.put(m.method_5667(), run);
            var mq = QuizManager.get(m);
            mq.runnerPending = true;
            QuizStorage.save(s, m.method_5667(), mq);
            // frozen until they read the warning → tick sends RunnerFreeze(2) then
            if (!resume) ServerPlayNetworking.send(m, new Payloads.FullscreenImage(0, 2000));
        }
        // Moving phaseStart back by the delay makes the first tick already satisfy the screamer
        // wait.
        if (resume) run.phaseStart -= SCREAMER_TP_DELAY; // mid-run continue: skip the screamer wait
        RUNS.add(run);
    }

    /** The tunnel's slot can be re-assigned (e.g. after a server rollback restored
     *  a state where someone else owns that slot) — an old mine is NOT ours then. */
    private static boolean markerOk(class_3218 w, int x0) {
        // Both the gold floor block at the tunnel's start corner and the pillar block at PILLAR_Z
        // must be present.
        return w.method_8320(new net.minecraft.class_2338(x0, Y, 0)).method_27852(net.minecraft.class_2246.field_10205)
                && w.method_8320(new net.minecraft.class_2338(x0 + 2, Y + 1, PILLAR_Z))
                        .method_27852(net.minecraft.class_2246.field_10437);
    }

    // ---- world --------------------------------------------------------------
    private static void build(class_3218 w, int x0) {
        var gold = net.minecraft.class_2246.field_10205.method_9564();
        var glow = net.minecraft.class_2246.field_10171.method_9564();
        var red = net.minecraft.class_2246.field_10328.method_9564();
        var air = net.minecraft.class_2246.field_10124.method_9564();
        var quartz = net.minecraft.class_2246.field_10153.method_9564();
        var magma = net.minecraft.class_2246.field_10092.method_9564();
        var soul = net.minecraft.class_2246.field_10114.method_9564();
        // z runs 0..513. Both end rows are solid walls, so the pillar at z 512 stands just inside
        // the far wall.
        for (int z = 0; z <= LENGTH + 1; z++) {
            boolean endWall = z == 0 || z == LENGTH + 1;
            boolean barrier = z == BARRIER_Z;
            // section boundaries get a visible quartz line
            boolean lvlLine = z == 249 || z == 378;
            var wall = barrier ? red : lvlLine ? quartz : gold;
            var roof = barrier ? red : lvlLine ? quartz : glow;
            for (int dx = 0; dx <= 4; dx++) {
                boolean side = dx == 0 || dx == 4;
                // floor in trap zones is the trap: magma or soul sand
                net.minecraft.class_2680 floor;
                // Trap floors cover only the inner lanes dx 1..3. Sides, the barrier line and the
                // quartz lines keep the wall block.
                if (side || barrier || lvlLine) floor = wall;
                else if (z >= MAGMA_FROM && z <= MAGMA_TO) floor = magma;
                else if (z >= SOUL_FROM && z <= SOUL_TO) floor = soul;
                else floor = wall;
                LabProtect.set(w, new net.minecraft.class_2338(x0 + dx, Y, z), floor, 2);
                for (int y = 1; y <= 3; y++) {
                    LabProtect.set(w, new net.minecraft.class_2338(x0 + dx, Y + y, z),
                            (side || endWall) ? wall : air, 2);
                }
                LabProtect.set(w, new net.minecraft.class_2338(x0 + dx, Y + 4, z), roof, 2);
            }
        }
        // random cobwebs per section — break'em by hand if you want it easier
        placeWebs(w, x0, 30, 45, 24, 36);
        placeWebs(w, x0, 69, 147, 24, 36);
        placeWebs(w, x0, 187, 245, 24, 36);
        placeDenseWebs(w, x0, DENSE_FROM + 3, DENSE_TO - 2);
        placeWebs(w, x0, DENSE_TO + 8, LENGTH - 32, 24, 36);
        // marker pillar at the tunnel end (checked by markerOk)
        for (int y = 1; y <= 3; y++)
            LabProtect.set(w, new net.minecraft.class_2338(x0 + 2, Y + y, PILLAR_Z),
                    net.minecraft.class_2246.field_10437.method_9564(), 2);
        LabProtect.set(w, buttonPos(x0), net.minecraft.class_2246.field_10494.method_9564(), 3);
    }

    /** Scatter cobwebs between from..to, one row every minStep..maxStep blocks —
     *  density is random, never the same two runs twice. */
    private static void placeWebs(class_3218 w, int x0, int from, int to, int minStep, int maxStep) {
        var web = net.minecraft.class_2246.field_10343.method_9564();
        // The first row starts up to minStep/2 − 1 blocks after from, e.g. 30..41 for from 30 and
        // minStep 24. maxStep must be ≥ minStep or nextInt throws.
        for (int z = from + RND.nextInt(Math.max(1, minStep / 2)); z <= to;
             z += minStep + RND.nextInt(maxStep - minStep + 1)) {
            int lane = RND.nextInt(3);
            double r = RND.nextDouble();
            LabProtect.set(w, new net.minecraft.class_2338(x0 + 1 + lane, Y + 1, z), web, 2);
            // When a long web would pass `to`, the same r (< 0.25) falls into the second-lane
            // branch instead.
            if (r < 0.25 && z + 1 <= to)   // long cobweb — you break both blocks
                LabProtect.set(w, new net.minecraft.class_2338(x0 + 1 + lane, Y + 1, z + 1), web, 2);
            else if (r < 0.45) {          // a second lane cobweb in the same row
                // Adding 1 or 2 mod 3 always picks a lane other than lane, so one lane per row
                // stays free.
                int other = (lane + 1 + RND.nextInt(2)) % 3;
                LabProtect.set(w, new net.minecraft.class_2338(x0 + 1 + other, Y + 1, z), web, 2);
            }
        }
    }

    /** Dense web section: each row blocks every lane but the safe one (sometimes
     *  two are free), and some rows are two blocks deep. */
    private static void placeDenseWebs(class_3218 w, int x0, int from, int to) {
        var web = net.minecraft.class_2246.field_10343.method_9564();
        int safe = RND.nextInt(3);
        int sameRows = 0;
        boolean doubleRow = false;
        // doubleRow in the step is the value set for the row just placed. The gap of 4–6 is
        // therefore counted from the second web of a double row.
        for (int z = from; z <= to; z += (doubleRow ? 1 : 0) + 4 + RND.nextInt(3)) {
            boolean twoFree = RND.nextDouble() < 0.15;
            // spare is always a lane other than safe, so at most two lanes are blocked.
            int spare = twoFree ? (safe + 1 + RND.nextInt(2)) % 3 : -1;
            doubleRow = RND.nextDouble() < 0.3 && z + 1 <= to; // double webs — keep slashing
            for (int l = 0; l < 3; l++) {
                if (l == safe || l == spare) continue;
                LabProtect.set(w, new net.minecraft.class_2338(x0 + 1 + l, Y + 1, z), web, 2);
                if (doubleRow)
                    LabProtect.set(w, new net.minecraft.class_2338(x0 + 1 + l, Y + 1, z + 1), web, 2);
            }
            // the passage usually moves to another lane; it repeats at most once in a row
            if (sameRows < 1 && RND.nextDouble() >= 0.75) sameRows++;
            else { safe = safe == 1 ? (RND.nextBoolean() ? 0 : 2) : 1; sameRows = 0; }
        }
    }

    /** Reusing the owner's tunnel: reopen the barrier line and reset the button. */
    private static void resetForRun(class_3218 w, int x0) {
        // Only the sealed barrier opening (dx 1..3, y 1..3) is cleared here, matching what tickRun
        // seals. Webs and floors stay as they are until a rebuild.
        for (int dx = 1; dx <= 3; dx++)
            for (int y = 1; y <= 3; y++)
                LabProtect.set(w, new net.minecraft.class_2338(x0 + dx, Y + y, BARRIER_Z),
                        net.minecraft.class_2246.field_10124.method_9564(), 3);
        LabProtect.set(w, buttonPos(x0), net.minecraft.class_2246.field_10494.method_9564(), 3);
    }

    private static net.minecraft.class_2338 buttonPos(int x0) {
        // One block in front of the pillar, at head height in the middle lane.
        return new net.minecraft.class_2338(x0 + 2, Y + 2, PILLAR_Z - 1);
    }

    /** A participant pressed a button. Returns true if it was the tunnel's. */
    public static boolean onButton(class_3222 p, net.minecraft.class_2338 pos) {
        var run = BY_PLAYER.get(p.method_5667());
        if (run != null && pos.equals(buttonPos(run.x0))) {
            // The tunnel's button is reported as handled in every phase, but it only arms the
            // barrier during the run.
            if (run.phase == PH_RUN) run.armed = true;
            return true;
        }
        return false;
    }

    /** «I'm ready» pressed: freeze 3‑2‑1 then go. */
    public static void onReady(class_3222 p) {
        var run = BY_PLAYER.get(p.method_5667());
        if (run == null || run.phase != PH_FROZEN) return;
        startCountdown(p.method_5682(), run, QuizManager.now(p.method_5682()));
    }

    /** Whether the player is pressing a movement or jump key. */
    private static boolean triesToMove(class_3222 p) {
        var in = p.method_63562();
        return in != null && (in.comp_3159() || in.comp_3160() || in.comp_3161()
                || in.comp_3162() || in.comp_3163());
    }

    private static java.util.List<class_3222> online(MinecraftServer s, Run run) {
        java.util.List<class_3222> l = new java.util.ArrayList<>();
        for (var id : run.members.keySet()) {
            var p = s.method_3760().method_14602(id);
            if (p != null) l.add(p);
        }
        return l;
    }

    // ---- tick ---------------------------------------------------------------
    public static void tick(MinecraftServer s) {
        tickTests(s);
        if (RUNS.isEmpty()) return;
        var w = s.method_3847(Labyrinth.LAB);
        long now = QuizManager.now(s);
        // Copies are iterated because end, removeMember and finishRun change RUNS and members
        // inside the loop.
        for (var run : new java.util.ArrayList<>(RUNS)) {
            // dead / offline / left the dimension ⇒ out of the run
            for (var id : new java.util.ArrayList<>(run.members.keySet())) {
                var p = s.method_3760().method_14602(id);
                if (p == null) { removeMember(s, run, id); continue; }
                if (!p.method_5805()) { end(p, true); continue; }
                // The dimension check is skipped in the screamer phase, because players are moved
                // into the labyrinth world only when it ends.
                if (run.phase != PH_SCREAMER && p.method_51469() != w) end(p, true);
            }
            // removeMember may have finished the run when its last member went.
            if (!RUNS.contains(run) || w == null) continue; // run ended above
            var ps = online(s, run);
            if (ps.isEmpty()) { finishRun(s, run); continue; }
            // Piles wait until players are in the tunnel, and each pile waits for its own chunk.
            if (run.phase != PH_SCREAMER) spawnPiles(w, run);
            switch (run.phase) {
                case PH_SCREAMER -> {
                if (now - run.phaseStart >= SCREAMER_TP_DELAY) {
                    for (var p : ps) {
                        var m = run.members.get(p.method_5667());
                        p.method_6012(); // clear status effects
                        // set exactly in place, THEN freeze — no first-tick snap
                        p.method_48105(w, m.lockX, m.lockY, m.lockZ, java.util.Set.of(), 0f, 0f, true);
                        ServerPlayNetworking.send(p, new Payloads.RunnerFreeze(2));
                    }
                    run.phase = PH_FROZEN;
                    run.phaseStart = now;
                }
            }
                case PH_FROZEN -> { // hold everyone on the spot, wait for «I'm ready»
                boolean requested = false;
                for (var p : ps) {
                    var m = run.members.get(p.method_5667());
                    // a movement key or repeated snap-backs count as ready
                    if (now - run.phaseStart >= 5 && (triesToMove(p) || m.holdCorrections >= 3))
                        requested = true;
                    hold(p, w, run, m, now);
                }
                if (requested) startCountdown(s, run, now);
            }
                case PH_COUNTDOWN -> {
                long t = now - run.phaseStart;
                for (var p : ps) {
                    hold(p, w, run, run.members.get(p.method_5667()), now);
                    if (t == 20) title(p, "§e2");
                    else if (t == 40) title(p, "§61");
                    else if (t >= 60) {
                        title(p, "§c§lRUN!");
                        ServerPlayNetworking.send(p, new Payloads.RunnerFreeze(0));
                    }
                }
                // The phase changes after the loop so every online player gets the RUN title and
                // the unfreeze.
                if (t >= 60) { run.phase = PH_RUN; run.phaseStart = now; }
            }
                case PH_RUN -> { tickRun(s, w, run, ps, now); }
                case PH_BARRIER -> { tickBarrier(s, w, run, ps, now); }
            }
        }
    }

    // ---- countdown ----------------------------------------------------------
    private static void startCountdown(MinecraftServer s, Run run, long now) {
        run.phase = PH_COUNTDOWN;
        run.phaseStart = now;
        for (var p : online(s, run)) {
            ServerPlayNetworking.send(p, new Payloads.RunnerFreeze(1));
            // 0 + 18 + 2 = 20 ticks per title, one digit per second to match the 20/40/60 steps
            // below.
            p.field_13987.method_14364(new class_5905(0, 18, 2)); // title timings
            title(p, "§a3");
        }
    }

    private static void title(class_3222 p, String s) {
        p.field_13987.method_14364(new net.minecraft.class_5904(
                net.minecraft.class_2561.method_43470(s)));
    }

    // ---- freeze -------------------------------------------------------------
    private static void hold(class_3222 p, class_3218 w, Run run, Member m, long now) {
        if (m == null) return;
        // Small drift is tolerated; beyond it the player is put back on the lock spot. This call
        // reuses the player's own rotation values, where the first placement passed zeros.
        if (p.method_5649(m.lockX, m.lockY, m.lockZ) > 0.0025) {
            // a correction while frozen = there was input against the lock
            if (run.phase == PH_FROZEN && now - run.phaseStart >= 20)
                m.holdCorrections++;
            p.method_48105(w, m.lockX, m.lockY, m.lockZ, java.util.Set.of(),
                    p.method_36454(), p.method_36455(), false);
        }
    }

    // ---- run ----------------------------------------------------------------
    /** Drop accumulated runner piles at their spot once the chunk is loaded. */
    private static void spawnPiles(class_3218 w, Run run) {
        if (run.toSpawn.isEmpty()) return;
        for (var pl : new java.util.ArrayList<>(run.toSpawn)) {
            // Shifting by 4 turns block coordinates into chunk coordinates. A pile in an unloaded
            // chunk stays in toSpawn for a later tick.
            if (!w.method_8393((int) Math.floor(pl.x) >> 4, (int) Math.floor(pl.z) >> 4)) continue;
            for (var st : pl.items) {
                if (st.method_7960()) continue;
                var ie = new net.minecraft.class_1542(w, pl.x, pl.y, pl.z, st.method_7972());
                ie.method_18800(0, 0, 0);
                ie.method_35190(); // instant pickup
                w.method_8649(ie);
            }
            // Removed only after spawning, so each pile drops once.
            run.toSpawn.remove(pl);
        }
    }

    private static void withOwner(MinecraftServer s, java.util.UUID owner,
                                   java.util.function.Consumer<PlayerQuiz> f) {
        if (owner == null) return;
        var op = s.method_3760().method_14602(owner);
        // The live state is used when the owner is online, so a fresh load cannot overwrite it. A
        // missing save means nothing is changed.
        var oq = op != null ? QuizManager.get(op) : QuizStorage.load(s, owner);
        if (oq == null) return;
        f.accept(oq);
        QuizStorage.save(s, owner, oq);
    }

    /** Merge every runner-drop from the run onto the tunnel-owner (live or offline). */
    private static void collectPiles(MinecraftServer s, Run run) {
        var piles = new java.util.ArrayList<>(run.toSpawn);
        run.toSpawn.clear();
        if ((Object) s.method_3847(Labyrinth.LAB) instanceof class_3218 w) {
            // The box covers the whole tunnel with a margin: x0−1..x0+6, Y−2..Y+6, z −2..515. Each
            // item entity becomes a one-stack pile at its spot and is removed.
            var box = new net.minecraft.class_238(run.x0 - 1, Y - 2, -2, run.x0 + 4 + 2, Y + 6, LENGTH + 3);
            for (var ie : w.method_8390(net.minecraft.class_1542.class, box, e -> true)) {
                var pl = new PlayerQuiz.Pile(ie.method_23317(), ie.method_23318(), ie.method_23321());
                pl.items.add(ie.method_6983().method_7972());
                piles.add(pl);
                ie.method_31472();
            }
        }
        // With no owner (temporary tunnel) the collected list is not stored anywhere.
        if (run.owner != null) withOwner(s, run.owner, oq -> oq.runnerPiles.addAll(piles));
    }

    private static class_3222 nearest(StalinEntity st, java.util.List<class_3222> ps) {
        class_3222 best = null;
        double bd = Double.MAX_VALUE;
        for (var p : ps) {
            if (!p.method_5805()) continue;
            double d = p.method_5858(st);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    private static void tickRun(MinecraftServer s, class_3218 w, Run run, java.util.List<class_3222> ps, long now) {
        if (run.stalin == null) {
            // Stalin enters after a delay at the start of the tunnel
            if (now - run.phaseStart < STALIN_DELAY) return;
            var st = new StalinEntity(LansaZa.STALIN, w);
            st.setKind(StalinEntity.KIND_RUSHER);
            // ps is never empty here, because tick finishes runs with no online members before
            // reaching the phases.
            st.setHunted(ps.get(0).method_5667());
            // first spawn: at the tunnel start; later ones: 60 blocks behind the rearmost player
            double minZ = Double.MAX_VALUE;
            for (var p : ps) minZ = Math.min(minZ, p.method_23321());
            // Never placed behind z 1.5, the start of the corridor.
            double sz = run.stalinSpawned ? Math.max(1.5, minZ - 60) : 1.5;
            run.stalinSpawned = true;
            st.method_5808(run.x0 + 2.5, Y + 1, sz, 0, 0);
            w.method_8649(st);
            run.stalin = st;
            // Set only once, so a respawned Stalin keeps the existing throw schedule: 300–600
            // ticks between throws.
            if (run.nextPotionAt < 0) run.nextPotionAt = now + (15 + RND.nextInt(16)) * 20L;
            return;
        }
        var st = run.stalin;
        if (st.method_31481()) { run.stalin = null; return; } // respawns next tick
        // Checked once per 20 ticks at chance 0.02, which is about one shout per 50 seconds.
        if ((now - run.phaseStart) % 20 == 0 && RND.nextDouble() < SHOUT_CHANCE)
            StalinEntity.voiceAt(w, st, Payloads.Voice.SHOUT, 48);
        // barrier: the button is armed AND everyone got past the red line
        boolean allBeyond = true;
        for (var p : ps) if (p.method_23321() <= BARRIER_Z + 0.6) { allBeyond = false; break; }
        // Sealing needs the button armed, every player past z 500.6, and Stalin in z 498.4 up to
        // 499.7. That window is 1.3 blocks, about four steps at 0.32, so he cannot skip over it in
        // one tick.
        if (run.armed && allBeyond && st.method_23321() >= BARRIER_Z - 1.6 && st.method_23321() < BARRIER_Z - 0.3) {
            for (int dx = 1; dx <= 3; dx++)
                for (int y = 1; y <= 3; y++)
                    LabProtect.set(w, new net.minecraft.class_2338(run.x0 + dx, Y + y, BARRIER_Z),
                            net.minecraft.class_2246.field_10033.method_9564(), 3); // seal the barrier line
            w.method_43128(null, run.x0 + 2.5, Y + 2, BARRIER_Z + 0.5,
                    net.minecraft.class_3417.field_14843, net.minecraft.class_3419.field_15245, 2f, 0.6f);
            run.phase = PH_BARRIER;
            run.phaseStart = now;
            return;
        }
        var target = nearest(st, ps); // the hunt runs on the nearest living player
        if (target == null) return;
        // potion throw at the target, 15–30s between throws
        if (run.nextPotionAt > 0 && now >= run.nextPotionAt) {
            run.nextPotionAt = now + (15 + RND.nextInt(16)) * 20L;
            throwSlowness(w, st, target, POTION_RANGE);
        }
        double dx = target.method_23317() - st.method_23317();
        double dz = target.method_23321() - st.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Caught means within 0.8 horizontally and less than 2 vertically. len ≥ 0.8 below, so the
        // division is safe.
        if (len < 0.8 && Math.abs(target.method_23318() - st.method_23318()) < 2) {
            // caught: the target dies and leaves the run
            QuizManager.get(target);
            QuizManager.dropProtection(target);
            target.method_5768(w);
            end(target, true);
            return; // next tick Stalin moves on to the nearest of the rest
        }
        // slower on soul sand
        double speed = (st.method_23321() >= SOUL_FROM && st.method_23321() <= SOUL_TO + 1)
                ? STALIN_SPEED * SOUL_STALIN_MULT : STALIN_SPEED;
        // Capped at the remaining distance so Stalin never overshoots the target.
        double step = Math.min(len, speed);
        // Height is always fixed at the floor, whatever the terrain.
        st.method_5808(st.method_23317() + dx / len * step, Y + 1,
                st.method_23321() + dz / len * step, yaw, 0);
        st.method_5847(yaw);
        st.method_5636(yaw);
    }

    /** A Slowness II bottle arcs from Stalin at the target —
     *  hits if the player is in range, falls short otherwise. */
    public static void throwSlowness(class_3218 w, net.minecraft.class_1309 st,
                                      net.minecraft.class_1309 target, double maxRange) {
        throwPotion(w, st, target, maxRange, new class_1293(class_1294.field_5909, 300, 1));
    }

    /** A thrown bottle with an arbitrary effect arcs from the shooter at the target. */
    public static void throwPotion(class_3218 w, net.minecraft.class_1309 st,
                                    net.minecraft.class_1309 target, double maxRange,
                                    net.minecraft.class_1293 effect) {
        var pot = new class_1799(class_1802.field_8436);
        pot.method_57379(class_9334.field_49651,
                class_1844.field_49274.method_57398(effect));
        var e = new class_10691(w, st, pot);
        e.method_5814(st.method_23317(), st.method_23318() + 1.5, st.method_23321());
        double dx = target.method_23317() - st.method_23317();
        double dz = target.method_23321() - st.method_23321();
        // Clamped to 0.01 so a target straight above or below does not divide by zero.
        double h = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        // land at min(distance, maxRange) — far throws fall short
        double d = Math.min(maxRange, h);
        // Flight time in ticks is at least 8, otherwise distance over 0.55. At 10 blocks, t = 18.2
        // and the horizontal speed is 0.55 per tick; at 4 blocks, t = 8 and the speed is 0.5.
        double t = Math.max(8, d / 0.55);
        double vx = dx / h * d / t, vz = dz / h * d / t;
        // aim at the target's height so a hit connects;
        // a miss just clatters where it lands
        double dy = (h <= maxRange ? target.method_23318() : st.method_23318()) - (st.method_23318() + 1.5);
        // 0.025·t cancels a drop of 0.025·t² over t ticks, i.e. a steady downward pull of 0.05 per
        // tick², so the bottle rises or falls exactly dy by tick t; drag is not modelled.
        double vy = 0.025 * t + dy / t;
        e.method_18800(vx, vy, vz);
        w.method_8649(e);
        w.method_43128(null, st.method_23317(), st.method_23318() + 1.5, st.method_23321(),
                net.minecraft.class_3417.field_14910, net.minecraft.class_3419.field_15251, 1f, 0.8f);
        st.method_6104(net.minecraft.class_1268.field_5808); // swing the main hand
    }

    private static double smooth(double x) {
        x = Math.max(0, Math.min(1, x));
        // Smoothstep on x clamped to 0..1: 0.25 gives 0.156, 0.5 gives 0.5.
        return x * x * (3 - 2 * x);
    }

    // ---- barrier scene ------------------------------------------------------
    /** Closing scene behind the barrier: Stalin looks up and steps back, then returns
     *  to the line and speaks; after that effects are applied and everyone goes home. */
    private static void tickBarrier(MinecraftServer s, class_3218 w, Run run, java.util.List<class_3222> ps, long now) {
        var st = run.stalin;
        // If Stalin is gone, the scene is skipped and everyone goes home at once.
        if (st == null || st.method_31481()) {
            for (var p : ps) { goHome(p); end(p, true); }
            return;
        }
        var look = nearest(st, ps); // turns toward the nearest
        if (look == null) return;
        long t = now - run.phaseStart;
        double dxp = look.method_23317() - st.method_23317();
        double dzp = look.method_23321() - st.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dxp, dzp));
        float lookP = lookPitch(st, look);
        double z = st.method_23321();
        float pitch;
        // Timeline in ticks: 0–39 look. At 40 crouch and tilt to 75° over 30 ticks; from 60 back
        // away to z 496.4 over 60 ticks. Hold until 170, stand up and look back over 12 ticks,
        // then walk to the line from 182.
        if (t < 40) {
            pitch = lookP; // look at the player
        } else if (t < 120) {
            // These pose changes run only on the tick where t is exactly 40 (and 170 below).
            if (t == 40) {
                st.method_5660(true); // sneak pose
                st.method_18380(net.minecraft.class_4050.field_18081);
                run.pitchFrom = lookP;
            }
            pitch = (float) (run.pitchFrom + (75f - run.pitchFrom) * smooth((t - 40) / 30.0));
            if (t >= 60) { // step back from the line
                if (t == 60) run.retreatFromZ = z;
                z = run.retreatFromZ + (BARRIER_Z - 3.6 - run.retreatFromZ) * smooth((t - 60) / 60.0);
            }
        } else if (t < 170) {
            pitch = 75f; // hold the pause
        } else if (run.phraseAt < 0) {
            if (t == 170) {
                st.method_5660(false); // stand up again
                st.method_18380(net.minecraft.class_4050.field_18076);
            }
            pitch = (float) (75f + (lookP - 75f) * smooth((t - 170) / 12.0)); // look back at the player
            if (t >= 182) { // … and walk back up to the line
                // The clamp at 499.45 passes the ≥ 499.44 test, so reaching the line always
                // triggers the phrase. From 496.4 at 0.12 per tick that takes 26 ticks.
                z = Math.min(BARRIER_Z - 0.55, z + 0.12);
                if (z >= BARRIER_Z - 0.56) {
                    run.phraseAt = now;
                    StalinEntity.voiceAt(w, st, Payloads.Voice.END, 48);
                    for (var p : ps) p.method_7353(net.minecraft.class_2561.method_43470(
                        "§4«Я до тебя ещё доберусь... А теперь иди учи уроки.»"), true); // actionbar
                }
            }
        } else { // after the phrase: effects, then home
            pitch = lookP;
            // Effects come 85 ticks after the phrase, and everyone is sent home 200 ticks after
            // that.
            if (run.effectsAt < 0 && now - run.phraseAt >= 85) {
                run.effectsAt = now;
                for (var p : ps) {
                    p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5919, 240));
                    p.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5916, 300));
                }
            } else if (run.effectsAt > 0 && now - run.effectsAt >= 200) {
                for (var p : ps) { goHome(p); end(p, true); } // send everyone home
                return;
            }
        }
        st.method_5808(st.method_23317(), Y + 1, z, yaw, pitch);
        st.method_5847(yaw);
        st.method_5636(yaw);
    }

    private static float lookPitch(StalinEntity st, class_3222 p) {
        double dy = p.method_23320() - (st.method_23318() + 1.6);
        double h = Math.sqrt((p.method_23317() - st.method_23317()) * (p.method_23317() - st.method_23317())
                + (p.method_23321() - st.method_23321()) * (p.method_23321() - st.method_23321()));
        // A target above Stalin's eye (+1.6) gives a negative pitch. h is clamped so a player
        // straight above does not divide by zero.
        return (float) -Math.toDegrees(Math.atan2(dy, Math.max(0.01, h)));
    }

    /** Everyone ends up at their own bed — if the bed survived (otherwise the overworld spawn). */
    static void goHome(class_3222 p) {
        var s = p.method_5682();
        var q = QuizManager.get(p);
        class_3218 dest = null;
        double x = 0, y = 0, z = 0;
        // The bed still has to be a bed block. Otherwise the player goes to the overworld spawn.
        // The safe height search starts one block above the bed.
        var bed = q.bedKey != null ? QuizManager.parseLoc(q.bedKey) : null;
        if (bed != null) {
            var bw = s.method_3847(bed.dim());
            if (bw != null && bw.method_8320(bed.pos()).method_26204() instanceof net.minecraft.class_2244) {
                dest = bw;
                int yy = HuntManager.findSafeY(bw, bed.pos().method_10263(),
                        bed.pos().method_10260(), bed.pos().method_10264() + 1);
                x = bed.pos().method_10263() + 0.5; y = yy; z = bed.pos().method_10260() + 0.5;
            }
        }
        if (dest == null) {
            dest = s.method_30002();
            var sp = dest.method_43126();
            x = sp.method_10263() + 0.5; y = sp.method_10264(); z = sp.method_10260() + 0.5;
        }
        p.method_48105(dest, x, y, z, java.util.Set.of(), p.method_36454(), 0, true);
    }

    // ---- end ----------------------------------------------------------------
    /** finished = the run concluded (clears the pending flags); false = just leaving it. */
    public static void end(class_3222 p, boolean finished) {
        var run = BY_PLAYER.get(p.method_5667());
        if (run == null) return;
        var q = QuizManager.get(p);
        // Leaving after the barrier closed counts as finished, and runnerGoHome is set for the
        // player.
        if (!finished && run.phase == PH_BARRIER) {
            // leaving after the barrier closed still counts as finished; the player is sent home
            finished = true;
            q.runnerGoHome = true;
        }
        ServerPlayNetworking.send(p, new Payloads.RunnerFreeze(0));
        if (finished) {
            q.labyrinthPending = false;
            q.runnerPending = false;
        }
        // Saved before removeMember, which may finish the run and write the owner's piles.
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
        removeMember(p.method_5682(), run, p.method_5667());
    }

    private static void removeMember(MinecraftServer s, Run run, java.util.UUID id) {
        run.members.remove(id);
        BY_PLAYER.remove(id);
        if (run.members.isEmpty()) finishRun(s, run);
    }

    /** Last member gone ⇒ remove Stalin and collect drops; the tunnel stays
     *  ready for the next run. */
    private static void finishRun(MinecraftServer s, Run run) {
        // Removed from RUNS first so the tunnel counts as free. Drops are collected after Stalin
        // is gone.
        RUNS.remove(run);
        for (var id : run.members.keySet()) BY_PLAYER.remove(id);
        run.members.clear();
        if (run.stalin != null && !run.stalin.method_31481()) run.stalin.method_31472();
        run.stalin = null;
        collectPiles(s, run);
    }

    /** Owner of the tunnel the player is running in, or null. */
    static java.util.UUID tunnelOwner(class_3222 p) {
        var run = BY_PLAYER.get(p.method_5667());
        return run == null ? null : run.owner;
    }

    public static void endAll(MinecraftServer s) {
        // finishRun also gives the piles still waiting in toSpawn back to the owner's save.
        for (var run : new java.util.ArrayList<>(RUNS)) finishRun(s, run);
        BY_PLAYER.clear();
    }

    // ////////////////////////////////////////////////////////////////////////
    //  RUNNER TEST — 15 questions after respawn to win the lost items back
    // ////////////////////////////////////////////////////////////////////////
    /** Player died during a run: the inventory is taken and owed back through the test. */
    public static void onDeath(class_3222 p, net.minecraft.class_1282 source) {
        if (!inSession(p)) return;
        var q = QuizManager.get(p);
        // A second death while the test is owed keeps the first set of items.
        if (q.rqPending || q.rqActive) return; // already owes the test
        // an item with this component in either hand keeps the inventory, unless the damage has the tag
        if (!source.method_48789(net.minecraft.class_8103.field_42242)
                && (p.method_6047().method_57826(class_9334.field_54274)
                        || p.method_6079().method_57826(class_9334.field_54274)))
            return;
        q.rqItems.clear();
        var inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            var st = inv.method_5438(i);
            if (st.method_7960()) continue;
            q.rqItems.add(st.method_7972());
            inv.method_5447(i, net.minecraft.class_1799.field_8037);
        }
        q.rqX = p.method_23317();
        // Raised 0.3 so the returned pile is not placed into the floor.
        q.rqY = p.method_23318() + 0.3;
        q.rqZ = p.method_23321();
        var owner = tunnelOwner(p);
        q.rqOwner = owner == null ? null : owner.toString();
        q.rqPending = !q.rqItems.isEmpty(); // nothing lost ⇒ nothing owed
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
    }

    /** Starts the test after respawn. */
    public static boolean onRespawn(class_3222 p) {
        var q = QuizManager.get(p);
        if (!q.rqPending) return false;
        q.rqPending = false; q.rqActive = true; q.rqIndex = 0; q.rqMistakes = 0;
        q.hasActive = false;
        // Counters reset. The first question comes 40 ticks later.
        q.rqNextAt = QuizManager.now(p.method_5682()) + 40L; // ~2s for the screen to open
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
        return true;
    }

    /** Resume a paused test: the next question comes in ~3s. */
    public static void resumeTest(class_3222 p, PlayerQuiz q) {
        q.hasActive = false;
        q.rqNextAt = QuizManager.now(p.method_5682()) + 60L;
    }

    private static void tickTests(MinecraftServer s) {
        long now = QuizManager.now(s);
        for (var p : s.method_3760().method_14571()) {
            var q = QuizManager.get(p);
            if (!q.rqActive || !p.method_5805()) continue;
            // while in the labyrinth the test is paused and its screen closed
            if (Labyrinth.inSession(p)) {
                if (q.hasActive) {
                    q.hasActive = false;
                    q.protectedNow = false;
                    ServerPlayNetworking.send(p, new Payloads.CloseScreen(0));
                }
                // Pushed forward every tick, so the next question comes 2 seconds after leaving
                // the labyrinth.
                q.rqNextAt = now + 40L;
                continue;
            }
            if (q.hasActive) { // no answer within the window = wrong + mistake
                if (now >= q.deadlineTick) {
                    // A timeout is graded and counted like a wrong answer.
                    Grades.record(p.method_5667(), p.method_5477().getString(), q.activeSubject, false);
                    testAnswer(p, q, false);
                }
                continue;
            }
            if (q.rqNextAt > 0 && now >= q.rqNextAt) {
                q.rqNextAt = -1;
                QuizManager.askRunnerTest(p, q);
            }
        }
    }

    /** Handles an answer to a runner test question. */
    public static void testAnswer(class_3222 p, PlayerQuiz q, boolean correct) {
        int correctIdx = q.activeCorrect;
        q.hasActive = false;
        ServerPlayNetworking.send(p, new Payloads.Result(correct, QuizManager.shownIdx(correctIdx), 0, HuntManager.cycle(p).points, QuizManager.MODE_RUNNER_Q));
        if (correct) q.rqIndex++; else q.rqMistakes++;
        // Mistakes are checked first. A wrong answer does not advance rqIndex, so a pass needs 15
        // correct with at most one mistake: 16 questions at most.
        if (q.rqMistakes >= 2) finishTest(p, q, false);
        else if (q.rqIndex >= TEST_QUESTIONS) finishTest(p, q, true);
        else q.rqNextAt = QuizManager.now(p.method_5682()) + 30L; // ~1.5s before the next
    }

    /** keep = test passed: the items return as a pile in the tunnel-owner's tunnel,
     *  or straight into the inventory if there is no owner. */
    private static void finishTest(class_3222 p, PlayerQuiz q, boolean keep) {
        q.rqActive = false;
        q.hasActive = false;
        q.protectedNow = false;
        q.pendingNormal = 0;
        q.rqNextAt = -1;
        if (keep && !q.rqItems.isEmpty()) {
            var pl = new PlayerQuiz.Pile(q.rqX, q.rqY, q.rqZ);
            pl.items.addAll(q.rqItems);
            java.util.UUID owner = null;
            // An unreadable owner string is treated as no owner, and the items go straight into
            // the inventory.
            try { if (q.rqOwner != null) owner = java.util.UUID.fromString(q.rqOwner); }
            catch (IllegalArgumentException ignored) {}
            if (owner == null) {
                for (var st : q.rqItems) p.method_31548().method_7398(st.method_7972());
            } else if (owner.equals(p.method_5667())) { // own tunnel: the pile goes into our own save
                q.runnerPiles.add(pl);
            } else withOwner(p.method_5682(), owner, oq -> oq.runnerPiles.add(pl));
        }
        q.rqItems.clear();
        ServerPlayNetworking.send(p, new Payloads.CloseScreen(keep ? 5 : 6));
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
    }
}
