/** Stand-in for Minecraft's server.network.ServerPlayNetworkHandler: hands packets to the player's client, here the records of the player. */
package net.minecraft;

public class class_3244 extends class_8609 implements class_5629 {
    public final class_3222 field_14140; // player

    public class_3244(class_3222 player) { this.field_14140 = player; }

    @Override public void method_14364(class_2596 packet) { packet.apply(field_14140); } // sendPacket
}
