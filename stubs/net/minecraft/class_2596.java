/** Stand-in for Minecraft's network.packet.Packet: here a packet applies itself to the receiving player's records. */
package net.minecraft;

public interface class_2596 {
    void apply(class_3222 player);
}
