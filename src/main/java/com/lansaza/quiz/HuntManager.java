/*
 * Runs the punishment cycle that sits on top of the quiz score. There is either one cycle shared
 * by everyone, keyed by TEAM_UUID and kept in GlobalState, or one cycle per player, kept in that
 * player's PlayerQuiz. The server calls tick each tick: tickCycle runs the score check,
 * startPunishment rolls whether a hunt comes that day, tickPunishment walks the warning, screamer,
 * spawn and hunt stages, and endHunt or endPunishment return the cycle to normal. Player events
 * (death, respawn, world change, capture answers, death-round answers) write to the same
 * CycleState and PlayerQuiz fields, and every hunt or capture ends through endPunishment, which
 * resets the flags and saves. Chest explosions are gathered in a Blast so that all blasts go off
 * before any items are thrown out.
 */
package com.lansaza.quiz;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1282;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8103;
import net.minecraft.class_8710;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Карательный цикл (общий или у каждого свой) и охота Сталина: каждые {@code cycleDays} дней — проверка;
 * при провале начинается карательный день, в течение которого может начаться охота.
 * Отдельно обрабатываются плен (соло), раунд вопросов после смерти (общий режим) и взрывы сундуков.
 */
public final class HuntManager {

    /**
     * Holds only static state and methods, so no instances are made.
     */
    private HuntManager() {}

    /**
     * Key for the shared cycle; every branch tells shared from solo with TEAM_UUID.equals(owner),
     * so this value is what marks a cycle as the team's.
     */
    public static final UUID TEAM_UUID = new UUID(377856L, 377856L); // владелец общего цикла
    /**
     * Rolled once per 1200 ticks of the day left in startPunishment; the first success fixes the
     * hunt time.
     */
    public static final double PUNISH_CHANCE = 0.20;
    /**
     * Interval between anthem replays during a hunt, and also the time limit of a death-question
     * round.
     */
    public static final int ANTHEM_TICKS = 2563;
    /**
     * Base hunt length for one target; startHunt scales it by 1 + 0.5 per extra target, so one
     * player gets 5126 ticks, 256 s at 20 ticks per second.
     */
    public static final int HUNT_TICKS = 5126;
    /**
     * Added to the spawn delay after the screamer, so Stalin appears this many ticks plus another
     * 100–200 ticks after it.
     */
    public static final int SCREAMER_SOUND_TICKS = 129;
    /**
     * Correct capture answers needed; one mistake is survived with the stored items lost, and a
     * second detonates.
     */
    public static final int CAPTURE_QUESTIONS = 20;
    /**
     * Time limit of a capture; once captureEndTick passes, tick calls detonate just as a second
     * mistake would.
     */
    public static final int CAPTURE_MUSIC_TICKS = 3080;
    /**
     * Delay, 10 s, before Stalin is re-created after a solo world change.
     */
    public static final int PORTAL_FOLLOW_TICKS = 200;
    /**
     * A new Stalin is spawned only after more than this many ticks without any Stalin sharing a
     * world with an alive target.
     */
    public static final int MISSING_RESPAWN_TICKS = 200;
    /**
     * Per-player chance, rolled every 400 ticks while waiting for a hunt, of spawning an
     * apparition.
     */
    public static final double APPARITION_CHANCE = 0.35;
    /**
     * Correct answers needed in a death-question round to keep the taken items.
     */
    public static final int DEATH_QUESTIONS = 10;
    /**
     * Single random source for hunt rolls, spawn positions and item velocities.
     */
    private static final Random RND = new Random();
    /**
     * Indexes into GlobalState.huntFallOn and huntFallPct, passed as kind to tryHuntFall, which
     * rejects any index outside those arrays.
     */
    public static final int FALL_PEARL = 0;
    public static final int FALL_CHORUS = 1;
    public static final int FALL_PORTAL = 2;

    /** Цикл игрока: общий или его собственный. */
    public static CycleState cycle(class_3222 p) {
        // Picks by the mode flag at call time, so after a mode switch the same player maps to a
        // different CycleState.
        return GlobalState.shared() ? GlobalState.shared : QuizManager.get(p).cyc;
    }

    /** Owner of the punishment cycle: TEAM_UUID (shared) or the player's own UUID. */
    public static UUID owner(class_3222 p) {
        // Must agree with cycle(p): this key is what audience, save and findStalins use to find
        // the cycle's players and Stalins.
        return GlobalState.shared() ? TEAM_UUID : p.method_5667();
    }

    /** Игроки, к которым относится цикл владельца (в общем режиме — все онлайн), кроме тех, кто в лабиринте. */
    public static List<class_3222> audience(MinecraftServer s, UUID owner) {
        List<class_3222> l = new ArrayList<>();
        // Shared owner: every online player not in a labyrinth session. Solo owner: only that
        // player, and only if online, so messages and payloads for an offline solo owner reach
        // nobody.
        if (TEAM_UUID.equals(owner)) {
            for (class_3222 p : s.method_3760().method_14571()) if (!Labyrinth.inSession(p)) l.add(p);
        } else {
            class_3222 p = s.method_3760().method_14602(owner);
            if (p != null && !Labyrinth.inSession(p)) l.add(p);
        }
        return l;
    }

    /** Живые цели охоты. */
    private static List<class_3222> aliveTargets(MinecraftServer s, UUID owner, CycleState c) {
        List<class_3222> l = new ArrayList<>();
        // A target passes method_5805, fails method_7325, is absent from deadDuringHunt (compared
        // as a UUID string) and is not in a labyrinth session.
        for (class_3222 p : audience(s, owner))
            if (p.method_5805() && !p.method_7325() && !c.deadDuringHunt.contains(p.method_5667().toString())
                    && !Labyrinth.inSession(p)) l.add(p); // в лабиринте Сталин не охотится
        return l;
    }

    private static void send(List<class_3222> to, class_8710 payload) {
        for (class_3222 p : to) ServerPlayNetworking.send(p, payload);
    }

    private static void say(List<class_3222> to, String msg) {
        for (class_3222 p : to) p.method_7353(class_2561.method_43470(msg), false);
    }

    /**
     * The shared cycle lives in GlobalState and is always written; a solo cycle is written through
     * its owner's PlayerQuiz, which is only reachable while that player is online.
     */
    private static void save(MinecraftServer s, UUID owner) {
        if (TEAM_UUID.equals(owner)) {
            GlobalState.save(s);
            return;
        }
        class_3222 p = s.method_3760().method_14602(owner);
        if (p != null) QuizStorage.save(s, owner, QuizManager.get(p)); // офлайн-цикл не сохраняем
    }

    private static void statsAll(List<class_3222> to) {
        for (class_3222 p : to) QuizManager.sendStats(p);
    }

    /** Серверный тик: циклы наказаний, конец плена и раундов после смерти. */
    public static void tick(MinecraftServer s, long now, long day) {
        // The shared cycle is skipped while the server is empty, but the start day is kept, so
        // whole days that pass with nobody online still count toward cycleDays.
        if (GlobalState.shared()) {
            if (!s.method_3760().method_14571().isEmpty())
                tickCycle(s, TEAM_UUID, GlobalState.shared, now, day);
        } else {
            // Iterates a copy of the player list so the loop is not disturbed if the list changes
            // during the calls; cycles of offline solo players are not advanced.
            for (class_3222 p : new ArrayList<>(s.method_3760().method_14571())) {
                PlayerQuiz q = QuizManager.get(p);
                if (q.capturing) continue; // пока ты в плену — цикл стоит
                tickCycle(s, p.method_5667(), q.cyc, now, day);
            }
        }
        // Timeouts are checked for every online player in both modes after the cycles: a capture
        // that runs out detonates, and a death round that runs out ends with the items lost.
        for (class_3222 p : new ArrayList<>(s.method_3760().method_14571())) {
            PlayerQuiz q = QuizManager.get(p);
            if (q.capturing && now >= q.captureEndTick) detonate(p, q);
            if (q.deathQuiz && now >= q.deathEndTick) deathFinish(p, q, false);
        }
    }

