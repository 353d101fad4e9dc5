/** Stand-in for Minecraft's entity.ItemEntity: a dropped stack with a pickup delay and an age-based despawn. */
package net.minecraft;

public class class_1542 extends class_1297 implements class_8046 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private boolean neverDespawn;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; } // getStack
    public void method_6982(int ticks) { pickupDelay = ticks; } // setPickupDelay
    public int pickupDelay() { return pickupDelay; }
    public void method_35190() { neverDespawn = true; } // setNeverDespawn
    /**
     * Always null here, whereas Minecraft's gives the thrower when one is set.
     */
    @Override public class_1297 method_24921() { return null; } // getOwner
    @Override public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        if (!neverDespawn && field_6012 >= 6000) method_31472();
    }
}
