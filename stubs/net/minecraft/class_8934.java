/** Stand-in for Minecraft's inventory.LootableInventory. */
package net.minecraft;

public interface class_8934 extends class_1263 {
    class_5321<?> method_54869(); // getLootTable
}
