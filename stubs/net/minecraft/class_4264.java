/** Stand-in for Minecraft's client.gui.widget.PressableWidget: a widget pressed by a click. */
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public abstract void method_25306(); // onPress
    @Override public void onClick(double mx, double my) { method_25306(); }
}
