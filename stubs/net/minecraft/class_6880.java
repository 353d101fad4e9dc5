/** Stand-in for Minecraft's registry.entry.RegistryEntry: a registered value known by its id. */
package net.minecraft;

public interface class_6880<T> {
    String method_55840(); // getIdAsString

    /** An entry that is its own value, named by its id. */
    record Named<T>(String method_55840) implements class_6880<T> {}
}
