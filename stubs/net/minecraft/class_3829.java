/** Stand-in for Minecraft's util.Clearable. */
package net.minecraft;

public interface class_3829 {
    void method_5448(); // clear
}
