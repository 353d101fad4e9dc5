/** Stand-in for Minecraft's util.Rarity. */
package net.minecraft;

public enum class_1814 {
    COMMON,
    field_8907, // UNCOMMON
    RARE,
    EPIC
}
