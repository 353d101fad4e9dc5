/** Stand-in for Minecraft's block.ButtonBlock. */
package net.minecraft;

/**
 * Adds no pressing behaviour, unlike Minecraft's button.
 */
public class class_2269 extends class_2248 {
    public class_2269(float hardness, boolean collides, boolean replaceable, boolean hasBlockEntity) { super(hardness, collides, replaceable, hasBlockEntity); }
}
