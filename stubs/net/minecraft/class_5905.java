/** Stand-in for Minecraft's network.packet.s2c.play.TitleFadeS2CPacket: title timings. */
package net.minecraft;

public class class_5905 implements class_2596 {
    final int fadeIn, stay, fadeOut;

    public class_5905(int fadeIn, int stay, int fadeOut) { this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut; }

    /**
     * The timings are dropped here, while Minecraft's client applies them to the title.
     */
    @Override public void apply(class_3222 player) {}
}
