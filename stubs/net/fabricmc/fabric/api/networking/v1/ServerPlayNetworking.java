// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: server
// receivers for client-to-server payloads, and sending server-to-client payloads to a player.
// The routing is done by net.fabricmc.fabric.impl.networking.NetworkingImpl.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * The id must already be registered with PayloadTypeRegistry.playC2S(). Returns false if the id
     * already has a receiver (the old one stays).
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return NetworkingImpl.registerServerReceiver(type, handler);
    }

    /** The payload's id must be registered with PayloadTypeRegistry.playS2C(). */
    public static void send(class_3222 player, class_8710 payload) {
        NetworkingImpl.sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        /** The player whose client sent the payload. */
        class_3222 player();
    }
}
