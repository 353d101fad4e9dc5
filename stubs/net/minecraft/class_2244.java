/** Stand-in for Minecraft's block.BedBlock. */
package net.minecraft;

public class class_2244 extends class_2248 {
    /**
     * Flags a block entity but makes none (null), while the game's bed makes one.
     */
    public class_2244(float hardness, boolean collides, boolean replaceable, boolean hasBlockEntity) { super(hardness, collides, replaceable, hasBlockEntity); }
}
