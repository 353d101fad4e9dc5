/** Stand-in for Minecraft's entity.ai.control.MoveControl: steps the mob toward the wanted position. */
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private class_243 wanted;
    private double speed;

    public class_1335(class_1308 mob) { this.mob = mob; }

    public void method_6239(double x, double y, double z, double speed) { wanted = new class_243(x, y, z); this.speed = speed; } // moveTo
    public class_243 wanted() { return wanted; }

    /** It walks over the ground, not through the air: the height comes from the blocks, not from the wanted y. A rider does not walk. */
    void tick() {
        if (wanted == null) return;
        double dx = wanted.field_1352 - mob.method_23317(), dz = wanted.field_1350 - mob.method_23321(), d = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(d, speed * mob.getAttributeValue(class_5134.field_23719));
        if (step > 0 && !mob.method_5765()) mob.walk(dx / d * step, dz / d * step);
        wanted = null;
    }
}
