/*
 * Runs a boss mob that hunts one player, or the nearest player for a team hunt, and fights with
 * arrows, melee, thrown potions and several AirDefense beam and shot modes. Each server tick picks
 * a target and then goes through fixed stages in order: a charged shot in progress, starting a new
 * shot, beam events, weapon and potion handling, melee, water, boat and climbing movement, stuck
 * detection, and keeping chunks loaded. Each stage that fires returns early and skips the later
 * ones. Two inner goals share the mob's fields: SniperGoal shoots from range and can arm the armor
 * laser, and PursueGoal breaks and places blocks when pathing fails. Only hunters run this logic;
 * other kinds take no damage from most sources.
 */
package com.lansaza.stalin;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.quiz.AirDefense;
import com.lansaza.quiz.GlobalState;
import com.lansaza.quiz.HuntManager;
import com.lansaza.quiz.QuizManager;
import com.lansaza.quiz.Runner;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.EnumSet;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10255;
import net.minecraft.class_11;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8111;

/** Sniper and hunter mob. Takes no fall damage. */
public class StalinEntity extends class_1588 {

    /**
     * Used only as the base value of an attribute in createStalinAttributes.
     */
    public static final double MOVE_SPEED = 0.33;
    public static final double CHASE_MULT = 1.2;     // chase a little faster than walking
    /**
     * Compared as a squared distance (144). Beyond it SniperGoal may run and the tick puts a bow
     * in the main hand; inside it the hand is emptied for melee.
     */
    public static final double SNIPER_RANGE = 12.0;
    /**
     * Ticks between arrows. SniperGoal starts at two thirds of this value (20), so the first arrow
     * comes sooner.
     */
    public static final int SHOT_COOLDOWN = 30;
    /**
     * Also used to estimate flight time in ticks (distance / 3) for aim lead and drop
     * compensation.
     */
    public static final float ARROW_SPEED = 3.0F;
    public static final float ARROW_SPREAD = 0.5F;
    public static final double ARROW_BASE_DAMAGE = 2.0;
    /**
     * Magnitude of the swim velocity vector, before it is blended with the current velocity.
     */
    public static final double SWIM_SPEED = 0.32;
    /**
     * Cap on boat speed. rideBoat uses min(0.46, d * 0.4), so the boat slows down once it is
     * within about 1.15 blocks.
     */
    public static final double BOAT_SPEED = 0.46;
    /**
     * Horizontal distance beyond which the mob spawns a boat in deep water, even when the target
     * is not in one.
     */
    public static final double BOAT_MIN_DIST = 12.0;
    public static final float MOB_HIT_DAMAGE = 34.0F; // damage dealt to non-player mobs
    public static final double SHOUT_CHANCE = 0.008; // per second while chasing a player
    /**
     * Roll SniperGoal makes, in place of an arrow, against an armored player that canTankRed
     * accepts.
     */
    public static final float TANK_LASER_CHANCE = 0.35F;
    /**
     * Only KIND_HUNTER runs the mob-tick AI and takes ordinary damage; other kinds return early.
     */
    public static final int KIND_HUNTER = 0;
    public static final int KIND_APPARITION = 1;
    public static final int KIND_RUSHER = 2;

    /**
     * Hunter by default, so an entity given only setHunted behaves as a hunter.
     */
    private int kind = KIND_HUNTER;
    /**
     * Stays false until setHunted or setKind is called; method_5773 discards any server-side
     * entity still unmanaged.
     */
    private boolean managed = false;
    /**
     * A null value makes a hunter discard itself in the mob tick. HuntManager.TEAM_UUID switches
     * pickTarget to the nearest valid player.
     */
    private UUID huntedUuid;
    private boolean greetOnSight = false;

    /**
     * Recent attacker; while aggressorValid holds, pickTarget returns it ahead of the hunted
     * player.
     */
    private class_1309 aggressor = null;

    /**
     * World time (ticks) at which the aggressor expires. A player who hits at time 1000 stays the
     * target until 1600; a mob only until 1300.
     */
    private long aggressorUntil = 0;

    public static final int REVENGE_TICKS = 600;

    public static final int MOB_REVENGE_TICKS = 300;

    /**
     * Shown only to hunters' tracking players, with progress set to health / max health each mob
     * tick.
     */
    private final class_3213 bossBar = new class_3213(
        class_2561.method_43470("Сталин"), class_1259.class_1260.field_5784, class_1259.class_1261.field_5791);

    /**
     * Packed chunk keys this entity forced and must release; it can also take keys handed over by
     * another entity in releaseChunk.
     */
    private final LongOpenHashSet forcedChunks = new LongOpenHashSet();
    /**
     * Sentinel that never matches a real chunk key, so the next updateChunkLoading recomputes the
     * 3x3 area.
     */
    private long lastCenterChunk = Long.MIN_VALUE;

    /**
     * Package-private because PursueGoal reads it: over 30 starts that goal, over 20 triggers
     * building, over 10 keeps it running.
     */
    int stuckTicks = 0;

    /**
     * Position where the mob was last seen to move more than one block. Stuck detection measures
     * from here.
     */
    private double anchorX, anchorY, anchorZ;
    /**
     * Shared cooldown for closeDig, unstick and waterPillar, so at most one of them edits blocks
     * per window.
     */
    private int unstuckCd = 0;
    /**
     * Boat this entity spawned. It is discarded whenever the mob leaves it or is removed.
     */
    private class_1690 myBoat = null;
    private int boatCd = 0;
    private int boatTicks = 0;
    /**
     * Counts boat collision ticks up by one and down by one otherwise; more than 8 forces the mob
     * out of the boat.
     */
    private int boatBump = 0;
    /**
     * Consecutive ticks of horizontal collision while swimming. At 10 it allows a water pillar
     * even when the target is far.
     */
    private int waterBump = 0;
    private int nextShout = 0;
    /**
     * Starts far in the past so the first swing and close-range checks pass at once.
     */
    private int lastHitAge = -1000;
    private int lastSwingAge = -1000;
    /**
     * Ticks spent within 4.5 blocks without landing a hit for 40 ticks. Above 30, closeDig runs.
     */
    private int closeNoHit = 0;
    /**
     * True while a beam is active; busyLaser reads it to suspend both goals and the melee goal.
     */
    boolean lasering = false;
    private int laserTicks = 0;
    private int laserShots = 0;
    /**
     * Set to 60–100 ticks by SniperGoal. While above zero, the tick may run a tank beam.
     */
    int armorLaserTicks = 0;
    private class_3222 eventTarget = null;
    private int eventTicks = 0;
    /**
     * Motion 2 is a push event, started by accumulated damage and gated by GlobalState.laserRed.
     * Motion 3 is a pull event, started by canGroundPull and gated by laserPurple.
     */
    private int eventMotion = 0;
    private int eventCd = 0;
    /**
     * Damage window for one armored attacker. It restarts when a different player hits or 100
     * ticks have passed since it opened.
     */
    private UUID dmgFrom = null;
    private float dmgSum = 0;
    private int dmgSince = 0;
    /**
     * Zero means no charged shot. Any other value is the AirDefense shot kind being charged
     * against shotTarget.
     */
    private int shotKind = 0;
    private int shotTick = 0;
    private int shotCd = 0;
    private class_3222 shotTarget = null;
    /**
     * Aim point captured once, at the shot's aim tick. Firing is skipped if it is still null.
     */
    private class_243 shotAim = null;
    public static final float TANK_PUSH_DAMAGE = 30.0F;
    public static final int TANK_EVENT_CD = 400;
    /**
     * -1 means no potion is scheduled yet; the first sighting of a player schedules one 600–1200
     * ticks ahead.
     */
    private int nextPotionAge = -1;

