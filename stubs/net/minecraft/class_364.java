/** Stand-in for Minecraft's client.gui.Element: something that takes input. */
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double x, double y, int button) { return false; } // mouseClicked
    default boolean method_25401(double x, double y, double h, double v) { return false; } // mouseScrolled
    default boolean method_25404(int key, int scan, int mods) { return false; } // keyPressed
    default boolean method_25400(char c, int mods) { return false; } // charTyped
}
