/*
 * Checks that key G opens the grades screen and that, two ticks later, once its data has arrived,
 * the operator's reset-all button is drawn.
 */
package com.lansaza.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.Game;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class GradesScreenTest {
    @Test
    void theResetButtonOfAnOperatorSaysAllGradesOnceTheDataArrives() {
        Main game = Game.get();
        game.key("G");
        game.tick(2);
        assertInstanceOf(GradesScreen.class, game.client.field_1755);
        assertTrue(game.render().drawn.contains("widget [Сбросить все оценки]"));
    }
}
