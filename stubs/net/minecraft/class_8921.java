/** Stand-in for Minecraft's world.tick.TickManager: whether the world is frozen. */
package net.minecraft;

public class class_8921 {
    private boolean frozen;

    public void method_54675(boolean f) { frozen = f; } // setFrozen
    public boolean method_54754() { return frozen; } // isFrozen
}