    public StalinEntity(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 0;
        this.method_5971();
        this.method_5942().method_6354(true);
    }

    /**
     * Builds on the hostile-mob base set from class_1588 and fixes six attribute values; nothing
     * in this class changes them later.
     */
    public static class_5132.class_5133 createStalinAttributes() {
        return class_1588.method_26918()
            .method_26868(class_5134.field_23716, 1024.0)
            .method_26868(class_5134.field_23719, MOVE_SPEED)
            .method_26868(class_5134.field_23721, 10.0)
            .method_26868(class_5134.field_23717, 64.0)
            .method_26868(class_5134.field_23718, 1.0)
            .method_26868(class_5134.field_47761, 1.0);
    }

    /**
     * Also marks the entity managed, so it survives the unmanaged check in method_5773.
     */
    public void setHunted(UUID uuid) {
        this.huntedUuid = uuid;
        this.managed = true;
    }

    /**
     * Marks the entity managed. Non-hunter kinds get two flags set on themselves, and rushers get
     * two more.
     */
    public void setKind(int k) {
        this.kind = k;
        this.managed = true;
        if (k != KIND_HUNTER) { this.method_5977(true); this.method_5684(true); }
        if (k == KIND_RUSHER) { this.field_5960 = true; this.method_5875(true); }
    }

    public int getKind() { return this.kind; }

    public UUID getHunted() { return this.huntedUuid; }

    public void setGreetOnSight(boolean b) { this.greetOnSight = b; }

