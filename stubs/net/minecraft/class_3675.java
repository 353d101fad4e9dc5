/** Stand-in for Minecraft's client.util.InputUtil. */
package net.minecraft;

public class class_3675 {
    /** Stand-in for Minecraft's client.util.InputUtil$Type. */
    public enum class_307 {
        field_1668, // KEYSYM
        field_1671  // MOUSE
    }
}
