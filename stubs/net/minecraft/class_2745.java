/** Stand-in for Minecraft's block.enums.ChestType: SINGLE, LEFT, RIGHT. */
package net.minecraft;

public enum class_2745 {
    field_12569, // SINGLE
    field_12574, // LEFT
    field_12571  // RIGHT
}
