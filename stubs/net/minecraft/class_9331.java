/** Stand-in for Minecraft's component.ComponentType: a typed key of an item's data components. */
package net.minecraft;

public interface class_9331<T> {
    /** A component type known by its name. */
    record Named<T>(String name) implements class_9331<T> {}
}
