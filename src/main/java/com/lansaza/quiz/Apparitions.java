/*
 * Spawns at most one apparition StalinEntity per player at a spot hidden from the player's eye,
 * then makes it vanish soon after the player looks at it. spawnFor samples random positions around
 * the player and calls place, which spawns the entity and records it in the shared APPS map. tick,
 * run repeatedly with the server, keeps each apparition turned toward its player and asks seen
 * whether it is in view. A sighting sends a sound payload and schedules removal 20 ticks later;
 * unseen apparitions are removed after LIFETIME_TICKS, and clearAll or remove discard them early.
 */
package com.lansaza.quiz;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.stalin.StalinEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.server.MinecraftServer;

/**
 * "Felvillanós" planos Staliny: takarásban, biztonságos helyen bukkan fel, és ha a játékos ránéz —
 * line-of-sight + látószög alapján —, rövidesen eltűnik, a játékosnál pedig jumpscare-szerű hang szól.
 * Játékosonként max. 1.
 */
public final class Apparitions {
    private Apparitions() {}

    // Látásteszt: mehet-e nyílegyenesen a szem és az entitás feje (vagy testközepe) között.
    public static final double SEE_DISTANCE = 48.0;
    /**
     * The dot products are taken against unit vectors toward the target, so with a unit look
     * vector 0.8 is a half-angle of about 36.9 degrees from the look direction.
     */
    public static final double SEE_DOT = 0.8; // ~36° látószög

    /**
     * vanishAt stays -1 until the player sees the entity; a positive value is the removal time.
     */
    static final class App {
        StalinEntity ent;
        long spawnTick;
        long vanishAt = -1;
    }
    private static final Random RND = new Random();
    /**
     * Keyed by player UUID, so each player has at most one entry; every removal path here also
     * discards the entity if it is still present.
     */
    private static final Map<UUID, App> APPS = new HashMap<>();

    /**
     * Up to 60 random samples on a ring around the player are tried; if all fail and the player is
     * outside the labyrinth, up to 10 spots behind the player are tried, otherwise nothing spawns.
     */
    public static void spawnFor(class_3222 player, boolean inLabyrinth) {
        if (APPS.containsKey(player.method_5667())) return; // max egy / játékos
        class_3218 world = player.method_51469();
        class_243 eye = player.method_33571();
        int playerY = player.method_24515().method_10264();

        for (int tries = 0; tries < 60; tries++) {
            double angle = RND.nextDouble() * Math.PI * 2;
            // Labyrinth distances fall in 3 to 9 blocks, outside ones in 8 to 20.
            double dist = inLabyrinth ? 3 + RND.nextDouble() * 6 : 8 + RND.nextDouble() * 12;
            int x = (int) Math.floor(player.method_23317() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.method_23321() + Math.sin(angle) * dist);
            int y;
            if (inLabyrinth) {
                if (!Labyrinth.isOpen(x, z)) continue;
                y = 65;
            } else {
                y = HuntManager.findSafeY(world, x, z, playerY);
            }
            class_2338 pos = new class_2338(x, y, z);
            // The cell and the one above must pass method_45474 and the cell below must fail it,
            // otherwise the sample is skipped.
            if (!world.method_8320(pos).method_45474() || !world.method_8320(pos.method_10084()).method_45474()
                    || world.method_8320(pos.method_10074()).method_45474()) continue;
            // csak olyan helyre kerül, ahová a játékos szeméből nem látni (se a fej-, se a testmagasságot)
            class_243 head = new class_243(x + 0.5, y + 1.6, z + 0.5);
            class_243 body = new class_243(x + 0.5, y + 0.9, z + 0.5);
            // Both rays must be blocked; if either reaches its point the spot counts as visible.
            if (!clear(world, player, eye, head) && !clear(world, player, eye, body)) {
                place(player, world, x, y, z);
                return;
            }
        }
        // fallback a szabadban: a játékos háta mögött
        if (!inLabyrinth) {
            class_243 forward = player.method_5828(1f);
            // Horizontal part of the reversed look vector; when looking almost straight up or down
            // its length is near zero and the fallback is abandoned.
            double fx = -forward.field_1352, fz = -forward.field_1350;
            double fl = Math.sqrt(fx * fx + fz * fz);
            if (fl < 1e-3) return;
            for (int tries = 0; tries < 10; tries++) {
                double dist = 6 + RND.nextDouble() * 6;
                double side = (RND.nextDouble() - 0.5) * 4;
                // Facing +z gives fx=0, fz=-1, so x becomes player x plus side (±2) and z becomes
                // player z minus dist.
                int x = (int) Math.floor(player.method_23317() + fx / fl * dist - fz / fl * side);
                int z = (int) Math.floor(player.method_23321() + fz / fl * dist + fx / fl * side);
                int y = HuntManager.findSafeY(world, x, z, playerY);
                class_2338 pos = new class_2338(x, y, z);
                // The fallback checks only the cells, with no line-of-sight test.
                if (world.method_8320(pos).method_45474() && world.method_8320(pos.method_10084()).method_45474()
                        && !world.method_8320(pos.method_10074()).method_45474()) {
                    place(player, world, x, y, z);
                    return;
                }
            }
        }
    }

