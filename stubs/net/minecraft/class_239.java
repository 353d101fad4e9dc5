/** Stand-in for Minecraft's util.hit.HitResult. */
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    public abstract class_239.class_240 method_17783(); // getType
    public class_243 method_17784() { return pos; } // getPos

    /** Stand-in for Minecraft's util.hit.HitResult$Type. */
    public enum class_240 {
        field_1333, // MISS
        field_1332, // BLOCK
        field_1331  // ENTITY
    }
}
