/** Stand-in for Minecraft's client.model.TexturedModelData: model data with a texture size. */
package net.minecraft;

public class class_5607 {
    final class_5609 data;
    public final int textureWidth, textureHeight;

    private class_5607(class_5609 data, int w, int h) { this.data = data; textureWidth = w; textureHeight = h; }

    public static class_5607 method_32110(class_5609 data, int w, int h) { return new class_5607(data, w, h); } // of
    public class_630 bake() { return new class_630(data.name); }
}
