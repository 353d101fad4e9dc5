// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking:
// client receivers for server-to-client payloads, and sending client-to-server payloads.
// The routing is done by net.fabricmc.fabric.impl.networking.NetworkingImpl.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * The id must already be registered with PayloadTypeRegistry.playS2C(). Returns false if the id
     * already has a receiver (the old one stays).
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return NetworkingImpl.registerClientReceiver(type, handler);
    }

    /** True while connected, for ids the server has a receiver for. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return NetworkingImpl.clientCanSend(type);
    }

    /** The payload's id must be registered with PayloadTypeRegistry.playC2S(); fails when not connected. */
    public static void send(class_8710 payload) {
        NetworkingImpl.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
