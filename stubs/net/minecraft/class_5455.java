/** Stand-in for Minecraft's registry.DynamicRegistryManager. */
package net.minecraft;

public interface class_5455 {
    /** Stand-in for Minecraft's registry.DynamicRegistryManager$Immutable. */
    interface class_6890 extends class_5455, class_7225.class_7874 {}
}
