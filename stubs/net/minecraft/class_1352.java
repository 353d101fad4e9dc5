/** Stand-in for Minecraft's entity.ai.goal.Goal. */
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264(); // canStart
    public boolean method_6266() { return method_6264(); } // shouldContinue
    public void method_6269() {} // start
    public void method_6270() {} // stop
    public void method_6268() {} // tick
    public boolean method_38846() { return false; } // shouldRunEveryTick
    public void method_6265(EnumSet<class_4134> c) { controls.clear(); controls.addAll(c); } // setControls
    public EnumSet<class_4134> method_6271() { return controls; } // getControls

    /** Stand-in for Minecraft's entity.ai.goal.Goal$Control. */
    public enum class_4134 {
        field_18405, // MOVE
        field_18406, // LOOK
        field_18407, // JUMP
        field_18408  // TARGET
    }
}
