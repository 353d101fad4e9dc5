// Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.UseItemCallback: fired by the
// host (client and server side) when a player uses the item in a hand. The first listener result
// other than PASS is returned; anything but PASS replaces the normal use.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class,
            callbacks -> (player, world, hand) -> {
                for (UseItemCallback c : callbacks) {
                    class_1269 result = c.interact(player, world, hand);
                    if (result != class_1269.field_5811) return result;
                }
                return class_1269.field_5811;
            });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand);
}
