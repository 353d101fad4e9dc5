// Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents: fired by
// the host on the server when a player breaks a block, BEFORE (may cancel) and AFTER (broken).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {
    }

    /** False from any listener keeps the block; later listeners are not asked. */
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class,
            callbacks -> (world, player, pos, state, blockEntity) -> {
                for (Before c : callbacks) {
                    if (!c.beforeBlockBreak(world, player, pos, state, blockEntity)) return false;
                }
                return true;
            });

    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class,
            callbacks -> (world, player, pos, state, blockEntity) -> {
                for (After c : callbacks) c.afterBlockBreak(world, player, pos, state, blockEntity);
            });

    @FunctionalInterface
    public interface Before {
        /** blockEntity may be null. */
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state,
                class_2586 blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state,
                class_2586 blockEntity);
    }
}
