/*
 * Drives the client's reaction to each server effect payload on the shared booted game: sounds,
 * fullscreen images, the camera lock, the runner freeze, result overlays and the pause flag. Each
 * payload goes through send, which delivers it to the server player and then runs the client's
 * queued tasks, so its effect can be asserted straight away. Checks read the last recorded sound,
 * the strings a rendered frame drew and the payloads the client sent back. All steps sit in one
 * method and share state: the piglin spawned early is the source of the voice line and the target
 * of the camera lock.
 */
package com.lansaza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1299;
import net.minecraft.class_3419;
import net.minecraft.class_4836;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ClientEffectsTest {
    /**
     * Every test class shares one game per JVM, so config, screens and entities left here stay
     * visible to later steps in this method.
     */
    private final Main game = Game.get();

    /**
     * Without runTasks the payload would only be queued on the client, and the asserts right after
     * it would see the state from before it arrived.
     */
    private void send(class_8710 payload) {
        ServerPlayNetworking.send(game.player, payload);
        game.client.runTasks();
    }

    /**
     * Formats the newest recorded sound as "id category volume", so each expectation also checks
     * the volume scaling: screamerVolume 50 gives 0.5 and musicVolume 40 gives 0.4.
     */
    private String lastSound() {
        List<class_1113> played = game.client.method_1483().played;
        class_1113 s = played.get(played.size() - 1);
        return s.method_4775() + " " + s.method_4774() + " " + s.method_4781();
    }

    private boolean drawn(String texture) {
        return game.render().drawn.stream().anyMatch(d -> d.startsWith("texture lansaza:textures/gui/" + texture));
    }

    @Test
    void effectPayloadsPlayDrawLockFreezeAndTellTheirResult() throws Exception {
        ClientConfig c = ClientConfig.INSTANCE;
        c.screamerVolume = 50;
        c.musicVolume = 40;
        c.voiceVolume = 25;
        class_1144 sounds = game.client.method_1483();

        send(new Payloads.PlaySound(0));
        assertEquals("lansaza:stalin_warning " + class_3419.field_15250 + " 0.5", lastSound());
        // A piglin stands in for the entity. It is placed 6 blocks along +X from the player, so
        // the camera lock later has to turn the view to yaw -90.
        class_4836 stalin = class_1299.PIGLIN.method_5883(game.player.method_37908()); // any entity the server tracks
        stalin.method_5814(game.player.method_23317() + 6, game.player.method_23318(), game.player.method_23321());
        game.player.method_37908().method_8649(stalin);
        send(new Payloads.Voice(stalin.method_5628(), Payloads.Voice.GREET));
        assertEquals("lansaza:stalin_greet " + class_3419.field_15251 + " 1.0", lastSound());

        send(new Payloads.Music(0, 1));
        // Keeps this exact instance so that after Music(1, 0) the test can check that this sound,
        // and not merely some anthem, is no longer playing.
        class_1113 anthem = sounds.played.get(sounds.played.size() - 1);
        assertEquals("lansaza:anthem_backing " + class_3419.field_15250 + " 0.4", lastSound());
        // Music(0, 1) must also stop the game's own music once, which the client's stop counter
        // records.
        assertEquals(1, game.client.method_1538().stops);
        send(new Payloads.Music(1, 0));
        assertFalse(sounds.method_4877(anthem));

        send(new Payloads.Screamer(0));
        assertEquals("lansaza:gugu_gaga " + class_3419.field_15250 + " 0.5", lastSound());
        assertTrue(drawn("stalin_face.png at 0,0 " + game.client.width + "x" + game.client.height));
        // No tick runs between the two checks, so the face has to vanish on wall-clock time,
        // within 300 ms.
        Thread.sleep(300);
        assertFalse(drawn("stalin_face"));
        send(new Payloads.FullscreenImage(1, 1000));
        assertTrue(drawn("stalin_coffin"));
        assertEquals("lansaza:truba_upala " + class_3419.field_15250 + " 0.5", lastSound());
        // Opens a screen so the next check shows that FullscreenImage(0) closes whatever screen is
        // open.
        game.client.method_1507(new SettingsScreen(null));
        send(new Payloads.FullscreenImage(0, 1000));
        assertNull(game.client.field_1755);
        assertTrue(drawn("stalin_afk"));
        assertEquals("lansaza:afk_scream " + class_3419.field_15250 + " 0.5", lastSound());

        // The view turns to the entity (+X is yaw -90) and mouse look is held until the lock ends.
        send(new Payloads.CameraLock(stalin.method_5628(), 100));
        // Ten ticks give the view time to turn before a 300-unit mouse move tries to pull it away;
        // the yaw holding at -90 shows the mouse look is held.
        game.tick(10);
        game.mouseMove(300, 0);
        assertEquals(-90f, game.client.field_1724.method_36454(), 0.5f);
        // Entity -1 ends the lock. The same 300-unit move then turns the view by 30 degrees, from
        // -90 to -60.
        send(new Payloads.CameraLock(-1, 0));
        game.tick(1);
        game.mouseMove(300, 0);
        assertEquals(-60f, game.client.field_1724.method_36454(), 0.5f);

        // Frozen: the movement keys are released; waiting: trying to move sends RunReady.
        var forward = game.client.field_1690.field_1894;
        // Mode 1 has the forward key released within one tick although it was just pressed. Mode 2
        // leaves it pressed, and trying to move sends RunReady(0) to the server.
        send(new Payloads.RunnerFreeze(1));
        forward.press();
        game.tick(1);
        assertFalse(forward.method_1434());
        send(new Payloads.RunnerFreeze(2));
        forward.press();
        game.tick(1);
        assertTrue(forward.method_1434());
        assertEquals(new Payloads.RunReady(0), NetworkingImpl.SENT_TO_SERVER.get(NetworkingImpl.SENT_TO_SERVER.size() - 1));
        send(new Payloads.RunnerFreeze(0));
        // Unfreezes and releases the key so the player does not keep walking in the steps that
        // follow.
        forward.method_23481(false);

        // The overlay text for close reasons 1 to 6, indexed as reason - 1. Formatting codes (§
        // plus one character) are stripped before the prefix is compared.
        String[] lines = {"Ты выжил.", "ВСЁ ПОДОРВАНО", "Допрос сдан", "Допрос провален", "Тест сдан", "Тест провален"};
        for (int reason = 1; reason <= 6; reason++) {
            send(new Payloads.CloseScreen(reason));
            assertTrue(game.client.field_1705.overlay.getString().replaceAll("§.", "").startsWith(lines[reason - 1]));
        }

        // Flags bit 0: an ordinary question pauses the single-player game.
        send(new Payloads.OpenQuiz(1, 0, 1, 1, 20, 0, "Физика", "?", List.of("a", "b")));
        // A tick lets the quiz screen open; until it does there is no screen for the pause flag to
        // act on.
        game.tick(1);
        send(new Payloads.Flags(1));
        assertTrue(game.client.field_1755.method_25421());
        send(new Payloads.Flags(0));
        assertFalse(game.client.field_1755.method_25421());
        // Closes the quiz with reason 0, so the shared game moves on without a quiz screen open.
        send(new Payloads.CloseScreen(0));
    }
}
