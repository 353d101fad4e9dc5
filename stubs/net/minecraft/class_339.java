/** Stand-in for Minecraft's client.gui.widget.ClickableWidget: a box with a label that can be active and visible. */
package net.minecraft;

/**
 * A click from any mouse button runs onClick, and no sound plays, where Minecraft takes only the
 * left button and plays a click; render only records the label.
 */
public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int x, y, width, height;
    protected class_2561 message;
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void method_25355(class_2561 m) { message = m; } // setMessage
    public class_2561 method_25369() { return message; } // getMessage
    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
    @Override public int method_25368() { return width; }
    @Override public int method_25364() { return height; }
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22764) ctx.record("widget [" + message.getString() + "]" + (field_22763 ? "" : " (inactive)"));
    }
    @Override public boolean method_25402(double mx, double my, int button) {
        if (!field_22763 || !field_22764 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }
    public void onClick(double mx, double my) {}
}
