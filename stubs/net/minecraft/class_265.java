/** Stand-in for Minecraft's util.shape.VoxelShape: here only full or empty. */
package net.minecraft;

public abstract class class_265 {
    static final class_265 EMPTY = new class_265() {}, FULL = new class_265() {};

    public boolean method_1110() { return this == EMPTY; } // isEmpty
}
