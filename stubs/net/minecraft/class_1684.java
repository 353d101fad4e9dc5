/** Stand-in for Minecraft's entity.projectile.thrown.EnderPearlEntity: it flies, and on landing it teleports its owner. */
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1299<? extends class_1684> type, class_1937 world) { super(type, world); }
    /** A pearl thrown by owner, from its eyes. */
    public class_1684(class_1937 world, class_1309 owner, class_1799 stack) {
        this(class_1299.ENDER_PEARL, world);
        this.owner = owner;
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
    }

    /** In flight it moves by its velocity, pulled down 0.05 a tick, and lands on the first block with a collision shape. */
    @Override public void method_5773() { // tick
        super.method_5773();
        class_243 from = method_19538(), v = method_18798(), to = from.method_1019(v);
        class_3965 hit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() == class_239.class_240.field_1332) { method_7488(hit); return; }
        method_5814(to.field_1352, to.field_1351, to.field_1350);
        method_18800(v.field_1352, v.field_1351 - 0.05, v.field_1350);
        if (y < world.method_31607() - 64) method_31472();
    }

    @Override protected void method_7488(class_239 hit) {
        class_243 p = hit.method_17784();
        if (owner != null && world instanceof class_3218 sw) owner.method_48105(sw, p.field_1352, p.field_1351, p.field_1350, java.util.Set.of(), owner.method_36454(), owner.method_36455(), false);
        method_31472();
    }
}
