/** Stand-in for Minecraft's client.gui.PlayerSkinDrawer: draws a player's face. */
package net.minecraft;

public class class_7532 {
    public static void method_52722(class_332 ctx, class_8685 skin, int x, int y, int size) { // draw
        ctx.record("head " + skin.texture() + " at " + x + "," + y + " size " + size);
    }
}