    private static void tickCycle(MinecraftServer s, UUID owner, CycleState c, long now, long day) {
        // Sets the start on first use (negative day) and restarts it if the day counter went
        // backwards, so the elapsed-day subtraction below is never negative.
        if (c.cycleStartDay < 0 || day < c.cycleStartDay) c.cycleStartDay = day;
        // The check runs only in the normal phase, either forced by checkNow or once at least
        // cycleDays whole days have passed since cycleStartDay.
        if (c.phase == CycleState.PHASE_NORMAL && (c.checkNow || day - c.cycleStartDay >= GlobalState.cycleDays)) {
            c.checkNow = false;
            List<class_3222> aud = audience(s, owner);
            // Compared as points * 2 against potential to avoid fractions. Example: with potential
            // 10, 4 points fail, exactly 5 is half, and 6 pass; potential 0 (nothing asked) is
            // always a pass.
            boolean failed = c.potential > 0 && c.points * 2 < c.potential;
            boolean half = c.potential > 0 && c.points * 2 == c.potential;
            say(aud, "§6[Проверка] §fЗа " + GlobalState.cycleDays + " " + QuizManager.daysWord(GlobalState.cycleDays) + ": §a" + c.points
                    + "§f из §e" + c.potential + (failed ? " §c— меньше половины!"
                    : half ? " §5— ровно половина. Ни туда ни сюда... в лабиринт."
                    : " §a— зачёт!"));
            // Integer percentage of correct answers, kept for lastPctFor before the counters
            // reset; 7 of 9 gives 77, and no answers gives 0.
            c.lastPct = c.answered > 0 ? c.correct * 100 / c.answered : 0;
            // Counters and the start day reset before startPunishment runs, so the punishment
            // starts from a fresh cycle.
            c.answered = 0; c.correct = 0; c.points = 0; c.potential = 0; c.cycleStartDay = day;
            // failed and half cannot both hold, so one check leads to punishment, the labyrinth,
            // or neither.
            if (failed) startPunishment(s, owner, c, now, day);
            if (half) {
                // Ровно половина: вопрос команды отменяется, живые игроки
                // через 3 секунды попадают в лабиринт.
                QuizManager.cancelTeamQuestion(s);
                for (class_3222 p : aud) {
                    if (p.method_5805() && !p.method_7325() && !Labyrinth.inSession(p)) {
                        PlayerQuiz pq = QuizManager.get(p);
                        // Flags each qualifying player and sets labyrinthAt 60 ticks, 3 s, ahead.
                        pq.labyrinthPending = true; pq.labyrinthAt = now + 60;
                    }
                }
            }
            // Stats are sent and the cycle saved on every check outcome, including right after a
            // punishment has started.
            statsAll(aud);
            save(s, owner);
        }
        if (c.phase == CycleState.PHASE_PUNISH) tickPunishment(s, owner, c, now, day);
    }

    public static void startPunishment(MinecraftServer s, UUID owner, CycleState c, long now, long day) {
        c.phase = CycleState.PHASE_PUNISH;
        // Resets the per-day hunt flags; punishDay is what tickPunishment compares with the
        // current day to end a quiet day.
        c.punishDay = day; c.screamerDone = false; c.stalinSpawned = false;
        c.stalinSpawnAtTick = -1; c.warned = false; c.stalinKilled = false;
        c.deadDuringHunt.clear();
        // The first apparition roll comes 400 ticks after the punishment starts.
        c.nextApparitionRoll = now + 400;
        // до конца текущих суток каждую минуту с шансом 20% может начаться охота
        long ticksLeftInDay = 24000 - s.method_30002().method_8532() % 24000;
        c.huntAtTick = -1;
        // One roll per full 1200 ticks still left: with 18000 left, t runs 1200..16800, fourteen
        // rolls. If all fail, huntAtTick stays -1 and the day passes with no hunt, and under 1200
        // ticks left means no roll at all.
        for (long t = 1200; t < ticksLeftInDay; t += 1200) {
            if (RND.nextDouble() < PUNISH_CHANCE) { c.huntAtTick = now + t; break; }
        }
        // Must follow the hunt roll, since it derives the warning from huntAtTick and may push the
        // hunt later.
        scheduleWarning(c, now);
        say(audience(s, owner), "§8[Перерыв] §7Сегодня вопросов не будет...");
        // The shared warning matches blowChests, which also takes leftPunishDay players; the solo
        // warning is about leaving once Stalin arrives.
        if (TEAM_UUID.equals(owner) && GlobalState.blastCount() > 0)
            say(audience(s, owner), "§c⚠ Не выходите из игры до конца дня! §7Если Сталин выбьет больше половины, у вышедших тоже взорвутся сундуки (вещи вылетят наружу).");
        else if (!TEAM_UUID.equals(owner) && GlobalState.blastCount() > 0)
            say(audience(s, owner), "§c⚠ Не выходите из игры, когда придёт Сталин: побег — это взорванные сундуки и лабиринт.");
    }

    private static void scheduleWarning(CycleState c, long now) {
        // No hunt rolled means no warning, marked by warnAtTick = -1, which tickPunishment reads
        // as "nothing scheduled".
        c.warned = false;
        if (c.huntAtTick < 0) { c.warnAtTick = -1; return; }
        // The warning lands 40–120 s, 800–2400 ticks, before the hunt. If that is earlier than now
        // + 20, the warning moves to now + 20 and the hunt to at least 800 ticks after it.
        // Example: a hunt at now + 1200 with a 120 s draw gives now - 1200, so the warning becomes
        // now + 20 and the hunt stays at now + 1200, already past now + 820.
        c.warnAtTick = c.huntAtTick - (40 + RND.nextInt(81)) * 20L;
        if (c.warnAtTick < now + 20) { c.warnAtTick = now + 20; c.huntAtTick = Math.max(c.huntAtTick, c.warnAtTick + 800); }
    }