    /**
     * Lower numbers have priority: sniping (1) comes before pursuit (2), then the wrapped melee
     * goal (3) and looking at players (8). The melee goal refuses to start or continue while a
     * beam or shot is busy.
     */
    protected void method_5959() {
        this.field_6201.method_6277(1, new SniperGoal(this));
        this.field_6201.method_6277(2, new PursueGoal(this));
        this.field_6201.method_6277(3, new class_1366(this, CHASE_MULT, true) {
            @Override public boolean method_6264() { return !busyLaser() && super.method_6264(); }
            @Override public boolean method_6266() { return !busyLaser() && super.method_6266(); }
        });
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 64.0F));
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // These two damage types always go through to super, even for non-hunters. Every other
        // source is refused for non-hunters.
        if (source.method_49708(class_8111.field_44869) || source.method_49708(class_8111.field_42347)) return super.method_64397(world, source, amount);
        if (this.kind != KIND_HUNTER) return false;
        if (source.method_5529() instanceof class_1309 attacker && attacker != this && !(attacker instanceof StalinEntity)) {
            // Attackers that are players are ignored for revenge and for the damage sum when
            // either of the two player checks is true.
            boolean ok = !(attacker instanceof class_1657 a) || (!a.method_68878() && !a.method_7325());
            if (attacker instanceof class_3222 sp && ok && AirDefense.armored(sp)) {
                // Restarts the sum for a new player or after 100 ticks. Hits of 12, 12 and 8 from
                // the same armored player within 100 ticks reach 32, which is at least 30, so a
                // push event starts if both cooldowns are clear and laserRed is on.
                if (!sp.method_5667().equals(this.dmgFrom) || this.field_6012 - this.dmgSince > 100) { this.dmgFrom = sp.method_5667(); this.dmgSum = 0; this.dmgSince = this.field_6012; }
                this.dmgSum += amount;
                if (this.dmgSum >= TANK_PUSH_DAMAGE && this.eventCd <= 0 && this.eventTicks <= 0 && GlobalState.laserRed) { this.startEvent(sp, 2); this.dmgSum = 0; }
            }
            // A new attacker replaces the aggressor only once the current one is no longer valid,
            // so the first attacker keeps priority until it expires.
            if (ok && !aggressorValid(world)) {
                this.aggressor = attacker;
                this.aggressorUntil = world.method_8510() + (attacker instanceof class_1657 ? REVENGE_TICKS : MOB_REVENGE_TICKS);
            }
        }
        return super.method_64397(world, source, amount);
    }

    /**
     * Cancels navigation, sets the move target to the mob's own position with speed 0 and zeroes
     * horizontal velocity while keeping vertical velocity, so the mob stands and faces t while
     * charging or beaming.
     */
    private void holdStill(class_3222 t) {
        this.method_5942().method_6340();
        this.method_5962().method_6239(this.method_23317(), this.method_23318(), this.method_23321(), 0);
        class_243 v = this.method_18798();
        this.method_18800(0, v.field_1351, 0);
        this.faceToward(t.method_23317() - this.method_23317(), t.method_23321() - this.method_23321());
        this.method_5988().method_6226(t, 90, 90);
    }

    /**
     * Ticks that return early still reset stuck tracking and update chunk loading. Otherwise
     * standing still while firing would build up stuckTicks and trigger unstick.
     */
    private void endLaserTick(class_3218 world) {
        this.stuckTicks = 0;
        this.setAnchor();
        this.updateChunkLoading(world);
    }

    /**
     * laserShots only ever increases here, so laserFirstPct applies to this entity's first beam or
     * shot only, and later ones roll laserPhrasePct.
     */
    private void phrase(class_3218 world) {
        this.laserShots++;
        int pct = this.laserShots == 1 ? GlobalState.laserFirstPct : GlobalState.laserPhrasePct;
        if (ThreadLocalRandom.current().nextInt(100) < pct) this.voice(world, Payloads.Voice.LASER, 64);
    }

    boolean busyLaser() { return this.lasering || this.shotKind != 0; }

    /**
     * Event lasts 60 + nextInt(41), that is 60–100 ticks, and blocks new events for TANK_EVENT_CD
     * ticks.
     */
    private void startEvent(class_3222 target, int motion) {
        this.eventTarget = target; this.eventMotion = motion;
        this.eventTicks = 60 + this.method_59922().method_43048(41); this.eventCd = TANK_EVENT_CD;
    }

    /**
     * Invalid once the aggressor is null, removed, dead, in another world, past its expiry time or
     * more than 48 blocks away (2304 squared). Players also fail the same two checks used in
     * valid().
     */
    private boolean aggressorValid(class_3218 world) {
        class_1309 a = this.aggressor;
        if (a == null || a.method_31481() || !a.method_5805() || a.method_37908() != world || world.method_8510() > this.aggressorUntil || this.method_5858(a) > 48.0 * 48.0) return false;
        if (a instanceof class_3222 p && (p.method_7325() || p.method_68878())) return false;
        return true;
    }

    /**
     * Hunters hit non-player living targets for a fixed 34 damage through their own source and
     * skip super. Player hits go through super and record lastHitAge, which gates the manual swing
     * and closeNoHit.
     */
    @Override
    public boolean method_6121(class_3218 world, class_1297 target) {
        if (this.kind == KIND_HUNTER && target instanceof class_1309 l && !(target instanceof class_1657)) {
            return l.method_64397(world, this.method_48923().method_48812(this), MOB_HIT_DAMAGE);
        }
        boolean hit = super.method_6121(world, target);
        if (hit) this.lastHitAge = this.field_6012;
        return hit;
    }

    private void voice(class_3218 world, int kind, double range) { voiceAt(world, this, kind, range); }

    /**
     * Sends the voice payload to each player in the world within range, comparing squared
     * distances, with the speaker's entity id.
     */
    public static void voiceAt(class_3218 world, class_1297 who, int kind, double range) {
        for (class_3222 p : world.method_18766(p -> p.method_5858(who) <= range * range)) {
            ServerPlayNetworking.send(p, new Payloads.Voice(who.method_5628(), kind));
        }
    }

    /**
     * Empties the main-hand slot before running super.
     */
    @Override
    public void method_6078(class_1282 source) {
        this.method_5673(class_1304.field_6173, class_1799.field_8037);
        super.method_6078(source);
        // Deaths by the damage type that also bypasses the non-hunter check skip the rewards and
        // the discard.
        if (this.kind == KIND_HUNTER && !source.method_49708(class_8111.field_42347) && this.method_37908() instanceof class_3218 sw) {
            HuntManager.onStalinKilled(sw.method_8503(), this);
            if (GlobalState.hintsEnabled) {
                int pct = HuntManager.lastPctFor(sw.method_8503(), this.huntedUuid);
                var rnd = ThreadLocalRandom.current();
                // With hints on, above 70 percent one to three hint items drop; otherwise one or
                // two.
                int n = pct > 70 ? 1 + rnd.nextInt(3) : 1 + rnd.nextInt(2);
                this.method_5775(sw, new class_1799(LansaZa.HINT, n));
            }
            for (var pp : sw.method_18766(p -> p.method_5858(this) <= 250.0 * 250.0)) {
                ServerPlayNetworking.send(pp, new Payloads.FullscreenImage(1, 1000));
            }
            // Discarded right after the death handling instead of going through the normal death
            // sequence.
            this.method_31472();
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Entities never given setHunted or setKind are discarded on their first server tick.
        if (!this.method_37908().method_8608() && !this.managed) this.method_31472();
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        // Only hunters show the bar, but every stop-tracking call removes the player from it.
        if (this.kind == KIND_HUNTER) this.bossBar.method_14088(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        this.bossBar.method_14089(player);
    }

    public boolean method_5753() { return true; }
    public boolean method_6049(class_1293 effect) { return false; }
    public boolean method_6086() { return false; }
    public boolean method_5675() { return false; }
    public boolean method_6094() { return true; }
    public boolean method_5747(double fallDistance, float damageMultiplier, class_1282 damageSource) { return false; }
    public boolean method_23734() { return false; }
    public boolean method_17326() { return true; }

    /**
     * A player is valid when set, in this world, alive, and neither of the two player checks is
     * true.
     */
    private static boolean valid(class_3222 p, class_3218 world) {
        return p != null && p.method_51469() == world && p.method_5805() && !p.method_7325() && !p.method_68878();
    }

    /**
     * Priority: a valid aggressor, then the nearest valid player for team hunts by squared
     * distance, then the hunted player found by UUID. That last lookup checks world, life and only
     * one of the two player flags.
     */
    private class_1309 pickTarget(class_3218 world) {
        if (aggressorValid(world)) return aggressor;
        aggressor = null;
        var server = world.method_8503();
        var pm = server.method_3760();
        if (HuntManager.TEAM_UUID.equals(huntedUuid)) {
            class_3222 best = null;
            double bd = Double.MAX_VALUE;
            for (class_3222 p : world.method_18766(p -> valid(p, world))) {
                double d = this.method_5858(p);
                if (d < bd) { bd = d; best = p; }
            }
            return best;
        }
        class_3222 p = pm.method_14602(huntedUuid);
        return (p != null && p.method_51469() == world && p.method_5805() && !p.method_7325()) ? p : null;
    }

    /**
     * Requires both being in water and a water fluid height above 0.5, so shallow water does not
     * trigger swimming or boats.
     */
    public boolean inDeepWater() {
        return this.method_5799() && this.method_5861(class_3486.field_15517) > 0.5;
    }

    @Override
    protected void method_5958(class_3218 world) {
        super.method_5958(world);

        if (this.kind != KIND_HUNTER) return;
        // A hunter without a hunted UUID has nothing to chase and removes itself.
        if (this.huntedUuid == null) {
            this.method_31472();
            return;
        }
        // Clamped at 0 so negative health never gives a negative bar.
        this.bossBar.method_5408(Math.max(0, this.method_6032() / this.method_6063()));

        class_1309 target = pickTarget(world);
        if (target == null) {
            if (this.method_5968() != null) this.method_5980(null);
        } else {
            if (this.method_5968() != target) this.method_5980(target);
            // The greeting plays once, at the first line of sight to a player, and pushes the next
            // shout 160 ticks later.
            if (this.greetOnSight && target instanceof class_1657 && this.method_6057(target)) {
                this.greetOnSight = false;
                this.voice(world, Payloads.Voice.GREET, 64);
                this.nextShout = this.field_6012 + 160;
            } else if (!this.greetOnSight && target instanceof class_1657 && this.field_6012 >= this.nextShout && this.field_6012 % 20 == 0
                    && ThreadLocalRandom.current().nextDouble() < SHOUT_CHANCE && this.method_5858(target) < 40.0 * 40.0 && this.method_6057(target)) {
                // Shouts are rolled once each 20 ticks, need sight within 40 blocks, and are
                // spaced at least 60 ticks apart.
                this.nextShout = this.field_6012 + 60;
                this.voice(world, Payloads.Voice.SHOUT, 48);
            }
        }
        // Cooldowns tick down here only, so they stall while the mob tick returns early for
        // non-hunters.
        if (this.boatCd > 0) this.boatCd--;
        if (this.unstuckCd > 0) this.unstuckCd--;
        if (this.armorLaserTicks > 0) this.armorLaserTicks--;
        if (this.eventCd > 0) this.eventCd--;
        if (this.shotCd > 0) this.shotCd--;
        // While a shot is charging, the mob stands still. If the target dies, leaves or is a
        // spectator, the shot is dropped without firing.
        if (this.shotKind != 0) {
            class_3222 st = this.shotTarget;
            if (st == null || !st.method_5805() || st.method_7325() || st.method_51469() != world) { this.shotKind = 0; }
            else {
                this.shotTick++;
                this.holdStill(st);
                AirDefense.chargeTick(this, world, st, this.shotKind, this.shotTick);
                int aim = AirDefense.aimAt(this.shotKind), ch = AirDefense.charge(this.shotKind);
                // If aimAt gave 20 and charge gave 40, the aim is predicted 20 ticks ahead at tick
                // 20 and fired at tick 40, so the lead matches the remaining charge time.
                if (this.shotTick == aim) this.shotAim = AirDefense.predictAim(st, ch - aim);
                AirDefense.noteVelocity(st);
                if (this.shotTick >= ch) {
                    if (this.shotAim != null) AirDefense.fire(this, world, st, this.shotKind, this.shotAim);
                    this.shotCd = AirDefense.cooldown(this.shotKind, ThreadLocalRandom.current());
                    this.shotKind = 0;
                }
                // Returning here skips beams, melee, movement and stuck tracking for this tick.
                this.endLaserTick(world); return;
            }
        }

        if (target instanceof class_3222 sp && this.shotCd <= 0 && !this.lasering) {
            // Zero from shotFor means no shot fits now; any other kind starts charging at once on
            // this same tick.
            int k = AirDefense.shotFor(this, sp);
            if (k != 0) { this.shotKind = k; this.shotTick = 0; this.shotTarget = sp; this.shotAim = null; this.phrase(world); this.holdStill(sp); this.endLaserTick(world); return; }
        }
        // A flying-red beam outranks events: while it holds, pull events are not started and
        // running events do not tick down.
        boolean flyRed = target instanceof class_3222 fp && AirDefense.canFlyRed(this, fp);
        if (!flyRed && this.eventTicks <= 0 && this.eventCd <= 0 && target instanceof class_3222 gp && AirDefense.canGroundPull(this, gp)) this.startEvent(gp, 3);
        boolean eventLaser = false;
        // The event continues only with the target alive, not a spectator, in this world, the
        // colour switch on, the mob not riding, sight within 128 blocks, and, for a pull, more
        // than 60 blocks away. Failing any of these ends the event.
        if (!flyRed && this.eventTicks > 0) {
            this.eventTicks--;
            class_3222 et = this.eventTarget;
            boolean push = this.eventMotion == 2, col = push ? GlobalState.laserRed : GlobalState.laserPurple;
            if (et != null && et.method_5805() && !et.method_7325() && !et.method_68878() && et.method_51469() == world && col && !this.method_5765()
                    && this.method_5858(et) <= 128.0 * 128.0 && this.method_6057(et) && (push || this.method_5858(et) > 60.0 * 60.0)) { eventLaser = true; target = et; }
            else this.eventTicks = 0;
        }
        // The tank beam needs armorLaserTicks from SniperGoal and no other beam. When neither
        // flyRed nor the tank beam holds, the armor timer is cleared, even if an event beam runs.
        boolean tankLaser = !flyRed && !eventLaser && this.armorLaserTicks > 0 && target instanceof class_3222 tp && AirDefense.canTankRed(this, tp);
        if (!flyRed && !tankLaser) this.armorLaserTicks = 0;
        if (target instanceof class_3222 lp && (flyRed || tankLaser || eventLaser)) {
            // The first beam tick resets laserTicks and may speak. Colour 1 is used only for pull
            // events, and motion is 0 outside events.
            if (!this.lasering) { this.lasering = true; this.laserTicks = 0; this.phrase(world); }
            this.laserTicks++;
            this.holdStill(lp);
            int col = eventLaser && this.eventMotion == 3 ? 1 : 0, motion = eventLaser ? this.eventMotion : 0;
            AirDefense.beamTick(this, world, lp, this.laserTicks, col, flyRed, motion);
            this.endLaserTick(world);
            return;
        }
        // Reaching this point means no beam ran, so the beam state ends and the next beam starts
        // counting again.
        this.lasering = false;
        // Only swaps when the held item disagrees with the wanted one, to avoid replacing the
        // stack each tick.
        boolean wantBow = target != null && this.method_5858(target) > SNIPER_RANGE * SNIPER_RANGE;
        if (wantBow != this.method_6047().method_31574(class_1802.field_8102))
            this.method_5673(class_1304.field_6173, wantBow ? new class_1799(class_1802.field_8102) : class_1799.field_8037);

        if (target instanceof class_3222 sp && !sp.method_68878()) {
            // The schedule is reset only when a potion is thrown, so a due potion is thrown as
            // soon as the player comes within 15 blocks in sight.
            if (this.nextPotionAge < 0) this.nextPotionAge = this.field_6012 + 600 + this.field_5974.method_43048(601);
            if (this.field_6012 >= this.nextPotionAge && this.method_5858(sp) <= 15.0 * 15.0 && this.method_6057(sp)) {
                this.nextPotionAge = this.field_6012 + 600 + this.field_5974.method_43048(601);
                // Difficulty 1 allows only the default effect; 2 adds case 1 (10–25 s, amplifier
                // 3); 3 adds case 2 (10–35 s, amplifier 2). The default lasts 300 ticks at
                // amplifier 1.
                int nk = GlobalState.difficulty >= 3 ? 3 : GlobalState.difficulty >= 2 ? 2 : 1;
                var pot = switch (this.method_59922().method_43048(nk)) {
                    case 1 -> new class_1293(class_1294.field_5911, (10 + this.method_59922().method_43048(16)) * 20, 3);
                    case 2 -> new class_1293(class_1294.field_5901, (10 + this.method_59922().method_43048(26)) * 20, 2);
                    default -> new class_1293(class_1294.field_5909, 300, 1);
                };
                Runner.throwPotion(world, this, sp, 15.0, pot);
            }
        }

        // Players that QuizManager protects are neither swung at nor dug toward.
        if (target instanceof class_1657 && !(target instanceof class_3222 nsp && QuizManager.isProtected(nsp))) {
            double hd = this.method_5739(target);
            double vy = target.method_23318() - this.method_23318();
            boolean see = this.method_6057(target);
            // Manual swing within 3.3 blocks and 2.3 vertically with sight, at most once each 20
            // ticks and not within 25 ticks of a landed hit.
            if (see && hd <= 3.3 && Math.abs(vy) <= 2.3 && this.field_6012 - this.lastHitAge > 25 && this.field_6012 - this.lastSwingAge > 20) {
                this.lastSwingAge = this.field_6012;
                this.method_6104(class_1268.field_5808);
                this.method_6121(world, target);
            }
            // After 30 ticks close by with no hit for 40 ticks, closeDig tries to break through
            // whatever separates them.
            if (hd <= 4.5 && this.field_6012 - this.lastHitAge > 40) this.closeNoHit++;
            else this.closeNoHit = 0;
            if (this.closeNoHit > 30 && this.unstuckCd <= 0 && !this.method_5765() && !this.inDeepWater()) this.closeDig(world, target);
        } else this.closeNoHit = 0;

        // A boat that is gone or no longer ridden is discarded and boats are blocked for 100
        // ticks.
        if (this.myBoat != null && (this.myBoat.method_31481() || this.method_5854() != this.myBoat)) {
            if (!this.myBoat.method_31481()) this.myBoat.method_31472();
            this.myBoat = null; this.boatCd = 100;
        }

        // Movement branches are exclusive: riding, then deep water, then climbing.
        if (this.method_5765()) {
            rideBoat(world, target);
        } else if (target != null && this.inDeepWater()) {
            // A failed boat spawn blocks further attempts for 40 ticks.
            if (wantsBoat(target) && !tryBoat(world, target)) this.boatCd = 40;
            if (!this.method_5765()) {
                swimTowards(target);
                this.waterBump = this.field_5976 ? this.waterBump + 1 : 0;
                waterPillar(world, target);
            }
        } else if (target != null && this.method_6101()) {
            climb(target);
        }

        // Stuck counting runs only while farther than 2.5 blocks on foot. Moving more than one
        // block (squared distance over 1) resets it, and after 61 ticks in place unstick runs if
        // its cooldown allows.
        if (target != null && !(this.method_5739(target) <= 2.5F) && !this.method_5765() && !this.inDeepWater()) {
            if (this.method_5649(this.anchorX, this.anchorY, this.anchorZ) > 1.0) {
                this.stuckTicks = 0;
                this.setAnchor();
            } else {
                this.stuckTicks++;
                if (this.stuckTicks > 60 && this.unstuckCd <= 0) unstick(world, target);
            }
        } else {
            this.stuckTicks = 0;
            this.setAnchor();
        }

        // Runs each tick but returns early unless the chunk changed.
        this.updateChunkLoading(world);
    }

    private void setAnchor() {
        this.anchorX = this.method_23317(); this.anchorY = this.method_23318(); this.anchorZ = this.method_23321();
    }

    /**
     * Yaw in degrees from atan2(-dx, dz): a target at dz = 1 gives 0, and one at dx = 1 gives -90.
     * Body, head and entity yaw all get the same value.
     */
    private void faceToward(double dx, double dz) {
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.method_36456(yaw);
        this.method_5636(yaw);
        this.method_5847(yaw);
    }

    /**
     * Aims 0.2 above the target. The step is skipped under 0.05 distance, where the division would
     * blow up.
     */
    private void swimTowards(class_1309 target) {
        double dx = target.method_23317() - this.method_23317();
        double dy = target.method_23318() + 0.2 - this.method_23318(); // slight upward bias
        double dz = target.method_23321() - this.method_23321();
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d < 0.05) return;
        double vx = dx / d * SWIM_SPEED, vy = dy / d * SWIM_SPEED, vz = dz / d * SWIM_SPEED;
        // Pressing against a wall lifts by at least 0.42 so the mob can climb out onto a ledge.
        if (this.field_5976) vy = Math.max(vy, 0.42);
        class_243 cur = this.method_18798();
        // Keeps 20 percent of current velocity and takes 80 percent from the new vector, which
        // smooths turns.
        this.method_18800(cur.field_1352 * 0.2 + vx * 0.8, cur.field_1351 * 0.2 + vy * 0.8, cur.field_1350 * 0.2 + vz * 0.8);
        faceToward(dx, dz);
    }

    /**
     * Builds a pillar out of water when the target is at least 1.2 above and either within 2.5
     * blocks horizontally or the mob has hit a wall for 10 ticks. Beyond 40 blocks this needs
     * stalinAnarchist.
     */
    private void waterPillar(class_3218 world, class_1309 target) {
        if (this.unstuckCd > 0) return;
        double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
        double hd = Math.sqrt(hx * hx + hz * hz);
        if (target.method_23318() - this.method_23318() < 1.2 || (hd > 2.5 && this.waterBump < 10)) return;
        if (!GlobalState.stalinAnarchist && hd > 40) return;

        class_2338 feet = this.method_24515();
        // The feet cell must pass method_45474 (the state breakable treats as nothing to break)
        // before a block is placed there.
        if (!world.method_8320(feet).method_45474()) return;
        // When the cell two above is not clear, it is broken if breakable, and the pillar waits 8
        // ticks.
        if (!world.method_8320(feet.method_10086(2)).method_45474()) {
            if (PursueGoal.breakable(world, feet.method_10086(2))) world.method_22352(feet.method_10086(2), false);
            this.unstuckCd = 8;
            return;
        }
        world.method_8501(feet, class_2246.field_10445.method_9564());
        // Moves the mob one block up onto the placed block, keeping its rotation.
        this.method_5808(this.method_23317(), feet.method_10264() + 1.0, this.method_23321(), this.method_36454(), this.method_36455());
        this.unstuckCd = 6;
    }

    /**
     * Handles climbing: up at 0.26 when the target is more than 0.6 above, down slowly when more
     * than 0.6 below. When level and stuck over 15 ticks, it hops 0.42 up and 0.3 toward the
     * target.
     */
    private void climb(class_1309 target) {
        double vy = target.method_23318() - this.method_23318();
        class_243 v = this.method_18798();
        if (vy > 0.6) {
            this.method_18800(v.field_1352, 0.26, v.field_1350);
        } else if (vy < -0.6) {
            // descend slowly toward the target
            this.method_18800(v.field_1352, Math.min(v.field_1351, -0.15), v.field_1350);
        } else if (this.stuckTicks > 15) {
            double dx = target.method_23317() - this.method_23317();
            double dz = target.method_23321() - this.method_23321();
            double d = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
            this.method_18800(dx / d * 0.3, 0.42, dz / d * 0.3);
            this.faceToward(dx, dz);
        }
    }

    /**
     * Casts three rays from the eyes to the target's eyes, box centre and feet + 0.1 and breaks
     * the first breakable block hit. The cooldown is 6 + 2 × hardness, kept within 10–100:
     * hardness 1.5 gives 9, raised to 10.
     */
    private void closeDig(class_3218 world, class_1309 target) {
        this.unstuckCd = 10;
        class_243 eye = this.method_33571();

        class_243[] aims = {
            target.method_33571(), target.method_5829().method_1005(),
            new class_243(target.method_23317(), target.method_23318() + 0.1, target.method_23321())};
        for (class_243 aim : aims) {
            var ray = world.method_17742(new class_3959(eye, aim,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
            if (ray.method_17783() == class_239.class_240.field_1332) {
                class_2338 bp = ray.method_17777();
                if (PursueGoal.breakable(world, bp)) {
                    float hardness = world.method_8320(bp).method_26214(world, bp);
                    world.method_22352(bp, false);
                    this.unstuckCd = Math.max(10, Math.min(100, 6 + (int) (hardness * 2)));
                    this.method_6104(class_1268.field_5808);
                    return;
                }
            }
        }

        double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
        double hd = Math.sqrt(hx * hx + hz * hz);
        double vy = target.method_23318() - this.method_23318();
        class_2338 feet = this.method_24515();
        // No breakable block on any ray: a target more than 1.2 above makes a grounded mob clear
        // its head cell or pillar up.
        if (vy > 1.2 && this.method_24828()) {
            class_2338 head = feet.method_10086(2);
            if (PursueGoal.breakable(world, head)) {
                world.method_22352(head, false);
                this.unstuckCd = 8;
                return;
            }
            if (world.method_8320(feet).method_45474() && world.method_8320(head).method_45474()) {
                world.method_8501(feet, class_2246.field_10445.method_9564());
                this.method_5808(this.method_23317(), feet.method_10264() + 1.0, this.method_23321(), this.method_36454(), this.method_36455());
                this.unstuckCd = 6;
                return;
            }
        } else if (vy < -1.2) {
            // Steps toward the target on each axis only past 0.7 horizontal distance. Math.round
            // gives hx = 0.6 a step of 1 and hx = 0.4 a step of 0.
            int sx = hd > 0.7 ? (int) Math.signum(Math.round(hx)) : 0;
            int sz = hd > 0.7 ? (int) Math.signum(Math.round(hz)) : 0;
            class_2338 drop = feet.method_10069(sx, -1, sz);
            if (PursueGoal.breakable(world, drop)) {
                world.method_22352(drop, false);
                this.unstuckCd = 10;
                return;
            }
            if (PursueGoal.breakable(world, feet.method_10074())) {
                world.method_22352(feet.method_10074(), false);
                this.unstuckCd = 10;
                return;
            }
        }
        // Every fallback that does not return nudges 0.25 toward the target, jumping 0.42 when
        // grounded and the target is more than 0.5 above.
        if (hd > 0.01) {
            this.method_18800(hx / hd * 0.25, this.method_24828() && vy > 0.5 ? 0.42 : this.method_18798().field_1351, hz / hd * 0.25);
            faceToward(hx, hz);
        }
    }

    /**
     * Called after more than 60 stuck ticks. Steps along the dominant horizontal axis toward the
     * target and breaks the first breakable cell in order: ahead, ahead and up, two above, feet,
     * one above. The cooldown is kept within 20–100.
     */
    private void unstick(class_3218 world, class_1309 target) {
        this.unstuckCd = 20;
        // A fractional Y above 0.01 means the mob stands on a partial block, so its own feet cell
        // is skipped.
        boolean onPartial = this.method_23318() - Math.floor(this.method_23318()) > 0.01;
        double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
        double d = Math.max(0.01, Math.sqrt(hx * hx + hz * hz));
        int sx = 0, sz = 0;
        if (Math.abs(hx) >= Math.abs(hz)) sx = (int) Math.signum(hx); else sz = (int) Math.signum(hz);
        class_2338 feet = this.method_24515();
        class_2338[] cells = {feet.method_10069(sx, 0, sz), feet.method_10069(sx, 1, sz), feet.method_10086(2), feet, feet.method_10084()};
        for (class_2338 bp : cells) {
            if (onPartial && bp.equals(feet)) continue;
            if (PursueGoal.breakable(world, bp)) {
                float hardness = world.method_8320(bp).method_26214(world, bp);
                world.method_22352(bp, false);
                this.unstuckCd = Math.max(20, Math.min(100, 6 + (int) (hardness * 2)));
                break;
            }
        }
        this.method_18800(hx / d * 0.3, 0.45, hz / d * 0.3);
        this.faceToward(hx, hz);
        // Caps the counter at 200 by dropping it to 40, which keeps it above PursueGoal's start
        // threshold of 30.
        if (this.stuckTicks > 200) this.stuckTicks = 40;
    }

    /**
     * Wants a boat when the target rides the same vehicle type rideBoat steers, or is more than 12
     * blocks away horizontally (144 squared).
     */
    private boolean wantsBoat(class_1309 target) {
        if (this.boatCd > 0) return false;
        if (target.method_5854() instanceof class_10255) return true;
        double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
        return hx * hx + hz * hz > BOAT_MIN_DIST * BOAT_MIN_DIST;
    }

    /**
     * Climbs at most 24 cells through water to the surface, and both that cell and the one above
     * must be empty. An older boat is discarded first. The new boat, facing the target, is placed
     * 0.45 below the surface cell, and it is discarded if mounting fails.
     */
    private boolean tryBoat(class_3218 world, class_1309 target) {
        class_2338 top = this.method_24515();
        int guard = 0;
        while (world.method_8316(top).method_15767(class_3486.field_15517) && guard++ < 24) top = top.method_10084();
        if (!world.method_8320(top).method_26215() || !world.method_8320(top.method_10084()).method_26215()) return false;
        if (this.myBoat != null && !this.myBoat.method_31481()) this.myBoat.method_31472();
        class_1690 boat = new class_1690(class_1299.field_54410, world, () -> class_1802.field_8533);
        boat.method_5684(true);
        double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-hx, hz));
        boat.method_5808(this.method_23317(), top.method_10264() - 0.45, this.method_23321(), yaw, 0);
        if (!world.method_8649(boat)) return false;
        if (!this.method_5873(boat, true)) { boat.method_31472(); return false; }
        this.myBoat = boat;
        this.boatTicks = 0;
        this.boatBump = 0;
        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
            class_3417.field_15171, class_3419.field_15251, 1.0F, 1.0F);
        return true;
    }

    /**
     * Leaves the boat after 20 ticks out of water, after more than 8 net collision ticks, within 3
     * blocks of a target not in a boat, or after 2400 ticks.
     */
    private void rideBoat(class_3218 world, class_1309 target) {
        if (!(this.method_5854() instanceof class_10255 boat)) { this.method_5848(); return; }
        this.boatTicks++;
        if (target == null) { leaveBoat(null); return; }
        double hx = target.method_23317() - boat.method_23317(), hz = target.method_23321() - boat.method_23321();
        double d = Math.sqrt(hx * hx + hz * hz);
        boolean targetInBoat = target.method_5854() instanceof class_10255;
        this.boatBump = boat.field_5976 ? this.boatBump + 1 : Math.max(0, this.boatBump - 1);
        if (!boat.method_5799() && this.boatTicks > 20 || this.boatBump > 8 || d < 3.0 && !targetInBoat || this.boatTicks > 20 * 120) {
            leaveBoat(target);
            return;
        }
        // A target also in a boat within 2.8 blocks is hit once every 20 ticks.
        if (targetInBoat && d < 2.8 && this.field_6012 % 20 == 0) {
            this.method_6104(class_1268.field_5808);
            this.method_6121(world, target);
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-hx, hz));
        boat.method_36456(yaw);
        // At d = 10 the speed is the 0.46 cap; at d = 1 it is 0.4. Vertical velocity is kept so
        // the boat still floats.
        double sp = Math.min(BOAT_SPEED, d * 0.4);
        boat.method_18800(hx / Math.max(0.01, d) * sp, boat.method_18798().field_1351, hz / Math.max(0.01, d) * sp);
        boat.field_6037 = true;
        this.faceToward(hx, hz);
    }

    /**
     * Only discards the boat it spawned itself, and blocks new boats for 60 ticks. It hops the mob
     * 0.5 up and 0.3 toward the target when there is one.
     */
    private void leaveBoat(class_1309 target) {
        class_1297 boat = this.method_5854();
        this.method_5848();
        if (boat != null && boat == this.myBoat) boat.method_31472();
        this.myBoat = null;
        this.boatCd = 60;
        if (target != null) {
            double hx = target.method_23317() - this.method_23317(), hz = target.method_23321() - this.method_23321();
            double d = Math.max(0.01, Math.sqrt(hx * hx + hz * hz));
            this.method_18800(hx / d * 0.3, 0.5, hz / d * 0.3);
        }
    }

    public boolean isHunter() { return this.kind == KIND_HUNTER; }

    /**
     * Keeps the 3x3 chunks around the mob force-loaded. Chunks that left the area are released
     * before new ones are forced.
     */
    private void updateChunkLoading(class_3218 world) {
        class_1923 center = this.method_31476();
        long key = center.method_8324();
        if (key == this.lastCenterChunk) return;
        this.lastCenterChunk = key;

        LongOpenHashSet wanted = new LongOpenHashSet();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                wanted.add(class_1923.method_8331(center.field_9181 + dx, center.field_9180 + dz));

        var it = this.forcedChunks.iterator();
        while (it.hasNext()) {
            long c = it.nextLong();
            if (!wanted.contains(c)) {
                releaseChunk(world, c);
                it.remove();
            }
        }
        for (long c : wanted) {
            if (this.forcedChunks.contains(c)) continue;
            // Chunks already in the world's forced set are never added to forcedChunks, so only
            // chunks that a Stalin forced are ever released (see releaseChunk).
            if (world.method_17984().contains(c)) continue;
            world.method_17988(class_1923.method_8325(c), class_1923.method_8332(c), true);
            this.forcedChunks.add(c);
        }
    }

    /** Unforces chunk c, unless another Stalin here has it in his 3x3: he then holds it on. */
    private void releaseChunk(class_3218 world, long c) {
        // Handing the key over puts it in the other entity's set, so that entity releases it
        // later. Only the first match found takes it.
        int x = class_1923.method_8325(c), z = class_1923.method_8332(c);
        for (StalinEntity o : world.method_18198(LansaZa.STALIN, e -> e != this && !e.method_31481()
                && Math.abs(e.method_31476().field_9181 - x) <= 1 && Math.abs(e.method_31476().field_9180 - z) <= 1)) {
            o.forcedChunks.add(c);
            return;
        }
        world.method_17988(x, z, false);
    }

    /**
     * Releases every held chunk, then resets the sentinel so a later tick would force the area
     * again.
     */
    private void releaseChunks() {
        if (this.method_37908() instanceof class_3218 world) {
            for (long c : this.forcedChunks)
                releaseChunk(world, c);
        }
        this.forcedChunks.clear();
        this.lastCenterChunk = Long.MIN_VALUE;
    }

    public boolean method_5822(boolean allowVehicles) { return false; }
    /**
     * Removal hides the bar, discards the mob's own boat and releases its chunks before super
     * runs; method_30076 below does the same cleanup.
     */
    @Override public void method_5650(class_1297.class_5529 reason) {
        this.bossBar.method_14094();
        if (this.myBoat != null && !this.myBoat.method_31481()) this.myBoat.method_31472();
        this.myBoat = null;
        this.releaseChunks();
        super.method_5650(reason);
    }
    @Override public void method_30076() {
        this.bossBar.method_14094();
        if (this.myBoat != null && !this.myBoat.method_31481()) this.myBoat.method_31472();
        this.myBoat = null;
        this.releaseChunks();
        super.method_30076();
    }

    /**
     * Goal for long-range fire. It sets no control flags here, unlike PursueGoal.
     */
    static class SniperGoal extends class_1352 {
        private final StalinEntity mob;
        private int cooldown = SHOT_COOLDOWN * 2 / 3;

        SniperGoal(StalinEntity mob) { this.mob = mob; }

        @Override
        public boolean method_6264() {
            // Runs only beyond SNIPER_RANGE and while no beam or shot is busy; continuing uses the
            // same test.
            class_1309 t = mob.method_5968();
            return t != null && t.method_5805() && !mob.busyLaser() && mob.method_5858(t) > SNIPER_RANGE * SNIPER_RANGE;
        }

        @Override public boolean method_6266() { return method_6264(); }
        @Override public boolean method_38846() { return true; }

        @Override
        public void method_6268() {
            class_1309 target = mob.method_5968();
            if (target == null) return;
            // Without sight it retries in 5 ticks instead of waiting the full cooldown.
            if (--cooldown > 0) return;
            if (!mob.method_6057(target)) {
                cooldown = 5;
                return;
            }
            cooldown = SHOT_COOLDOWN;
            if (!(mob.method_37908() instanceof class_3218 world)) return;

            // A successful tank roll arms the armor beam for 60–100 ticks and delays the next shot
            // 130 ticks instead of firing.
            if (target instanceof class_3222 tp && AirDefense.armored(tp)
                    && AirDefense.canTankRed(mob, tp) && mob.method_59922().method_43057() < TANK_LASER_CHANCE) {
                mob.armorLaserTicks = 60 + mob.method_59922().method_43048(41); cooldown = 130; return;
            }
            class_1667 arrow = new class_1667(world, mob, new class_1799(class_1802.field_8107), null);
            arrow.field_7572 = class_1665.class_1666.field_7592;
            arrow.method_7438(ARROW_BASE_DAMAGE);

            // Leads the target by its horizontal velocity over the estimated flight ticks. At 30
            // blocks, t = 10, so a target moving 0.2 per tick is led 2 blocks.
            double tflight = Math.sqrt(mob.method_5858(target)) / ARROW_SPEED;
            var tv = target.method_18798();
            double aimX = target.method_23317() + tv.field_1352 * tflight, aimZ = target.method_23321() + tv.field_1350 * tflight;
            double dx = aimX - mob.method_23317(), dz = aimZ - mob.method_23321();
            double dy = target.method_23323(0.5) - arrow.method_23318();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // Adds 0.025 × t² of height for gravity: 30 blocks horizontally gives t = 10 and 2.5
            // extra.
            double drop = 0.025 * (horiz / ARROW_SPEED) * (horiz / ARROW_SPEED);
            arrow.method_7485(dx, dy + drop, dz, ARROW_SPEED, ARROW_SPREAD);
            world.method_8649(arrow);
            mob.method_6104(class_1268.field_5808);
            world.method_43128(null, mob.method_23317(), mob.method_23318(), mob.method_23321(),
                class_3417.field_14600, class_3419.field_15251, 1.0F, 1.0F);
        }
    }

    /**
     * Fallback pursuit used when normal pathing fails. It repaths every 10 ticks and digs, pillars
     * or bridges toward the target.
     */
    static class PursueGoal extends class_1352 {
        private final StalinEntity mob;
        private int repathCd = 0;
        private int actionCd = 0;
        private int activeTicks = 0;
        private int checkCd = 0;

        PursueGoal(StalinEntity mob) {
            this.mob = mob;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        /**
         * Bad when navigation reports idle, there is no path, or the path fails its method_21655
         * check.
         */
        private boolean pathBad() {
            class_11 p = mob.method_5942().method_6345();
            return mob.method_5942().method_6357() || p == null || !p.method_21655();
        }

        @Override
        public boolean method_6264() {
            class_1309 t = mob.method_5968();
            if (mob.busyLaser()) return false;
            if (t == null || !t.method_5805() || mob.method_5739(t) <= 2.5F) return false;
            if (mob.method_5765() || mob.inDeepWater()) return false;
            if (mob.stuckTicks > 30) return true;
            // When not stuck, tries a path only every 10 ticks and starts the goal only when that
            // path is bad.
            if (--checkCd > 0) return false;

            checkCd = 10;
            mob.method_5942().method_6335(t, CHASE_MULT);
            return pathBad();
        }

        @Override
        public boolean method_6266() {
            class_1309 t = mob.method_5968();
            if (mob.busyLaser()) return false;
            if (t == null || !t.method_5805() || mob.method_5739(t) <= 2.0F) return false;
            if (mob.method_5765() || mob.inDeepWater()) return false;
            // Once started it runs at least 40 ticks and stops within 2.0 blocks, closer than the
            // 2.5 needed to start, so it does not flicker on and off at the edge.
            return this.activeTicks < 40 || pathBad() || mob.stuckTicks > 10;
        }

        @Override
        public boolean method_38846() { return true; }

        @Override
        public void method_6269() { this.activeTicks = 0; this.repathCd = 0; }

        @Override
        public void method_6268() {
            class_1309 target = mob.method_5968();
            if (target == null) return;
            this.activeTicks++;

            mob.method_5988().method_6226(target, 30.0F, 30.0F);
            if (--repathCd <= 0) {
                repathCd = 10;
                mob.method_5942().method_6335(target, StalinEntity.CHASE_MULT);
            }
            // Each block edit sets actionCd, and nothing else is done until it runs out.
            if (actionCd > 0) { actionCd--; return; }
            if (pathBad() || mob.stuckTicks > 20) {
                build(target);
                // Moves straight at the target after building, since the path is known to be bad.
                mob.method_5962().method_6239(target.method_23317(), target.method_23318(), target.method_23321(), StalinEntity.CHASE_MULT);
            }
        }

        private void build(class_1309 target) {
            class_1937 world = mob.method_37908();
            class_2338 feet = mob.method_24515();
            double dy = target.method_23318() - mob.method_23318();
            double hx = target.method_23317() - mob.method_23317(), hz = target.method_23321() - mob.method_23321();

            boolean any = GlobalState.stalinAnarchist;
            // Pillars up only when the target is more than 1.5 above, the mob is grounded, and
            // within 40 blocks horizontally unless anarchist mode is on.
            if (dy > 1.5 && mob.method_24828() && (any || (hx*hx+hz*hz) <= 40.0 * 40.0)) {
                class_2338 head = feet.method_10086(2);
                if (breakable(world, head)) { breakIt(world, head); return; }
                if (world.method_8320(feet).method_45474() && world.method_8320(head).method_45474()) {
                    world.method_8501(feet, class_2246.field_10445.method_9564());
                    mob.method_5808(mob.method_23317(), feet.method_10264() + 1.0, mob.method_23321(),
                        mob.method_36454(), mob.method_36455());
                    actionCd = 6;
                    return;
                }
            }

            double dx = target.method_23317() - mob.method_23317(), dz = target.method_23321() - mob.method_23321();
            int sx = 0, sz = 0;
            if (Math.abs(dx) >= Math.abs(dz)) sx = (int) Math.signum(dx); else sz = (int) Math.signum(dz);
            // Both steps are zero only when the target is directly above or below on both axes.
            if (sx == 0 && sz == 0) return;
            class_2338 ahead = feet.method_10069(sx, 0, sz);
            if (breakable(world, ahead)) { breakIt(world, ahead); return; }
            if (breakable(world, ahead.method_10084())) { breakIt(world, ahead.method_10084()); return; }

            // Digs down only when the target is more than 1.5 below and within 1.5 blocks on each
            // horizontal axis.
            if (dy < -1.5 && Math.abs(dx) < 1.5 && Math.abs(dz) < 1.5) {
                if (breakable(world, feet.method_10074())) { breakIt(world, feet.method_10074()); return; }
            }

            // Bridging needs anarchist mode. It places a block under the next cell, unless water
            // is there or the target is more than 3 below.
            if (!any) return;
            class_2338 land = ahead.method_10074();
            if (world.method_8316(land).method_15767(class_3486.field_15517) || world.method_8316(ahead).method_15767(class_3486.field_15517)) return;
            if (dy > -3.0 && world.method_8320(land).method_45474()) {
                world.method_8501(land, class_2246.field_10445.method_9564());
                actionCd = 5;
            }
        }

        /**
         * Empty cells, method_45474 cells, method_31709 states and negative hardness are never
         * broken.
         */
        static boolean breakable(class_1937 world, class_2338 pos) {
            class_2680 s = world.method_8320(pos);
            if (s.method_26215() || s.method_45474()) return false;
            if (s.method_31709()) return false;
            float h = s.method_26214(world, pos);
            return h >= 0;
        }

        private void breakIt(class_1937 world, class_2338 pos) {
            float hardness = world.method_8320(pos).method_26214(world, pos);
            world.method_22352(pos, false);

            // Cooldown grows with hardness: 1.5 gives 9 ticks, and 50 gives 106, capped at 100.
            this.actionCd = Math.min(100, 6 + (int) (hardness * 2));
        }

        /**
         * Clears navigation when the goal stops, so the mob does not keep following the fallback
         * path.
         */
        @Override public void method_6270() { mob.method_5942().method_6340(); }
    }
}
