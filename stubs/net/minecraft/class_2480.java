/** Stand-in for Minecraft's block.ShulkerBoxBlock. */
package net.minecraft;

public class class_2480 extends class_2248 {
    public class_2480(float hardness, boolean collides, boolean replaceable, boolean hasBlockEntity) { super(hardness, collides, replaceable, hasBlockEntity); }
}