    private static void tickPunishment(MinecraftServer s, UUID owner, CycleState c, long now, long day) {
        List<class_3222> aud = audience(s, owner);
        // Waiting stages in order: after the screamer only the spawn tick matters; otherwise a
        // finished day ends the punishment, then the warning, the screamer and apparition rolls
        // are checked.
        if (!c.stalinSpawned) {
            if (c.stalinSpawnAtTick > 0) { // скример прозвучал — ждём появления Сталина
                if (now >= c.stalinSpawnAtTick) startHunt(s, owner, c, now);
                return;
            }
            // A day without a screamer ends quietly once the day counter passes punishDay; once
            // the screamer has sounded, the day change no longer cancels the hunt.
            if (day > c.punishDay && !c.screamerDone) { // день прошёл без охоты — перерыв окончен
                endPunishment(s, owner, c, day, "§7Перерыв окончен. Вопросы возвращаются.");
                return;
            }
            // предупреждение за 40–120 с до охоты
            if (!c.warned && c.warnAtTick > 0 && now >= c.warnAtTick) {
                c.warned = true;
                send(aud, new Payloads.PlaySound(0));
                if (TEAM_UUID.equals(owner) && GlobalState.blastCount() > 0)
                    say(aud, "§c⚠ Он близко. Не выходите из игры — иначе ваши сундуки тоже могут рвануть.");
            }
            // The spawn is delayed by SCREAMER_SOUND_TICKS plus 100–200 ticks, 229–329 ticks in
            // all, and the cycle is saved with screamerDone set.
            if (c.huntAtTick > 0 && now >= c.huntAtTick && !c.screamerDone) {
                c.screamerDone = true;
                send(aud, new Payloads.Screamer(0));
                c.stalinSpawnAtTick = now + SCREAMER_SOUND_TICKS + 100 + RND.nextInt(101); // после звука ещё 5–10 с
                save(s, owner); return;
            }
            // Apparitions are rolled each 400 ticks for each audience member who passes both
            // checks and is not in the Labyrinth.LAB world, each at 35% independently.
            if (now >= c.nextApparitionRoll) {
                c.nextApparitionRoll = now + 400; // раз в 20 с — шанс видения
                for (class_3222 p : aud) if (p.method_5805() && !p.method_7325() && p.method_51469().method_27983() != Labyrinth.LAB)
                    if (RND.nextDouble() < APPARITION_CHANCE) Apparitions.spawnFor(p, false);
            }
            return;
        }
        // After the spawn, a kill ends the hunt first, then the timeout; the steps below run only
        // while the hunt goes on.
        if (c.stalinKilled) { endHunt(s, owner, c, day, "§a§lСталин повержен! Охота окончена."); return; }
        if (now >= c.huntEndTick) { endHunt(s, owner, c, day, "§aГимн отзвучал. Сталин уходит... на этот раз."); return; }
        // общая охота: выбыло больше половины участников — взрываем сундуки
        if (TEAM_UUID.equals(owner) && !c.chestsBlown && !c.huntParticipants.isEmpty()) {
            java.util.Set<String> out = new java.util.HashSet<>(c.deadDuringHunt);
            out.addAll(c.leftDuringHunt); out.retainAll(c.huntParticipants);
            // More than half, as out * 2 > participants: with 5 participants 3 out blows (6 > 5),
            // while with 4 participants 2 out does not (4 > 4 is false) and 3 are needed.
            if (out.size() * 2 > c.huntParticipants.size()) {
                c.chestsBlown = true;
                blowChests(s, c);
                say(aud, GlobalState.blastCount() > 0
                        ? "§4§lБольше половины выбыло. Сталин взрывает сундуки."
                        : "§4§lБольше половины выбыло.");
                save(s, owner);
            }
        }
        // ПВО следит за полётами живых целей
        List<class_3222> alive = aliveTargets(s, owner, c);
        for (class_3222 ap : alive) AirDefense.trackFlight(ap);
        // A shared hunt with no alive target ends; the message only depends on whether any online
        // player is in, or flagged for, the labyrinth.
        if (TEAM_UUID.equals(owner) && alive.isEmpty()) {
            // в общей охоте наверху никого живого не осталось — Сталин уходит
            boolean inLab = false;
            for (class_3222 ap : s.method_3760().method_14571()) if (Labyrinth.inSession(ap) || QuizManager.get(ap).labyrinthPending) { inLab = true; break; }
            endHunt(s, owner, c, day, inLab ? "§5Никого не осталось наверху. Сталин уходит."
                    : "§4Все ликвидированы. Сталин уходит.");
            return;
        }
        // гимн повторяется, пока до конца охоты больше 5 с
        if (c.anthemNextTick < 0) c.anthemNextTick = now + ANTHEM_TICKS;
        if (c.anthemNextTick > 0 && now >= c.anthemNextTick && c.huntEndTick - now > 100) {
            send(aud, new Payloads.Music(0, 0));
            c.anthemNextTick = now + ANTHEM_TICKS;
        }
        // musicResumeAt is set 40 ticks ahead by onRespawn and onChangeWorld and is set back to -1
        // once sent, so the music restarts once per event.
        for (class_3222 p : aud) { // возобновляем музыку после респауна или смены мира
            PlayerQuiz q = QuizManager.get(p);
            if (q.musicResumeAt > 0 && now >= q.musicResumeAt) {
                q.musicResumeAt = -1;
                ServerPlayNetworking.send(p, new Payloads.Music(0, 0));
            }
        }
        // соло: Сталин следует за владельцем через портал
        if (!TEAM_UUID.equals(owner) && c.followAt > 0) {
            if (now >= c.followAt) {
                c.followAt = -1;
                class_3222 p = s.method_3760().method_14602(owner);
                // Stalins of this owner in every world are removed before one is spawned, leaving
                // a single Stalin.
                discardStalins(s, owner); // старый остаётся по ту сторону портала
                if (p != null) {
                    // The recorded coordinates are used only if the player is in the recorded
                    // destination world; otherwise Stalin is placed near the player.
                    if (QuizManager.worldKey(p.method_51469()).equals(c.followDim))
                        spawnStalinAt(owner, p.method_51469(), c.followX, c.followY, c.followZ);
                    else spawnStalinNear(owner, p);
                }
            }
            return; // пока ждём перехода, Сталина не ищем
        }
        // если ни одна живая цель не в мире Сталина (или Сталина нет) дольше 10 с —
        // пересоздаём его рядом с одной из живых целей
        boolean present = false;
        for (StalinEntity st : findStalins(s, owner)) {
            for (class_3222 p : alive)
                if (p.method_51469() == st.method_37908()) { present = true; break; }
            if (present) break;
        }
        // The timer starts on the first tick without a match, and a new Stalin spawns near a
        // random alive target once more than MISSING_RESPAWN_TICKS have passed; a tick with a
        // match, or with no alive target, clears the timer.
        if (!present && !alive.isEmpty()) {
            if (c.stalinMissingSince < 0) c.stalinMissingSince = now;
            else if (now - c.stalinMissingSince > MISSING_RESPAWN_TICKS) {
                c.stalinMissingSince = -1;
                discardStalins(s, owner);
                spawnStalinNear(owner, alive.get(RND.nextInt(alive.size())));
            }
        } else c.stalinMissingSince = -1;
    }

    public static void startHunt(MinecraftServer s, UUID owner, CycleState c, long now) {
        List<class_3222> aud = audience(s, owner);
        List<class_3222> alive = aliveTargets(s, owner, c);
        // n is at least 1, so the length never drops below HUNT_TICKS. Example: three targets give
        // mult 2.0 and 10252 ticks, shown as 512 s, "8 мин 32 с"; two give 1.5 and 7689 ticks, 384
        // s, "6 мин 24 с".
        int n = Math.max(1, alive.size());
        double mult = 1 + 0.5 * (n - 1); // охота длиннее на 50% за каждого дополнительного игрока
        // The phase is set here too because debugHunt calls startHunt straight from the normal
        // phase.
        c.phase = CycleState.PHASE_PUNISH; c.stalinSpawned = true; c.stalinSpawnAtTick = -1;
        c.screamerDone = true; c.stalinKilled = false; c.huntPlayers = n;
        c.huntParticipants.clear();
        // Participants are fixed at the start from the alive targets; the chest-blow ratio and
        // huntIds both read this set later.
        for (class_3222 p : alive) c.huntParticipants.add(p.method_5667().toString());
        // Called after the participants are filled, because huntIds reads them for the shared
        // cycle.
        AirDefense.huntStarted(huntIds(owner, c));
        c.leftDuringHunt.clear(); c.chestsBlown = false;
        c.huntEndTick = now + (long) (HUNT_TICKS * mult);
        c.anthemNextTick = now + ANTHEM_TICKS; c.stalinMissingSince = -1; c.followAt = -1;
        // With no alive target no Stalin is spawned at the start; only this first Stalin gets
        // setGreetOnSight(true).
        if (!alive.isEmpty()) {
            StalinEntity st = spawnStalinNear(owner, alive.get(RND.nextInt(alive.size())));
            if (st != null) st.setGreetOnSight(true);
        }
        send(aud, new Payloads.Music(0, 0));
        // Whole seconds from integer division of ticks by 20.
        long sec = (c.huntEndTick - now) / 20;
        say(aud, "§4§lТоварищ Сталин пришёл. Продержитесь " + sec / 60 + " мин " + sec % 60 + " с."
                + (n > 1 ? " §7(игроков: " + n + ", он преследует ближайшего)" : ""));
        statsAll(aud); save(s, owner);
    }

    /** Принудительно завершает охоту без сообщения. */
    public static void forceEnd(MinecraftServer s, UUID owner, CycleState c) {
        // A null message makes endPunishment send nothing; Stalins are still removed, the music
        // stopped and the dead restored.
        endHunt(s, owner, c, QuizManager.day(s), null);
    }

    /** Игроки, относящиеся к текущей охоте (для ПВО). */
    private static List<UUID> huntIds(UUID owner, CycleState c) {
        List<UUID> ids = new ArrayList<>();
        // Solo: only the owner. Shared: participants plus anyone who left, so players who logged
        // out are covered too; strings that fail UUID.fromString are skipped.
        if (!TEAM_UUID.equals(owner)) { ids.add(owner); return ids; }
        Set<String> all = new HashSet<>(c.huntParticipants);
        all.addAll(c.leftDuringHunt); // вышедшие тоже считаются
        for (String sid : all)
            try { ids.add(UUID.fromString(sid)); } catch (IllegalArgumentException ignored) {}
        return ids;
    }

