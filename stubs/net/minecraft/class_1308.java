/** Stand-in for Minecraft's entity.mob.MobEntity: goals, navigation, controls, target; ticked in that order, then its motion. */
package net.minecraft;

public abstract class class_1308 extends class_1309 implements class_8152 {
    public int field_6194; // experiencePoints
    public final class_1355 field_6201 = new class_1355(); // goalSelector
    protected final class_1408 navigation = new class_1408(this);
    protected final class_1335 moveControl = new class_1335(this);
    protected final class_1333 lookControl = new class_1333(this);
    private class_1309 target;
    private boolean aiDisabled, persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (world != null && !world.method_8608()) method_5959();
    }

    protected void method_5959() {} // initGoals
    protected void method_5958(class_3218 world) {} // mobTick
    public class_1408 method_5942() { return navigation; } // getNavigation
    public class_1335 method_5962() { return moveControl; } // getMoveControl
    public class_1333 method_5988() { return lookControl; } // getLookControl
    @Override public class_1309 method_5968() { return target; } // getTarget
    public void method_5980(class_1309 t) { target = t; } // setTarget
    public void method_5977(boolean d) { aiDisabled = d; } // setAiDisabled
    public boolean method_5987() { return aiDisabled; } // isAiDisabled
    public void method_5971() { persistent = true; } // setPersistent
    public boolean method_17326() { return persistent; } // cannotDespawn
    public boolean method_23734() { return true; } // isDisallowedInPeaceful

    @Override public void method_5773() { // tick
        super.method_5773();
        if (aiDisabled || !(world instanceof class_3218 sw) || !method_5805()) return;
        field_5976 = false;
        field_6201.tick();
        navigation.tick();
        moveControl.tick();
        method_5958(sw);
        travel();
    }

    /**
     * Its motion after the AI's: a rider sits on its vehicle; otherwise it moves by its velocity as
     * far as blocks let it, falls unless a block holds it up, and slows down, more in water.
     */
    private void travel() {
        class_1297 vehicle = method_5854();
        if (vehicle != null) { method_5814(vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321()); return; }
        class_243 v = method_18798();
        boolean water = method_5799();
        double vy = noGravity ? v.field_1351 : v.field_1351 - (water ? 0.02 : 0.08), y0 = y;
        move(v.field_1352, vy, v.field_1350);
        if (Math.abs(y - y0 - vy) > 1e-9) vy = 0;
        double drag = water ? 0.8 : onGround ? 0.5 : 0.91;
        method_18800(v.field_1352 * drag, vy * (water ? 0.8 : 0.98), v.field_1350 * drag);
    }

    /** Walks by (dx, dz) as far as blocks let it; on the ground it steps up a block where the way is free there. */
    void walk(double dx, double dz) {
        double x0 = x, y0 = y, z0 = z;
        boolean ground = onGround, hit = field_5976;
        move(dx, 0, dz);
        if (ground && (x - x0 != dx || z - z0 != dz)) {
            double x1 = x, z1 = z;
            method_5814(x0, y0, z0);
            move(0, 1, 0);
            move(dx, 0, dz);
            move(0, y0 - y, 0);
            if ((x - x0) * (x - x0) + (z - z0) * (z - z0) <= (x1 - x0) * (x1 - x0) + (z1 - z0) * (z1 - z0) + 1e-9) {
                method_5814(x1, y0, z1);
                onGround = ground;
            }
        }
        field_5976 = hit || Math.abs(x - x0 - dx) > 1e-9 || Math.abs(z - z0 - dz) > 1e-9;
    }
}
