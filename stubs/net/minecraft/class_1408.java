/** Stand-in for Minecraft's entity.ai.pathing.EntityNavigation: records the goal and walks straight at it in plain steps. */
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_11 path;
    private class_1297 targetEntity;
    private double speed;
    private boolean canSwim;

    public class_1408(class_1308 mob) { this.mob = mob; }

    public boolean method_6335(class_1297 entity, double speed) { // startMovingTo
        targetEntity = entity; this.speed = speed;
        path = new class_11(new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321()));
        return true;
    }
    public boolean startMovingTo(double x, double y, double z, double speed) {
        targetEntity = null; this.speed = speed; path = new class_11(new class_243(x, y, z));
        return true;
    }
    public void method_6340() { path = null; targetEntity = null; } // stop
    public class_11 method_6345() { return path; } // getCurrentPath
    public void method_6354(boolean swim) { canSwim = swim; } // setCanSwim
    public boolean method_6357() { return path == null; } // isIdle

    void tick() {
        if (path == null) return;
        class_243 t = targetEntity != null ? new class_243(targetEntity.method_23317(), targetEntity.method_23318(), targetEntity.method_23321()) : path.target;
        mob.method_5962().method_6239(t.field_1352, t.field_1351, t.field_1350, speed);
        if (targetEntity == null && mob.method_5649(t.field_1352, t.field_1351, t.field_1350) < 0.25) path = null;
    }
}
