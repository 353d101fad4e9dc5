/** Stand-in for Minecraft's entity.ai.pathing.EntityNavigation: records the goal, judges whether a straight walk reaches it, and walks straight at it. */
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
        path = pathTo(entity.method_23317(), entity.method_23318(), entity.method_23321());
        return true;
    }
    public boolean startMovingTo(double x, double y, double z, double speed) {
        targetEntity = null; this.speed = speed; path = pathTo(x, y, z);
        return true;
    }

    /**
     * The straight way to a point. It reaches the point when that is no higher than a step above
     * the ground the mob stands on, and the way, following the ground a step up or down at a time,
     * has no solid block at the feet or the head.
     */
    private class_11 pathTo(double tx, double ty, double tz) {
        class_1937 w = mob.method_37908();
        double dx = tx - mob.method_23317(), dz = tz - mob.method_23321();
        int n = (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) * 4), h = (int) Math.floor(mob.method_23318() + 1e-6);
        boolean reaches = ty <= mob.method_23318() + 1 + 1e-6;
        for (int i = 1; i <= n && reaches; i++) {
            int x = (int) Math.floor(mob.method_23317() + dx * i / n), z = (int) Math.floor(mob.method_23321() + dz * i / n);
            if (solid(w, x, h, z)) { reaches = !solid(w, x, h + 1, z) && !solid(w, x, h + 2, z); h++; }
            else if (solid(w, x, h + 1, z)) reaches = false;
            else for (int drop = 0; drop < 16 && !solid(w, x, h - 1, z); drop++) h--;
        }
        return new class_11(new class_243(tx, ty, tz), reaches && ty <= h + 1 + 1e-6);
    }
    private static boolean solid(class_1937 w, int x, int y, int z) { return w.collides(new class_2338(x, y, z)); }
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
