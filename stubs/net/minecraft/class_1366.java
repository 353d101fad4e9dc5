/** Stand-in for Minecraft's entity.ai.goal.MeleeAttackGoal: chases the target and strikes it when in reach and in sight. */
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    private int cooldown;

    /**
     * pauseWhenIdle is ignored here, unlike in Minecraft's goal.
     */
    public class_1366(class_1314 mob, double speed, boolean pauseWhenIdle) {
        this.mob = mob; this.speed = speed;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override public boolean method_6264() { class_1309 t = mob.method_5968(); return t != null && t.method_5805(); }
    @Override public void method_6269() { mob.method_5942().method_6335(mob.method_5968(), speed); }
    @Override public void method_6270() { mob.method_5942().method_6340(); }
    @Override public void method_6268() {
        class_1309 t = mob.method_5968();
        if (t == null) return;
        mob.method_5988().method_6226(t, 30, 30);
        mob.method_5942().method_6335(t, speed);
        if (cooldown > 0) cooldown--;
        // Reach is a squared distance of 4 between positions, whereas Minecraft checks the attack
        // box.
        if (cooldown == 0 && mob.method_5858(t) <= 4.0 && mob.method_6057(t) && mob.method_37908() instanceof class_3218 sw) {
            cooldown = 20;
            mob.method_6104(class_1268.field_5808);
            mob.method_6121(sw, t);
        }
    }
}
