/** Stand-in for Minecraft's block.entity.BlockEntity: the extra state of a block at a position. */
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 pos;
    protected class_2680 state;

    protected class_2586(class_2338 pos, class_2680 state) { this.pos = pos; this.state = state; }

    public class_2338 method_11016() { return pos; } // getPos
    public class_2680 method_11010() { return state; } // getCachedState
}
