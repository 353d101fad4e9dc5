/** Stand-in for Minecraft's entity.ai.pathing.Path: here a straight line to a target that is always reached. */
package net.minecraft;

public class class_11 {
    final class_243 target;

    class_11(class_243 target) { this.target = target; }

    public boolean method_21655() { return true; } // reachesTarget
}