    private static void place(class_3222 player, class_3218 world, int x, int y, int z) {
        StalinEntity stalin = new StalinEntity(LansaZa.STALIN, world);
        stalin.setKind(StalinEntity.KIND_APPARITION);
        stalin.setHunted(player.method_5667());
        float yaw = yawTo(x + 0.5, z + 0.5, player.method_23317(), player.method_23321());
        stalin.method_5808(x + 0.5, y, z + 0.5, yaw, 0f);
        stalin.method_5847(yaw);
        stalin.method_5636(yaw);
        world.method_8649(stalin);
        App app = new App();
        app.ent = stalin;
        // Stored in the same clock that tick reads, so the lifetime and vanish times compare
        // directly.
        app.spawnTick = QuizManager.now(world.method_8503());
        APPS.put(player.method_5667(), app);
    }

    private static boolean clear(class_3218 world, class_3222 player, class_243 from, class_243 to) {
        // True only when the ray's result type is field_1333, which callers treat as an
        // unobstructed path.
        return world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333;
    }

    private static float yawTo(double fx, double fz, double tx, double tz) {
        // Example: a target straight along +z gives atan2(0, 1) = 0 degrees, one along +x gives
        // atan2(-1, 0) = -90 degrees.
        return (float) Math.toDegrees(Math.atan2(-(tx - fx), tz - fz));
    }

    /** A fejéhez VAGY a testközepéhez mehet-e egyenes a szemből, és a látószögön belül áll-e. */
    static boolean seen(class_3222 player, StalinEntity stalin) {
        // Squared distance is compared against 48 squared (2304), avoiding a square root.
        if (player.method_51469() != stalin.method_37908() || !player.method_5805()) return false;
        class_243 eye = player.method_33571();
        class_243 head = stalin.method_33571();
        class_243 body = new class_243(stalin.method_23317(), stalin.method_23318() + 0.9, stalin.method_23321());
        if (eye.method_1025(head) > SEE_DISTANCE * SEE_DISTANCE) return false;
        class_3218 world = player.method_51469();
        boolean los = clear(world, player, eye, head) || clear(world, player, eye, body);
        if (!los) return false;
        class_243 look = player.method_5828(1f);
        class_243 toHead = head.method_1020(eye).method_1029();
        class_243 toBody = body.method_1020(eye).method_1029();
        // Either the head or the body inside the cone is enough.
        return look.method_1026(toHead) > SEE_DOT || look.method_1026(toBody) > SEE_DOT;
    }

    public static void tick(MinecraftServer server) {
        if (APPS.isEmpty()) return;
        long now = QuizManager.now(server);
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(APPS.keySet())) {
            App app = APPS.get(id);
            class_3222 player = server.method_3760().method_14602(id);
            // Drops entries whose player is gone, whose entity is already removed, or which are in
            // different worlds.
            if (player == null || app.ent.method_31481() || player.method_51469() != app.ent.method_37908()) {
                if (!app.ent.method_31481()) app.ent.method_31472();
                APPS.remove(id);
                continue;
            }
            // Re-aimed every tick so the apparition keeps facing the moving player.
            float yaw = yawTo(app.ent.method_23317(), app.ent.method_23321(), player.method_23317(), player.method_23321());
            app.ent.method_36456(yaw);
            app.ent.method_5847(yaw);
            app.ent.method_5636(yaw);
            // Once scheduled, the lifetime and sight checks are skipped, so the sound is sent only
            // once.
            if (app.vanishAt > 0) {
                if (now >= app.vanishAt) {
                    app.ent.method_31472();
                    APPS.remove(id);
                }
                continue;
            }
            if (now - app.spawnTick > LIFETIME_TICKS) {
                app.ent.method_31472();
                APPS.remove(id);
                continue;
            }
            if (seen(player, app.ent)) {
                // jumpscare-szerű hang, majd eltűnés
                ServerPlayNetworking.send(player, new Payloads.PlaySound(1 + RND.nextInt(2)));
                app.vanishAt = now + 20;
            }
        }
    }

    /** Minden korábbi felvillanás takarodjon. */
    public static void clearAll() {
        // Live entities are discarded before the map is emptied.
        for (App app : APPS.values()) if (!app.ent.method_31481()) app.ent.method_31472();
        APPS.clear();
    }

    public static void remove(class_3222 player) {
        // Missing entries are ignored.
        App app = APPS.remove(player.method_5667());
        if (app != null && !app.ent.method_31481()) app.ent.method_31472();
    }
    /**
     * Compared with the ticks since spawnTick in tick; an unseen apparition older than this is
     * removed.
     */
    public static final int LIFETIME_TICKS = 1800;
}