    private static void endHunt(MinecraftServer s, UUID owner, CycleState c, long day, String msg) {
        // Stalins are removed and music stopped before the dead are restored, and endPunishment
        // runs last to reset the phase and flags and save.
        discardStalins(s, owner);
        send(audience(s, owner), new Payloads.Music(1, 0));
        restoreDead(s, c);
        endPunishment(s, owner, c, day, msg);
    }

    /** Завершает карательный день и начинает новый цикл с обнулённым счётом. */
    public static void endPunishment(MinecraftServer s, UUID owner, CycleState c, long day, String msg) {
        // Checked before stalinSpawned is cleared below, and huntIds is read before participants
        // and leavers are cleared.
        if (c.stalinSpawned) AirDefense.huntEnded(s, huntIds(owner, c));
        c.phase = CycleState.PHASE_NORMAL;
        c.stalinSpawned = false; c.stalinSpawnAtTick = -1; c.huntAtTick = -1; c.warnAtTick = -1; c.warned = false;
        c.screamerDone = false; c.stalinKilled = false; c.followAt = -1;
        // leftPunishDay is cleared with the other per-hunt sets; deadDuringHunt is left to
        // restoreDead and the start methods.
        c.leftDuringHunt.clear(); c.huntParticipants.clear(); c.leftPunishDay.clear(); c.chestsBlown = false;
        // answered and correct are not reset here, unlike tickCycle; only points, potential and
        // the start day restart.
        c.points = 0; c.potential = 0; c.cycleStartDay = day;
        List<class_3222> aud = audience(s, owner);
        if (msg != null) say(aud, msg);
        statsAll(aud); save(s, owner);
    }

    private static void restoreDead(MinecraftServer s, CycleState c) {
        // Online players are restored at once; an offline player's stored PlayerQuiz gets
        // restoreSurvival set and is written back.
        for (String id : c.deadDuringHunt) {
            UUID u = UUID.fromString(id);
            class_3222 p = s.method_3760().method_14602(u);
            if (p != null) { restorePlayer(p, QuizManager.get(p)); continue; }
            PlayerQuiz q = QuizStorage.load(s, u);
            if (q != null) { q.restoreSurvival = true; QuizStorage.save(s, u, q); }
        }
        c.deadDuringHunt.clear();
    }

    public static void restorePlayer(class_3222 p, PlayerQuiz q) {
        // The flag clears even when the player is not in the method_7325 state, and then nothing
        // else happens, restoreDim included.
        q.restoreSurvival = false;
        if (!p.method_7325()) return;
        p.method_7336(class_1934.field_9215);
        // Stored death items are given back only when deathItemsPending is still set while no
        // round runs or waits, which is the state a kept round leaves for a player in the
        // method_7325 state.
        if (q.deathItemsPending && !q.deathQuiz && !q.deathQuizPending) giveStored(p, q);
        // The place saved by onRespawn; if that world key no longer resolves, the player is not
        // moved, but restoreDim is cleared anyway.
        if (q.restoreDim != null) { // место, запомненное при респауне во время охоты
            class_3218 rw = p.method_5682().method_3847(QuizManager.parseWorld(q.restoreDim));
            if (rw != null) p.method_48105(rw, q.restoreX, q.restoreY, q.restoreZ, Set.of(),
                    p.method_36454(), p.method_36455(), true);
            q.restoreDim = null;
        }
        p.method_7353(class_2561.method_43470("§aОхота окончена — ты снова в игре."), false);
    }

    /** Процент правильных ответов прошлого цикла: общий или текущего онлайн-игрока. */
    public static int lastPctFor(MinecraftServer s, UUID owner) {
        // A null owner and an offline solo owner both give 0.
        if (owner == null) return 0;
        if (TEAM_UUID.equals(owner)) return GlobalState.shared.lastPct;
        class_3222 p = s.method_3760().method_14602(owner);
        return p != null ? QuizManager.get(p).cyc.lastPct : 0;
    }

    /** Сталин убит: отмечаем это в цикле его владельца. */
    public static void onStalinKilled(MinecraftServer s, StalinEntity st) {
        // The hunted UUID doubles as the cycle owner key; a kill for an offline solo owner is not
        // recorded.
        UUID owner = st.getHunted();
        if (owner == null) return;
        if (TEAM_UUID.equals(owner)) GlobalState.shared.stalinKilled = true;
        else {
            class_3222 p = s.method_3760().method_14602(owner);
            if (p != null) QuizManager.get(p).cyc.stalinKilled = true;
        }
    }

    // ------------------------------------------------------------------
    // СМЕРТЬ, РЕСПАУН, ПЕРЕХОДЫ
    // ------------------------------------------------------------------

    /** Смерть во время охоты: в соло взрываются сундуки, в общем режиме игрок выбывает. */
    public static void onPlayerDeath(class_3222 p) {
        // AirDefense is told in both modes before the mode-specific handling.
        if (cycle(p).hunting()) AirDefense.markDown(p.method_5667());
        if (!GlobalState.shared()) {
            // Solo: blowSolo acts at most once per hunt and returns 0 outside a hunt, so deaths at
            // other times do nothing here.
            if (Labyrinth.inSession(p)) return;
            int n = blowSolo(p.method_5682(), QuizManager.get(p));
            if (n > 0) p.method_7353(class_2561.method_43470("§4Ты погиб на охоте. Сталин взорвал твои сундуки: " + n + "."), false);
            return;
        }
        // Shared: deaths in a labyrinth session or in the Labyrinth.LAB world do not count; other
        // deaths during a hunt are added to deadDuringHunt.
        if (Labyrinth.inSession(p) || p.method_51469().method_27983() == Labyrinth.LAB) return;
        CycleState c = GlobalState.shared;
        if (c.hunting()) c.deadDuringHunt.add(p.method_5667().toString());
    }

    /** Респаун: раунд вопросов после смерти, режим наблюдателя до конца общей охоты. */
    public static void onRespawn(class_3222 p) {
        PlayerQuiz q = QuizManager.get(p);
        // The death round starts on respawn even if the hunt has ended meanwhile, since this runs
        // before the hunting check.
        if (q.deathQuizPending) startDeathQuiz(p, q);
        CycleState c = cycle(p);
        if (!c.hunting()) return;
        // выбывший в общей охоте только наблюдает
        if (GlobalState.shared() && c.deadDuringHunt.contains(p.method_5667().toString())) {
            q.restoreDim = QuizManager.worldKey(p.method_51469());
            q.restoreX = p.method_23317(); q.restoreY = p.method_23318(); q.restoreZ = p.method_23321();
            p.method_7336(class_1934.field_9219);
            p.method_7353(class_2561.method_43470("§7Ты погиб. Пока идёт охота, ты только наблюдаешь."), false);
        }
        // Music resumes 40 ticks after respawn through the loop in tickPunishment.
        q.musicResumeAt = QuizManager.now(p.method_5682()) + 40;
    }

