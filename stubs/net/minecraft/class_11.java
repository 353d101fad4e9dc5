/** Stand-in for Minecraft's entity.ai.pathing.Path: a straight way to a target, which it reaches or not. */
package net.minecraft;

public class class_11 {
    final class_243 target;
    private final boolean reaches;

    class_11(class_243 target, boolean reaches) { this.target = target; this.reaches = reaches; }

    public boolean method_21655() { return reaches; } // reachesTarget
}
