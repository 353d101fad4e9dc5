/** Stand-in for Minecraft's server.network.ServerCommonNetworkHandler. */
package net.minecraft;

public abstract class class_8609 {
    public abstract void method_14364(class_2596 packet); // sendPacket
}
