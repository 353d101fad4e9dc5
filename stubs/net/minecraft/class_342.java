/** Stand-in for Minecraft's client.gui.widget.TextFieldWidget: a text box that takes typed characters when focused. */
package net.minecraft;

import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

/**
 * Backspace is the only key handled, where Minecraft also handles Delete, arrows and selection;
 * with no cursor, typing always appends and Backspace drops the last character.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changed;
    private boolean focused;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public void method_1880(int n) { maxLength = n; } // setMaxLength
    public void method_1852(String s) { // setText
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        if (changed != null) changed.accept(text);
    }
    public String method_1882() { return text; } // getText
    public void method_1863(Consumer<String> listener) { changed = listener; } // setChangedListener
    public void method_25365(boolean f) { focused = f; } // setFocused
    public boolean method_25370() { return focused; } // isFocused
    @Override public void onClick(double mx, double my) { focused = true; }
    @Override public boolean method_25400(char c, int mods) {
        if (!focused || !field_22763 || text.length() >= maxLength) return false;
        method_1852(text + c);
        return true;
    }
    @Override public boolean method_25404(int key, int scan, int mods) {
        if (!focused || key != GLFW.GLFW_KEY_BACKSPACE || text.isEmpty()) return false; // backspace
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }
    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22764) ctx.record("field [" + text + "]");
    }
}
