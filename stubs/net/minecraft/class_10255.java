/** Stand-in for Minecraft's entity.vehicle.AbstractBoatEntity. */
package net.minecraft;

public abstract class class_10255 extends class_1297 {
    protected class_10255(class_1299<? extends class_10255> type, class_1937 world) { super(type, world); }
}