    /** С вероятностью {@link GlobalState#huntFallPct}[kind] во время охоты игрок проваливается в лабиринт. */
    public static boolean tryHuntFall(class_3222 p, int kind) {
        // kind is range-checked first so the array reads below stay in bounds.
        if (kind < 0 || kind >= GlobalState.huntFallPct.length) return false;
        if (!GlobalState.huntFallOn[kind] || GlobalState.huntFallPct[kind] <= 0) return false;
        if (!p.method_5805() || p.method_7325()) return false;
        if (p.method_51469().method_27983() == Labyrinth.LAB || Labyrinth.inSession(p)) return false;
        MinecraftServer s = p.method_5682();
        if (s == null) return false;
        CycleState c = cycle(p);
        if (!c.hunting() || c.deadDuringHunt.contains(p.method_5667().toString())) return false;
        PlayerQuiz q = QuizManager.get(p);
        // A fall is refused while any other special state is active or pending, so two of them
        // cannot start together.
        if (q.capturing || q.deathQuiz || q.deathQuizPending || q.labyrinthPending || q.runnerPending) return false;
        // A roll against a whole-number percentage: with 25, nextInt values 0..24 fall, 25 chances
        // in 100.
        if (RND.nextInt(100) >= GlobalState.huntFallPct[kind]) return false;
        long now = QuizManager.now(s);
        boolean en = QuizManager.english(p);
        // labyrinthAt is only 2 ticks ahead, so the fall follows almost at once.
        q.labyrinthPending = true; q.labyrinthAt = now + 2;
        p.method_7353(class_2561.method_43470(en
                ? "§5§lThe ground gives way... you fall into the labyrinth!"
                : "§5§lЗемля уходит из-под ног... ты проваливаешься в лабиринт!"), false);
        // в соло охота на этом заканчивается, в общем режиме — сообщаем остальным
        if (!GlobalState.shared()) {
            // Solo: the fall ends the hunt and the punishment without a message; shared: the hunt
            // goes on and the others are told.
            discardStalins(s, p.method_5667());
            ServerPlayNetworking.send(p, new Payloads.Music(1, 0));
            endPunishment(s, p.method_5667(), q.cyc, QuizManager.day(s), null);
        } else {
            for (class_3222 o : audience(s, TEAM_UUID))
                if (o != p) o.method_7353(class_2561.method_43470("§5" + p.method_5477().getString() + " провалился в лабиринт."), false);
        }
        QuizStorage.save(s, p.method_5667(), q);
        return true;
    }

    /** Смена мира во время охоты: в соло Сталин последует за владельцем. */
    public static void onChangeWorld(class_3222 p, class_3218 destination) {
        // Moving into the labyrinth world is ignored.
        if (destination.method_27983() == Labyrinth.LAB) return;
        CycleState c = cycle(p);
        if (!c.hunting()) return;
        // музыка возобновится после загрузки нового мира
        QuizManager.get(p).musicResumeAt = QuizManager.now(p.method_5682()) + 40;
        // Only solo hunts follow; a shared hunt relies on the missing-Stalin respawn in
        // tickPunishment.
        if (!GlobalState.shared()) {
            c.followAt = QuizManager.now(p.method_5682()) + PORTAL_FOLLOW_TICKS;
            c.followDim = QuizManager.worldKey(destination);
            // Coordinates are read from the player at the time of this call and used only if the
            // player is in followDim when followAt arrives.
            c.followX = p.method_23317(); c.followY = p.method_23318(); c.followZ = p.method_23321();
        }
    }

    // ------------------------------------------------------------------
    // СТАЛИН И ПЛЕН
    // ------------------------------------------------------------------

    public static StalinEntity spawnStalinNear(UUID owner, class_3222 p) {
        class_3218 w = p.method_51469();
        double ang = RND.nextDouble() * Math.PI * 2;
        // A random angle and a distance of 14 to 20 blocks; findSafeY then searches from the
        // player's block height in that column.
        double dist = 14 + RND.nextDouble() * 6;
        double x = p.method_23317() + Math.cos(ang) * dist;
        double z = p.method_23321() + Math.sin(ang) * dist;
        int y = findSafeY(w, (int) Math.floor(x), (int) Math.floor(z), p.method_24515().method_10264());
        return spawnStalinAt(owner, w, x, y, z);
    }

    public static StalinEntity spawnStalinAt(UUID owner, class_3218 w, double x, double y, double z) {
        StalinEntity st = new StalinEntity(LansaZa.STALIN, w);
        st.method_5808(x, y, z, RND.nextFloat() * 360, 0);
        // The hunted UUID set here is what findStalins filters on and what onStalinKilled reads as
        // the owner.
        st.setHunted(owner);
        w.method_8649(st);
        return st;
    }

    /** Ищет по вертикали (до 16 блоков от точки) два свободных блока над опорой. */
    public static int findSafeY(class_3218 w, int x, int z, int py) {
        // Tries the start height, then +1, -1, +2, -2 up to ±16, taking the first height where
        // that cell and the one above pass method_45474 and the cell below does not; the d == 0
        // break stops the start height being tested twice. If none fits, the start height is
        // returned.
        for (int d = 0; d <= 16; d++) {
            for (int sign : new int[]{1, -1}) {
                int y = py + d * sign;
                class_2338 pos = new class_2338(x, y, z);
                if (w.method_8320(pos).method_45474() && w.method_8320(pos.method_10084()).method_45474()
                        && !w.method_8320(pos.method_10074()).method_45474()) return y;
                if (d == 0) break;
            }
        }
        return py;
    }

    /** Все охотящиеся Сталины этого владельца. */
    public static List<StalinEntity> findStalins(MinecraftServer s, UUID owner) {
        List<StalinEntity> out = new ArrayList<>();
        // Searches every world in s.method_3738() and keeps only entities with isHunter() and a
        // matching hunted UUID, so Stalins of other owners are untouched.
        for (class_3218 w : s.method_3738())
            out.addAll(w.method_18198(LansaZa.STALIN,
                    st -> st.isHunter() && owner.equals(st.getHunted())));
        return out;
    }

    public static void discardStalins(MinecraftServer s, UUID owner) {
        for (StalinEntity st : findStalins(s, owner)) st.method_31472();
    }

    public static boolean tryCapture(class_3222 p, StalinEntity killer) {
        // Capture applies only to solo hunts and only when the killer is hunting this player;
        // otherwise the caller gets false.
        if (GlobalState.shared()) return false; // в общей охоте плена нет
        PlayerQuiz q = QuizManager.get(p);
        if (!q.cyc.hunting() || !p.method_5667().equals(killer.getHunted())) return false;
        AirDefense.markDown(p.method_5667());
        startCapture(p, q);
        return true;
    }

