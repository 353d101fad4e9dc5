/** Stand-in for Minecraft's network.packet.s2c.play.TitleS2CPacket: shows a title. */
package net.minecraft;

public class class_5904 implements class_2596 {
    private final class_2561 title;

    public class_5904(class_2561 title) { this.title = title; }

    @Override public void apply(class_3222 player) { player.titles.add(title.getString()); }
}
