/** Stand-in for Minecraft's client.gui.hud.InGameHud: the title, subtitle, times and action-bar line, recorded. */
package net.minecraft;

public class class_329 {
    public class_2561 title, subtitle, overlay;
    public int fadeIn, stay, fadeOut;

    public void method_1758(class_2561 message, boolean tinted) { overlay = message; } // setOverlayMessage
    public void method_34001(int fadeIn, int stay, int fadeOut) { this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut; } // setTitleTicks
    public void method_34002(class_2561 s) { subtitle = s; } // setSubtitle
    public void method_34004(class_2561 t) { title = t; } // setTitle
}
