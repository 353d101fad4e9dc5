/** Stand-in for Minecraft's client.gui.widget.Widget. */
package net.minecraft;

public interface class_8021 {
    int method_46426(); // getX
    int method_46427(); // getY
    int method_25368(); // getWidth
    int method_25364(); // getHeight
}
