/** Stand-in for Minecraft's client.gui.screen.ingame.HandledScreen: a container screen. */
package net.minecraft;

public abstract class class_465<T> extends class_437 {
    protected class_465(class_2561 title) { super(title); }
}
