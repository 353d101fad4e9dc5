/** Stand-in for Minecraft's client.gui.DrawContext: records what is drawn (text, fills, textures, items) in order. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Each draw call is recorded as a string in drawn instead of being rendered; text entries drop
 * formatting codes and keep neither position nor color, scissor entries keep no bounds, and
 * textures keep only id, position and size.
 */
public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private final int width, height;

    public class_332(int scaledWidth, int scaledHeight) { width = scaledWidth; height = scaledHeight; }

    public void record(String s) { drawn.add(s); }
    /** Just the text lines drawn, formatting codes removed. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (String s : drawn) if (s.startsWith("text ")) out.add(s.substring(5));
        return out;
    }
    private int text(String s) { record("text " + class_327.strip(s)); return class_327.CHAR_WIDTH * class_327.strip(s).length(); }

    public int method_51421() { return width; } // getScaledWindowWidth
    public int method_51443() { return height; } // getScaledWindowHeight
    public void method_25294(int x1, int y1, int x2, int y2, int color) { record("fill " + x1 + "," + y1 + "," + x2 + "," + y2 + " #" + Integer.toHexString(color)); } // fill
    public void method_25302(Function<class_2960, ?> pipeline, class_2960 tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int tw, int th) { // drawTexture
        record("texture " + tex + " at " + x + "," + y + " " + w + "x" + h);
    }
    public void method_27534(class_327 r, class_2561 t, int cx, int y, int color) { text(t.getString()); } // drawCenteredTextWithShadow
    public int method_27535(class_327 r, class_2561 t, int x, int y, int color) { return x + text(t.getString()); } // drawTextWithShadow
    public void method_35719(class_327 r, class_5481 t, int cx, int y, int color) { text(t.text()); } // drawCenteredTextWithShadow
    public int method_35720(class_327 r, class_5481 t, int x, int y, int color) { return x + text(t.text()); } // drawTextWithShadow
    public int method_51430(class_327 r, class_5481 t, int x, int y, int color, boolean shadow) { return x + text(t.text()); } // drawText
    public int method_51433(class_327 r, String s, int x, int y, int color, boolean shadow) { return x + text(s); } // drawText
    public void method_51427(class_1799 stack, int x, int y) { record("item " + stack); } // drawItem
    public void method_44379(int x1, int y1, int x2, int y2) { record("scissor on"); } // enableScissor
    public void method_44380() { record("scissor off"); } // disableScissor
}
