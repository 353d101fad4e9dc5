/** Stand-in for Minecraft's entity.vehicle.AbstractBoatEntity: it moves by its velocity as far as blocks let it, floats on water and falls elsewhere. */
package net.minecraft;

public abstract class class_10255 extends class_1297 {
    protected class_10255(class_1299<? extends class_10255> type, class_1937 world) { super(type, world); }

    @Override public void method_5773() { // tick
        super.method_5773();
        field_5976 = false;
        class_243 v = method_18798();
        double vy = method_5799() ? 0 : v.field_1351 - 0.04;
        move(v.field_1352, vy, v.field_1350);
        method_18800(v.field_1352 * 0.9, onGround ? 0 : vy, v.field_1350 * 0.9);
    }
}
