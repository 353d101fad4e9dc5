/** Stand-in for Minecraft's entity.projectile.thrown.EnderPearlEntity: on landing it teleports its owner. */
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1299<? extends class_1684> type, class_1937 world) { super(type, world); }

    @Override protected void method_7488(class_239 hit) {
        class_243 p = hit.method_17784();
        if (owner != null && world instanceof class_3218 sw) owner.method_48105(sw, p.field_1352, p.field_1351, p.field_1350, java.util.Set.of(), owner.method_36454(), owner.method_36455(), false);
        method_31472();
    }
}
