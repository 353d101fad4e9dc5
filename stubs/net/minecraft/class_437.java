/**
 * Stand-in for Minecraft's client.gui.screen.Screen: children that are drawn and take input, init on
 * open and on resize, Esc closes when allowed.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

/**
 * Keys and typed characters go to each child in turn until one takes them, unlike Minecraft, which
 * sends them only to the focused element; a click first unfocuses every text field not under the
 * pointer, then is offered to the children in order.
 */
public abstract class class_437 implements class_4068, class_364 {
    public final class_2561 field_22785; // title
    public class_310 field_22787; // client
    public int field_22789, field_22790; // width, height
    public class_327 field_22793; // textRenderer
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) { field_22785 = title; }

    public final void method_25423(class_310 client, int width, int height) { // init(client, w, h)
        field_22787 = client; field_22793 = client.field_1772; field_22789 = width; field_22790 = height;
        drawables.clear(); children.clear();
        method_25426();
    }
    protected void method_25426() {} // init
    protected void method_41843() { drawables.clear(); children.clear(); method_25426(); } // clearAndInit
    protected <T extends class_364 & class_4068> T method_37063(T child) { drawables.add(child); children.add(child); return child; } // addDrawableChild
    public List<class_364> method_25396() { return children; } // children

    public void method_25393() {} // tick
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {} // renderBackground
    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) { // render
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(ctx, mouseX, mouseY, delta);
    }
    public boolean method_25421() { return true; } // shouldPause
    public boolean method_25422() { return true; } // shouldCloseOnEsc
    public void method_25419() { field_22787.method_1507(null); } // close
    public void method_25432() {} // removed

    @Override public boolean method_25402(double x, double y, int button) { // mouseClicked
        for (class_364 c : new ArrayList<>(children)) {
            if (c instanceof class_342 f && !(f.isMouseOver(x, y))) f.method_25365(false);
        }
        for (class_364 c : new ArrayList<>(children)) if (c.method_25402(x, y, button)) return true;
        return false;
    }
    @Override public boolean method_25404(int key, int scan, int mods) { // keyPressed
        if (key == GLFW.GLFW_KEY_ESCAPE && method_25422()) { method_25419(); return true; }
        for (class_364 c : children) if (c.method_25404(key, scan, mods)) return true;
        return false;
    }
    @Override public boolean method_25400(char ch, int mods) { // charTyped
        for (class_364 c : children) if (c.method_25400(ch, mods)) return true;
        return false;
    }
    @Override public boolean method_25401(double x, double y, double h, double v) { // mouseScrolled
        for (class_364 c : children) if (c.method_25401(x, y, h, v)) return true;
        return false;
    }
}