    private static void startCapture(class_3222 p, PlayerQuiz q) {
        MinecraftServer s = p.method_5682();
        long now = QuizManager.now(s);
        // protectedNow marks the capture; pendingNormal is zeroed and clearDelayed called so the
        // capture questions run alone.
        q.capturing = true; q.protectedNow = true; q.captureIndex = 0;
        q.captureMistakes = 0; q.itemsWiped = false; q.hasActive = false; q.pendingNormal = 0;
        QuizManager.clearDelayed(q);
        q.cyc.followAt = -1; // в плену Сталин за порталом не следует
        p.method_6033(p.method_6063());
        p.method_6012(); p.method_5646();
        q.storedItems.clear();
        class_1661 inv = p.method_31548();
        // Each non-empty slot is copied into storedItems and emptied, so during capture the items
        // exist only there, and the save below writes them.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()) { q.storedItems.add(st.method_7972()); inv.method_5447(i, class_1799.field_8037); }
        }
        q.storedXpLevel = p.field_7520; q.storedXpProgress = p.field_7510;
        q.storedXpTotal = p.field_7495;
        p.field_7520 = 0; p.field_7510 = 0; p.field_7495 = 0;
        // заранее выбираем N самых используемых сундуков, которые взорвутся при провале
        q.minedPositions.clear();
        int blastN = GlobalState.blastCount();
        // Mined chests are chosen now: up to blastCount keys by descending use count, skipping
        // keys no longer holding a container, without changing chestUse. Example: blastCount 2
        // with uses {A:9, B:5, C:3} and B gone picks A and C.
        if (blastN > 0) {
            List<Map.Entry<String, Integer>> chests = new ArrayList<>(q.chestUse.entrySet());
            chests.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
            for (Map.Entry<String, Integer> e : chests) {
                if (q.minedPositions.size() >= blastN) break;
                if (stillContainer(s, e.getKey())) q.minedPositions.add(e.getKey());
            }
        }
        // Each Stalin of this player gets method_5977(true) during the capture.
        for (StalinEntity st : findStalins(s, p.method_5667())) st.method_5977(true);
        q.captureEndTick = now + CAPTURE_MUSIC_TICKS;
        QuizStorage.save(s, p.method_5667(), q);
        // Stops the hunt music (1, 0), then starts the capture music (0, 1).
        ServerPlayNetworking.send(p, new Payloads.Music(1, 0));
        ServerPlayNetworking.send(p, new Payloads.Music(0, 1));
        sendCaptureInfo(p, q);
        QuizManager.sendStats(p);
        QuizManager.askCapture(p, q);
    }

    /** Продолжение плена (например, после лабиринта): музыка, вопросы и оставшееся время. */
    public static void resumeCapture(class_3222 p, PlayerQuiz q) {
        long now = QuizManager.now(p.method_5682());
        // A paused remainder (≥ 0) wins over the stored end tick and is consumed by resetting it
        // to -1. Example: a remainder of 1000 gives an end of now + 1000. With nothing left no
        // question is asked, and the next tick detonates since captureEndTick is reached.
        long left = q.capturePausedLeft >= 0 ? q.capturePausedLeft
                : Math.max(0, q.captureEndTick - now);
        q.capturePausedLeft = -1;
        q.captureEndTick = now + left;
        q.protectedNow = true; // still captured
        q.hasActive = false;
        if (left > 0) {
            ServerPlayNetworking.send(p, new Payloads.Music(0, 1));
            sendCaptureInfo(p, q);
            QuizManager.askCapture(p, q);
        }
    }

    /** Координаты заминированных сундуков (и кровати) для экрана плена. */
    public static void sendCaptureInfo(class_3222 p, PlayerQuiz q) {
        List<String> lines = new ArrayList<>();
        // Unparsable keys are skipped and a key equal to bedKey is labelled as the bed; if no line
        // results, a single fallback line is sent instead.
        for (String key : q.minedPositions) {
            QuizManager.Loc l = QuizManager.parseLoc(key);
            if (l == null) continue;
            String what = key.equals(q.bedKey) ? "Кровать" : "Сундук";
            lines.add(what + ": " + l.pos().method_10263() + " " + l.pos().method_10264() + " " + l.pos().method_10260()
                    + " (" + QuizManager.dimName(l.dim()) + ")");
        }
        if (lines.isEmpty()) lines.add("Твои вещи у Сталина.");
        ServerPlayNetworking.send(p, new Payloads.CaptureInfo(lines));
    }

    public static void captureAnswer(class_3222 p, PlayerQuiz q, boolean correct) {
        // The correct index is read before hasActive is cleared, so it can be reported in the
        // Result payload.
        int correctIdx = q.activeCorrect;
        q.hasActive = false;
        if (correct) {
            q.captureIndex++;
            ServerPlayNetworking.send(p, new Payloads.Result(true, QuizManager.shownIdx(correctIdx), 0, q.cyc.points, QuizManager.MODE_CAPTURE_Q));
            // The twentieth correct answer ends the capture; mistakes do not lower captureIndex.
            if (q.captureIndex >= CAPTURE_QUESTIONS) captureSuccess(p, q);
            else QuizManager.askCapture(p, q);
        } else {
            q.captureMistakes++;
            ServerPlayNetworking.send(p, new Payloads.Result(false, QuizManager.shownIdx(correctIdx), 0, q.cyc.points, QuizManager.MODE_CAPTURE_Q));
            // The first mistake wipes the stored copies, which after startCapture are the only
            // copies, and saves at once; a second mistake calls detonate.
            if (q.captureMistakes == 1) { // первая ошибка: инвентарь и опыт потеряны
                q.storedItems.clear(); q.storedXpLevel = 0; q.storedXpProgress = 0;
                q.storedXpTotal = 0; q.itemsWiped = true;
                p.method_7353(class_2561.method_43470("§cОшибка! Инвентарь и опыт потеряны. Ещё одна — и всё взлетит."), false);
                QuizStorage.save(p.method_5682(), p.method_5667(), q);
                QuizManager.askCapture(p, q);
            } else detonate(p, q);
        }
    }

    /** Плен пережит: вещи возвращаются (если не потеряны), Сталин уходит, цикл завершён. */
    private static void captureSuccess(class_3222 p, PlayerQuiz q) {
        // Items and experience come back only if no mistake was made; storedItems is cleared
        // either way.
        if (!q.itemsWiped) {
            for (class_1799 st : q.storedItems) p.method_31548().method_7398(st.method_7972());
            p.field_7520 = q.storedXpLevel; p.field_7510 = q.storedXpProgress;
            p.field_7495 = q.storedXpTotal;
        }
        q.storedItems.clear();
        discardStalins(p.method_5682(), p.method_5667());
        ServerPlayNetworking.send(p, new Payloads.Music(1, 1));
        ServerPlayNetworking.send(p, new Payloads.CloseScreen(1));
        p.method_7353(class_2561.method_43470(q.itemsWiped
                ? "§eТы выжил, но инвентарь потерян. Сталин уходит."
                : "§aТы выжил. Вещи возвращены. Сталин уходит... пока что."), false);
        // Ends the punishment with no message and starts a new cycle.
        finishCapture(p, q);
    }

    /** Провал плена: заминированные сундуки взрываются, вещи пропадают, игрок гибнет. */
    private static void detonate(class_3222 p, PlayerQuiz q) {
        MinecraftServer s = p.method_5682();
        int kind = GlobalState.blastKind();
        Blast blast = new Blast();
        // blastKind 3 skips chests entirely; kind 2 throws their contents out, any other kind
        // clears them.
        if (kind != 3) {
            for (String key : q.minedPositions) {
                QuizManager.Loc l = QuizManager.parseLoc(key);
                if (l == null) continue;
                class_3218 w = s.method_3847(l.dim());
                // Positions whose world is missing or that no longer hold a container are skipped.
                if (w == null || !stillContainer(s, key)) continue;
                blast.add(w, l.pos(), kind == 2); // при виде 2 содержимое выбрасывается наружу
            }
            blast.explode();
        }
        q.storedItems.clear();
        discardStalins(s, p.method_5667());
        ServerPlayNetworking.send(p, new Payloads.Music(1, 1));
        ServerPlayNetworking.send(p, new Payloads.CloseScreen(2));
        q.protectedNow = false; q.hasActive = false;
        // finishCapture clears capturing before the player is hurt, so tick no longer treats the
        // player as captured.
        finishCapture(p, q);
        // взрыв вокруг игрока
        class_3218 pw = p.method_51469();
        QuizManager.dropProtection(p);
        // Power 3 at the player after dropProtection; dropItems runs after both the chest and
        // player explosions.
        pw.method_8437(null, p.method_23317(), p.method_23318(), p.method_23321(), 3, class_1937.class_7867.field_40891);
        blast.dropItems();
        // If the player survives the blast, method_5768 is called with the player's world.
        if (p.method_5805()) p.method_5768(pw); // добиваем, если взрыв не убил
    }

    private static void takeContainer(class_3218 w, class_2338 pos, List<class_1799> out) {
        class_2586 be = w.method_8321(pos);
        // Non-empty stacks are copied into out and then the whole container is cleared; block
        // entities that are not class_1263 are left alone.
        if (be instanceof class_1263 inv) {
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 st = inv.method_5438(i);
                if (!st.method_7960()) out.add(st.method_7972());
            }
            inv.method_5448();
        }
    }

    /** Очищает инвентарь контейнера. */
    private static void clearContainer(class_3218 w, class_2338 pos) {
        class_2586 be = w.method_8321(pos);
        if (be instanceof class_1263 inv) inv.method_5448();
    }

    /**
     * True only when the key parses, its world exists and the block entity there is a class_1263;
     * used to skip chests gone since they were recorded.
     */
    private static boolean stillContainer(MinecraftServer s, String key) {
        QuizManager.Loc l = QuizManager.parseLoc(key);
        if (l == null) return false;
        class_3218 w = s.method_3847(l.dim());
        return w != null && w.method_8321(l.pos()) instanceof class_1263;
    }

    /** Плен завершён (успехом или взрывом) — карательный день заканчивается. */
    public static void finishCapture(class_3222 p, PlayerQuiz q) {
        // Clears the capture state and mined list, then ends the punishment of this player's own
        // cycle.
        q.capturing = false; q.protectedNow = false; q.hasActive = false;
        q.minedPositions.clear();
        endPunishment(p.method_5682(), p.method_5667(), q.cyc, QuizManager.day(p.method_5682()), null);
    }

    // ------------------------------------------------------------------
    // ОБЩАЯ ОХОТА: СМЕРТЬ
    // ------------------------------------------------------------------

    /** Смерть в общей охоте: вещи забираются до раунда вопросов после респауна. */
    public static void onSharedHuntDeath(class_3222 p, class_1282 source) {
        // Shared hunts only; a player already out keeps their inventory on a second death because
        // of the checks below.
        if (!GlobalState.shared()) return;
        CycleState c = GlobalState.shared;
        if (!c.hunting() || Labyrinth.inSession(p) || p.method_51469().method_27983() == Labyrinth.LAB) return;
        if (c.deadDuringHunt.contains(p.method_5667().toString())) return; // уже выбыл
        // тотем в руке спасёт, если урон не пробивает неуязвимость
        if (!source.method_48789(class_8103.field_42242)
                && (p.method_6047().method_57826(class_9334.field_54274)
                || p.method_6079().method_57826(class_9334.field_54274))) return;
        PlayerQuiz q = QuizManager.get(p);
        // A running or pending round, or items already held, blocks a second take, so stored items
        // are not overwritten.
        if (q.capturing || q.deathQuiz || q.deathQuizPending || q.deathItemsPending) return;
        q.storedItems.clear();
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()) { q.storedItems.add(st.method_7972()); inv.method_5447(i, class_1799.field_8037); }
        }
        // Both flags are saved; onRespawn sees deathQuizPending and starts the round.
        q.deathItemsPending = true; q.deathQuizPending = true;
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
        // раунд начинается в onRespawn
    }

    private static void startDeathQuiz(class_3222 p, PlayerQuiz q) {
        long now = QuizManager.now(p.method_5682());
        q.deathQuizPending = false; q.deathQuiz = true; q.deathIndex = 0;
        // The round has ANTHEM_TICKS; deathPausedLeft -1 means no paused time.
        q.deathMistakes = 0; q.deathEndTick = now + ANTHEM_TICKS; q.deathPausedLeft = -1;
        q.hasActive = false;
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
        QuizManager.askDeath(p, q);
    }

    public static void resumeDeathQuiz(class_3222 p, PlayerQuiz q) {
        long now = QuizManager.now(p.method_5682());
        // Same pause rule as resumeCapture: a remainder ≥ 0 wins, and with nothing left the round
        // is not re-asked and the next tick ends it as lost.
        long left = q.deathPausedLeft >= 0 ? q.deathPausedLeft : Math.max(0, q.deathEndTick - now);
        q.deathPausedLeft = -1; q.deathEndTick = now + left; q.hasActive = false;
        if (left > 0) QuizManager.askDeath(p, q); // время вышло — раунд завершит tick
    }

    public static void deathAnswer(class_3222 p, PlayerQuiz q, boolean correct) {
        int correctIdx = q.activeCorrect;
        q.hasActive = false;
        ServerPlayNetworking.send(p, new Payloads.Result(correct, QuizManager.shownIdx(correctIdx), 0,
                cycle(p).points, QuizManager.MODE_DEATH_Q));
        if (correct) {
            q.deathIndex++;
            // Ten correct answers keep the items even after one mistake; a second mistake at any
            // point loses them.
            if (q.deathIndex >= DEATH_QUESTIONS) { deathFinish(p, q, true); return; }
        } else {
            q.deathMistakes++;
            if (q.deathMistakes >= 2) { deathFinish(p, q, false); return; } // вторая ошибка — вещи потеряны
        }
        QuizManager.askDeath(p, q);
    }

    /**
     * Конец раунда после смерти: при {@code keep} вещи возвращаются (наблюдателю — позже, при восстановлении),
     * иначе пропадают.
     */
    static void deathFinish(class_3222 p, PlayerQuiz q, boolean keep) {
        // With keep, a player in the method_7325 state keeps deathItemsPending and the items wait
        // for restorePlayer; without keep the items and the pending flag are dropped.
        q.deathQuiz = false; q.hasActive = false; q.protectedNow = false;
        q.pendingNormal = 0;
        if (keep) {
            if (!p.method_7325()) giveStored(p, q);
            ServerPlayNetworking.send(p, new Payloads.CloseScreen(3));
        } else {
            q.storedItems.clear(); q.deathItemsPending = false;
            ServerPlayNetworking.send(p, new Payloads.CloseScreen(4));
        }
        QuizStorage.save(p.method_5682(), p.method_5667(), q);
    }

    private static void giveStored(class_3222 p, PlayerQuiz q) {
        // Copies are added and storedItems cleared, so the same items cannot be given twice.
        for (class_1799 st : q.storedItems) p.method_31548().method_7398(st.method_7972());
        q.storedItems.clear(); q.deathItemsPending = false;
    }

    // ------------------------------------------------------------------
    // ВЗРЫВ СУНДУКОВ
    // ------------------------------------------------------------------

    /**
     * Общая охота провалена: у участников сундуки взрываются вместе с содержимым,
     * у вышедших за день (и при виде 2 у всех) вещи выбрасываются наружу.
     */
    private static void blowChests(MinecraftServer s, CycleState c) {
        // Participants first, then those who left during the day; LinkedHashSet drops duplicates
        // and keeps that order.
        Set<String> ids = new LinkedHashSet<>(c.huntParticipants);
        ids.addAll(c.leftPunishDay);
        Blast blast = new Blast();
        for (String id : ids) {
            UUID u;
            try { u = UUID.fromString(id); } catch (IllegalArgumentException e) { continue; }
            class_3222 online = s.method_3760().method_14602(u);
            // Offline players are loaded from storage so their chests are handled too; a player
            // with no stored data is skipped.
            PlayerQuiz q = online != null ? QuizManager.get(online) : QuizStorage.load(s, u);
            if (q == null) continue;
            // Participants lose chest contents unless blastKind is 2; non-participants, who left,
            // always have them thrown out.
            boolean keep = !c.huntParticipants.contains(id) || GlobalState.blastKind() == 2;
            int n = GlobalState.blastCount();
            if (n > 0) addTopChests(s, q, n, keep, blast);
            // Saved for every handled player because addTopChests removes the visited entries from
            // chestUse.
            QuizStorage.save(s, u, q); // офлайн-игроков тоже сохраняем
        }
        // сначала все взрывы, потом выброс вещей — чтобы взрывы их не уничтожили
        blast.explode();
        blast.dropItems();
    }

    /** Взрывает до {@code n} самых используемых сундуков, содержимое уничтожается. */
    private static int blowTopChests(MinecraftServer s, PlayerQuiz q, int n) { return blowTopChests(s, q, n, false); }

    /** Набор взрывов сундуков; {@code keep} — вещи выбрасываются, а не уничтожаются. */
    private static final class Blast {
        /**
         * Boom is one explosion per chest; Drop is one stack to throw out at a position.
         */
        private record Boom(class_3218 w, class_2338 pos) {}
        private record Drop(class_3218 w, class_2338 pos, class_1799 st) {}
        private final List<Boom> booms = new ArrayList<>();
        private final List<Drop> drops = new ArrayList<>();
        /**
         * Keys of dimension id plus packed position, shared by every add of one Blast, so a chest
         * listed by two players is emptied and blown once.
         */
        private final Set<String> done = new HashSet<>();

        /** Records the explosion for the chest; false if the cell has already been processed (double-chest partner). */
        boolean add(class_3218 w, class_2338 pos, boolean keep) {
            List<class_2338> parts = new ArrayList<>();
            parts.add(pos);
            // двойной сундук: вторая половина обрабатывается вместе с первой
            class_2680 bs = w.method_8320(pos);
            // When the block is a class_2281 whose field_10770 value is not field_12569, the
            // neighbour from class_2281.method_9758 is handled too.
            if (bs.method_26204() instanceof class_2281
                    && bs.method_11654(class_2281.field_10770) != class_2745.field_12569)
                parts.add(pos.method_10093(class_2281.method_9758(bs)));
            String dim = w.method_27983().method_29177().toString();
            // Returns false when this cell was already handled, for example as the partner of a
            // chest added earlier; callers do not count it.
            if (done.contains(dim + pos.method_10063())) return false;
            for (class_2338 part : parts) {
                // Each half is emptied at most once; with keep, stacks are copied into drops
                // before the container is cleared.
                if (!done.add(dim + part.method_10063())) continue;
                if (keep) {
                    List<class_1799> saved = new ArrayList<>();
                    takeContainer(w, part, saved);
                    for (class_1799 st : saved) drops.add(new Drop(w, part, st));
                } else clearContainer(w, part);
            }
            // Only the given position explodes, even when two halves were emptied.
            booms.add(new Boom(w, pos)); // один взрыв на сундук
            return true;
        }

        void explode() {
            // Power 4 at each block centre; the list is then cleared, so a second call does
            // nothing.
            for (Boom b : booms) b.w().method_8437(null, b.pos().method_10263() + 0.5, b.pos().method_10264() + 0.5,
                    b.pos().method_10260() + 0.5, 4f, class_1937.class_7867.field_40891);
            booms.clear();
        }

        void dropItems() {
            for (Drop d : drops) {
                // Each stack spawns at the block centre, 0.6 above its base, with a random
                // sideways push of up to ±0.2 and an upward 0.25–0.45, and method_6982(20) is
                // applied before it is added to the world.
                class_1542 ie = new class_1542(d.w(), d.pos().method_10263() + 0.5, d.pos().method_10264() + 0.6,
                        d.pos().method_10260() + 0.5, d.st());
                ie.method_18800((RND.nextDouble() - 0.5) * 0.4, 0.25 + RND.nextDouble() * 0.2,
                        (RND.nextDouble() - 0.5) * 0.4);
                ie.method_6982(20);
                d.w().method_8649(ie);
            }
            drops.clear();
        }
    }

    private static int addTopChests(MinecraftServer s, PlayerQuiz q, int n, boolean keepItems, Blast blast) {
        List<Map.Entry<String, Integer>> chests = new ArrayList<>(q.chestUse.entrySet());
        // Walks chestUse by descending use and removes every visited key, even failed ones, so no
        // chest is picked twice for the same player; stops after n accepted. Example: n 2 with
        // {A:9, B:5, C:3}, where A and B are halves of one chest, adds A, rejects B without
        // counting it, and adds C.
        chests.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        int added = 0;
        for (Map.Entry<String, Integer> e : chests) {
            if (added >= n) break;
            q.chestUse.remove(e.getKey());
            if (!stillContainer(s, e.getKey())) continue;
            QuizManager.Loc l = QuizManager.parseLoc(e.getKey());
            class_3218 w = s.method_3847(l.dim());
            if (w == null || !blast.add(w, l.pos(), keepItems)) continue;
            added++;
        }
        return added;
    }

    /**
     * Runs its own Blast at once, all explosions and then drops, and returns the number of chests
     * accepted.
     */
    private static int blowTopChests(MinecraftServer s, PlayerQuiz q, int n, boolean keepItems) {
        Blast blast = new Blast();
        int added = addTopChests(s, q, n, keepItems, blast);
        blast.explode();
        blast.dropItems();
        return added;
    }

    /** Соло: смерть на охоте взрывает сундуки. Срабатывает один раз за охоту (chestsBlown). */
    public static int blowSolo(MinecraftServer s, PlayerQuiz q) {
        if (GlobalState.shared()) return 0;
        // Solo only, during a hunt, not during capture (which has its own mined chests), and once
        // per hunt; chestsBlown is set before blastCount is checked, so with a count of 0 later
        // deaths in that hunt also do nothing.
        if (!q.cyc.hunting() || q.capturing || q.cyc.chestsBlown) return 0;
        q.cyc.chestsBlown = true;
        int n = GlobalState.blastCount();
        if (n <= 0) return 0;
        return blowTopChests(s, q, n, GlobalState.blastKind() == 2);
    }

    // ------------------------------------------------------------------
    // ОТЛАДКА
    // ------------------------------------------------------------------

    /** Отладка: карательный день с охотой через 40–120 секунд. */
    public static void debugStalin(class_3222 p) {
        CycleState c = cycle(p);
        // Ignored while captured or while a hunt is already running.
        if (QuizManager.get(p).capturing || c.hunting()) return;
        MinecraftServer s = p.method_5682();
        long now = QuizManager.now(s);
        c.phase = CycleState.PHASE_PUNISH;
        // punishDay is tomorrow so the quiet-day end in tickPunishment cannot fire first; the hunt
        // comes in 800–2400 ticks and the warning after 20.
        c.punishDay = QuizManager.day(s) + 1; c.screamerDone = false; c.stalinSpawned = false;
        c.stalinSpawnAtTick = -1; c.deadDuringHunt.clear();
        c.nextApparitionRoll = now + 400;
        c.huntAtTick = now + (40 + RND.nextInt(81)) * 20L;
        c.warnAtTick = now + 20; c.warned = false;
        // Open questions are closed for everyone on the server.
        QuizManager.closeAllQuestions(s);
    }

    /** Отладка: охота начинается сразу. */
    public static void debugHunt(class_3222 p) {
        CycleState c = cycle(p);
        if (QuizManager.get(p).capturing || c.hunting()) return;
        MinecraftServer s = p.method_5682();
        // Skips the check and waiting stages; punishDay is today, and the hunt ends as usual
        // through endHunt.
        c.punishDay = QuizManager.day(s); c.deadDuringHunt.clear();
        QuizManager.closeAllQuestions(s);
        startHunt(s, owner(p), c, QuizManager.now(s));
    }

    /** Отладка: полный сброс охоты, плена, раунда после смерти и теста коридора для игрока. */
    public static void debugReset(class_3222 p) {
        PlayerQuiz q = QuizManager.get(p);
        MinecraftServer s = p.method_5682();
        // Uses the player's current cycle, so in shared mode this resets the team cycle for
        // everyone.
        UUID owner = owner(p); CycleState c = cycle(p);
        discardStalins(s, owner);
        send(audience(s, owner), new Payloads.Music(1, 0));
        ServerPlayNetworking.send(p, new Payloads.CloseScreen(0));
        // возвращаем вещи из плена, незавершённого раунда после смерти или теста коридора
        if (q.capturing && !q.itemsWiped) {
            for (class_1799 st : q.storedItems) p.method_31548().method_7398(st.method_7972());
            p.field_7520 = q.storedXpLevel; p.field_7510 = q.storedXpProgress;
            p.field_7495 = q.storedXpTotal;
        }
        if (q.deathItemsPending) for (class_1799 st : q.storedItems) p.method_31548().method_7398(st.method_7972());
        for (class_1799 st : q.rqItems) p.method_31548().method_7398(st.method_7972());
        q.rqPending = false; q.rqActive = false; q.rqItems.clear(); q.rqNextAt = -1;
        q.deathQuiz = false; q.deathQuizPending = false; q.deathItemsPending = false;
        q.storedItems.clear();
        q.capturing = false; q.protectedNow = false; q.hasActive = false; q.pendingNormal = 0;
        QuizManager.clearDelayed(q);
        q.minedPositions.clear();
        // выводим из лабиринта и забега, из лабиринта — на точку спавна верхнего мира
        q.labyrinthPending = false;
        Labyrinth.end(p, false);
        Runner.end(p, false);
        q.runnerPending = false;
        Apparitions.remove(p);
        // After the sessions end, a player still in Labyrinth.LAB is moved to the spawn point from
        // s.method_30002().method_43126(), centred on the block.
        if (p.method_51469().method_27983() == Labyrinth.LAB) {
            class_3218 ow = s.method_30002();
            class_2338 sp = ow.method_43126();
            p.method_48105(ow, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, Set.of(), 0f, 0f, true);
        }
        // Dead players are restored before endPunishment resets the cycle, and this player's data
        // is saved last.
        restoreDead(s, c);
        endPunishment(s, owner, c, QuizManager.day(s), null);
        QuizStorage.save(s, p.method_5667(), q);
    }
}
