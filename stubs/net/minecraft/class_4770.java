/** Stand-in for Minecraft's block.AbstractFireBlock. */
package net.minecraft;

public abstract class class_4770 extends class_2248 {
    protected class_4770() { super(0f, false, true, false); }
}
