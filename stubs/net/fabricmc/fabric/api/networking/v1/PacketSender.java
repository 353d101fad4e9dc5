// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender: the sender handed
// to connection callbacks. The mod never calls it, so it has no members here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
