/** Stand-in for Minecraft's entity.mob.MobEntity: goals, navigation, controls, target; ticked in that order. */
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
        field_6201.tick();
        navigation.tick();
        moveControl.tick();
        method_5958(sw);
    }
}
