/** Stand-in for Minecraft's entity.ai.goal.LookAtEntityGoal: looks at the nearest entity of a class in range. */
package net.minecraft;

import java.util.EnumSet;

public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private final Class<? extends class_1309> type;
    private final float range;
    private class_1309 target;

    public class_1361(class_1308 mob, Class<? extends class_1309> type, float range) {
        this.mob = mob; this.type = type; this.range = range;
        method_6265(EnumSet.of(class_4134.field_18406));
    }

    /**
     * Takes the first entity found rather than the nearest, and starts without Minecraft's random
     * chance.
     */
    @Override public boolean method_6264() {
        target = null;
        for (class_1297 e : mob.method_37908().entities()) {
            if (type.isInstance(e) && e != mob && mob.method_5858(e) <= range * range) { target = (class_1309) e; break; }
        }
        return target != null;
    }
    @Override public void method_6268() { if (target != null) mob.method_5988().method_6226(target, 10, 10); }
}
