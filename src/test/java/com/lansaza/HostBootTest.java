/*
 * Boots the shared game through Game.get and checks, in one test, that the main, client and
 * modmenu entrypoints ran and that the labyrinth refuses block changes while the overworld accepts
 * them.
 */
package com.lansaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.client.ModMenuIntegration;
import com.lansaza.question.QuestionBank;
import com.lansaza.quiz.Labyrinth;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class HostBootTest {

    @Test
    void loaderRunsEveryEntrypointAndTheMixinsApply() {
        // The first call in this JVM wipes the game directory before starting Main, so the
        // registries and worlds checked here come from a fresh boot.
        Main game = Game.get();
        // The main entrypoint registered the entity and the item and loaded the questions.
        assertTrue(class_7923.field_41177.method_10250(class_2960.method_60655("lansaza", "stalin")));
        assertTrue(class_7923.field_41178.method_10250(class_2960.method_60655("lansaza", "hint")));
        assertTrue(QuestionBank.size() > 0);
        // The client entrypoint registered the renderer and the three keys.
        assertNotNull(EntityRendererRegistry.get(LansaZa.STALIN));
        // Exactly three bindings may carry the key.lansaza. prefix, so adding or dropping one of
        // the mod's keys breaks this count.
        assertEquals(3, KeyBindingHelper.registered().stream().filter(k -> k.method_1431().startsWith("key.lansaza.")).count());
        assertTrue(FabricLoader.getInstance().getEntrypoints("modmenu", Object.class).get(0) instanceof ModMenuIntegration);

        // WorldProtectMixin: the labyrinth refuses a block change, the overworld takes it.
        class_3218 lab = game.server.method_3847(Labyrinth.LAB);
        class_2338 pos = new class_2338(3, 70, 3);
        assertFalse(lab.method_8652(pos, class_2246.STONE.method_9564(), 3));
        // Checks that nothing was placed, not only that the call returned false.
        assertTrue(lab.method_8320(pos).method_26215());
        // The same position and state succeed in the overworld, so the refusal belongs to the
        // labyrinth world rather than to the spot.
        assertTrue(game.server.method_30002().method_8652(pos, class_2246.STONE.method_9564(), 3));
    }
}
