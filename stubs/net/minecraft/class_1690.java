/** Stand-in for Minecraft's entity.vehicle.BoatEntity. */
package net.minecraft;

import java.util.function.Supplier;

public class class_1690 extends class_10255 {
    /**
     * Kept but never read here, unlike the game, where it gives the boat's item.
     */
    private final Supplier<class_1792> item;

    public class_1690(class_1299<? extends class_1690> type, class_1937 world, Supplier<class_1792> item) { super(type, world); this.item = item; }
}
