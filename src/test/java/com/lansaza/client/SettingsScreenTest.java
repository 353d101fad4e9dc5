/*
 * Checks the settings screen, its saved file and the reminder display on the shared game. Each
 * test first installs a fresh default ClientConfig and closes any screen, but the config file on
 * disk carries over between tests. Widgets are found by the text of their labels: game.click
 * presses one by label, and clickBeside presses the neighbouring arrow button. Saved values are
 * checked by replacing INSTANCE and calling ClientConfig.load, so they have to come from the file
 * and not from memory.
 */
package com.lansaza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import com.lansaza.net.Payloads;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_418;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    private final Main game = Game.get();
    /**
     * The client config file that save writes and load reads, under the loader's config directory.
     */
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("lansaza-client.json");

    @BeforeEach
    void freshConfig() {
        // Replaces only the in-memory config; the file from an earlier test stays, which the
        // clamping test overwrites on purpose.
        ClientConfig.INSTANCE = new ClientConfig();
        game.client.method_1507(null);
    }

    /** Clicks the button just before (-1) or after (+1) the widget whose label holds label. */
    private void clickBeside(String label, int offset) {
        // Every child is cast to class_339, so a child of any other type met before the match
        // fails with a ClassCastException, and an offset past either end fails with an
        // IndexOutOfBoundsException. The click lands one pixel inside the button's corner.
        class_437 s = game.client.field_1755;
        List<class_364> children = s.method_25396();
        for (int i = 0; i < children.size(); i++) {
            if (((class_339) children.get(i)).method_25369().getString().contains(label)) {
                class_339 b = (class_339) children.get(i + offset);
                s.method_25402(b.method_46426() + 1, b.method_46427() + 1, 0);
                return;
            }
        }
        throw new AssertionError("no widget " + label);
    }

    @Test
    void keyJOpensSettingsEachControlChangesItsSettingAndDoneSavesThemForTheNextStart() throws Exception {
        game.key("J");
        game.tick(1);
        SettingsScreen screen = assertInstanceOf(SettingsScreen.class, game.client.field_1755);
        // One click moves the reminder mode from 0 to 1, which the label later shows as subtitle.
        assertTrue(game.click("Напоминание о проверке"));
        // Volumes start at 100 and each click on the left button lowers them by 10: one click
        // gives 90, two give 80 and three give 70.
        clickBeside("Громкость гимна", -1);
        for (int i = 0; i < 2; i++) clickBeside("Громкость скримеров", -1);
        for (int i = 0; i < 3; i++) clickBeside("Голос Сталина", -1);
        assertTrue(game.click("Панель статистики при входе: выкл"));
        assertTrue(game.click("Размер Сталина-подсказчика: ×3"));
        assertTrue(game.click("Статус «АФК»"));
        // A tick lets the AFK toggle's SetAfk(true) go out, so it is the newest payload sent to
        // the server.
        game.tick(1);
        assertEquals(new Payloads.SetAfk(true), NetworkingImpl.SENT_TO_SERVER.get(NetworkingImpl.SENT_TO_SERVER.size() - 1));
        assertTrue(game.received().containsAll(List.of("  widget [Громкость гимна: 90%] (inactive)",
                "  widget [Громкость скримеров: 80%] (inactive)", "  widget [Голос Сталина (реплики): 70%] (inactive)",
                "  widget [Напоминание о проверке: подзаголовок (subtitle)]", "  widget [Панель статистики при входе: вкл]",
                "  widget [Размер Сталина-подсказчика: ×4]", "  widget [Статус «АФК» (голосование ждёт 5 с): §eвкл]")));
        // The wheel scrolls the help text into view.
        screen.method_25401(200, 100, 0, -5);
        assertTrue(game.render().texts().contains("Команды"));

        assertTrue(game.click("Готово"));
        assertNull(game.client.field_1755);
        // A fresh instance and load stand for a restart, so the values checked next must have been
        // written to the file when Done was pressed.
        ClientConfig.INSTANCE = new ClientConfig();
        ClientConfig.load(); // as the next start does
        ClientConfig c = ClientConfig.INSTANCE;
        assertEquals(List.of(1, 90, 80, 70, true, 4, true),
                List.of(c.reminderMode, c.musicVolume, c.screamerVolume, c.voiceVolume, c.statsOnJoin, c.hintScale, c.afk));

        // ModMenu's factory gives the same screen over its parent, and Done goes back to it.
        class_418 parent = new class_418(null, false);
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        game.client.method_1507(api.getModConfigScreenFactory().create(parent));
        assertInstanceOf(SettingsScreen.class, game.client.field_1755);
        assertTrue(game.click("Готово"));
        assertSame(parent, game.client.field_1755);
    }

    @Test
    void configFileIsClampedAndMissingOrBrokenValuesKeepTheDefaults() throws Exception {
        // Out-of-range values come back clamped: reminderMode 7 to 3, musicVolume -20 to 0,
        // screamerVolume 250 to 100 and hintScale 0 to 1. The missing voiceVolume keeps its
        // default of 100.
        Files.writeString(file, "{\"reminderMode\": 7, \"musicVolume\": -20, \"screamerVolume\": 250, \"hintScale\": 0}");
        ClientConfig.load();
        ClientConfig c = ClientConfig.INSTANCE;
        assertEquals(List.of(3, 0, 100, 100, 1, false, false),
                List.of(c.reminderMode, c.musicVolume, c.screamerVolume, c.voiceVolume, c.hintScale, c.afk, c.statsOnJoin));

        // Unparseable JSON leaves every value at its default instead of failing the load.
        Files.writeString(file, "{ broken");
        ClientConfig.INSTANCE = new ClientConfig();
        ClientConfig.load();
        assertEquals(List.of(0, 100, 3), List.of(ClientConfig.INSTANCE.reminderMode, ClientConfig.INSTANCE.musicVolume, ClientConfig.INSTANCE.hintScale));

        // Saving clamps too: 400 goes to the file as 100.
        ClientConfig.INSTANCE.voiceVolume = 400;
        ClientConfig.save();
        assertTrue(Files.readString(file).contains("\"voiceVolume\": 100"));
    }

    @Test
    void volumeStepsAreTenAndStopAtZeroAndAHundred() {
        game.client.method_1507(new SettingsScreen(null));
        clickBeside("Громкость гимна", +1);
        assertEquals(100, ClientConfig.INSTANCE.musicVolume);
        for (int i = 0; i < 11; i++) clickBeside("Громкость гимна", -1);
        assertEquals(0, ClientConfig.INSTANCE.musicVolume);
        clickBeside("Громкость гимна", +1);
        assertEquals(10, ClientConfig.INSTANCE.musicVolume);
    }

    @Test
    void reminderShowsAsTitleSubtitleChatOrNotAtAllWithRussianPlurals() {
        game.client.method_1507(new SettingsScreen(null));
        var hud = game.client.field_1705;
        List<String> chat = game.client.field_1724.chat;
        int[] days = {1, 3, 11, 21};
        String[] words = {"1 день", "3 дня", "11 дней", "21 день"};
        for (int mode = 0; mode < 4; mode++) {
            hud.method_34004(null);
            hud.method_34002(null);
            // Only chat lines added after this point count, so lines from earlier rounds don't
            // count toward this reminder.
            int chatBefore = chat.size();
            ServerPlayNetworking.send(game.player, new Payloads.Reminder(days[mode]));
            game.client.runTasks();
            String line = "До проверки осталось " + words[mode];
            String title = hud.title == null ? null : hud.title.getString().replaceAll("§.", "");
            String subtitle = hud.subtitle == null ? null : hud.subtitle.getString().replaceAll("§.", "");
            switch (mode) {
                case 0 -> assertEquals(List.of(line, ""), List.of(title, subtitle));
                case 1 -> assertEquals(List.of("", line), List.of(title, subtitle));
                case 2 -> assertEquals(List.of("[Квиз] " + line), chat.subList(chatBefore, chat.size()).stream().map(s -> s.replaceAll("§.", "")).toList());
                default -> assertTrue(title == null && subtitle == null && chat.size() == chatBefore);
            }
            assertTrue(game.click("Напоминание о проверке"));
        }
        assertEquals(0, ClientConfig.INSTANCE.reminderMode);
    }
}
