/** Stand-in for Minecraft's network.packet.CustomPayload: a mod's packet with a typed id. */
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479(); // getId

    /** Stand-in for Minecraft's network.packet.CustomPayload$Id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {}
}
