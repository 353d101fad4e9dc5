/** Stand-in for Minecraft's inventory.Inventory. */
package net.minecraft;

public interface class_1263 extends class_3829 {
    class_1799 method_5438(int slot); // getStack
    int method_5439(); // size
    void method_5447(int slot, class_1799 stack); // setStack
}
