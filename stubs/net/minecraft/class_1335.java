/** Stand-in for Minecraft's entity.ai.control.MoveControl: steps the mob toward the wanted position. */
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private class_243 wanted;
    private double speed;

    public class_1335(class_1308 mob) { this.mob = mob; }

    public void method_6239(double x, double y, double z, double speed) { wanted = new class_243(x, y, z); this.speed = speed; } // moveTo
    public class_243 wanted() { return wanted; }

    void tick() {
        if (wanted == null) return;
        class_243 pos = new class_243(mob.method_23317(), mob.method_23318(), mob.method_23321());
        class_243 d = wanted.method_1020(pos);
        double step = speed * mob.getAttributeValue(class_5134.field_23719);
        if (d.method_1033() <= step) mob.method_5814(wanted.field_1352, wanted.field_1351, wanted.field_1350);
        else { class_243 n = pos.method_1019(d.method_1029().method_1021(step)); mob.method_5814(n.field_1352, n.field_1351, n.field_1350); }
        wanted = null;
    }
}
