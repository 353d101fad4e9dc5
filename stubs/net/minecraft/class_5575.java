/** Stand-in for Minecraft's util.TypeFilter: picks the entities of one type. */
package net.minecraft;

public interface class_5575<B, T extends B> {
    T downcast(B obj);
}
