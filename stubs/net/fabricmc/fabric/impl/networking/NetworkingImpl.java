// Stand-in for Fabric API's networking internals (net.fabricmc.fabric.impl.networking): holds the
// payload codecs per direction and the receivers of both sides, and routes play payloads between
// the integrated server and the one local client in this JVM. A payload is encoded with its
// registered codec into a class_9129 buffer, and the bytes are decoded again on the other side
// before the receiver runs.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class NetworkingImpl {
    /** Codecs of server-to-client payloads, filled by PayloadTypeRegistry.playS2C(). */
    public static final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> S2C_CODECS = new HashMap<>();
    /** Codecs of client-to-server payloads, filled by PayloadTypeRegistry.playC2S(). */
    public static final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> C2S_CODECS = new HashMap<>();

    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    private static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();
    private static final Map<class_3222, List<class_8710>> SENT = new HashMap<>();

    private static class_3222 localPlayer;
    /** Host hook: every payload the local client sent to the server (as decoded on arrival), oldest first. */
    public static final List<class_8710> SENT_TO_SERVER = new ArrayList<>();

    private NetworkingImpl() {
    }

    /**
     * Host hook: the server player of the local client once it joined, null once it left. Payloads
     * the server sends to this player reach the client receivers; the client sends as this player.
     */
    public static void setLocal(class_3222 serverPlayer) {
        localPlayer = serverPlayer;
    }

    public static class_3222 local() {
        return localPlayer;
    }

    /** Host hook: every payload sent to player so far (as decoded on arrival), oldest first. */
    public static List<class_8710> sentTo(class_3222 player) {
        return SENT.computeIfAbsent(player, p -> new ArrayList<>());
    }

    public static <T extends class_8710> boolean registerServerReceiver(class_8710.class_9154<T> id,
            ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (!C2S_CODECS.containsKey(id))
            throw new IllegalArgumentException("Payload type is not registered for client-to-server: " + id);
        return SERVER_RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static <T extends class_8710> boolean registerClientReceiver(class_8710.class_9154<T> id,
            ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        if (!S2C_CODECS.containsKey(id))
            throw new IllegalArgumentException("Payload type is not registered for server-to-client: " + id);
        return CLIENT_RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** The client may send an id while connected once the server has a receiver for it. */
    public static boolean clientCanSend(class_8710.class_9154<?> id) {
        return localPlayer != null && SERVER_RECEIVERS.containsKey(id);
    }

    /** Records the payload for player; only the local player has a client to run a receiver. */
    @SuppressWarnings("unchecked")
    public static void sendToClient(class_3222 player, class_8710 payload) {
        class_8710 received = transfer(S2C_CODECS, payload);
        sentTo(player).add(received);
        if (player != localPlayer) return;
        var handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) CLIENT_RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        class_310 client = class_310.method_1551();
        handler.receive(received, () -> client);
    }

    @SuppressWarnings("unchecked")
    public static void sendToServer(class_8710 payload) {
        class_3222 player = localPlayer;
        if (player == null) throw new IllegalStateException("Cannot send payloads when not in game");
        class_8710 received = transfer(C2S_CODECS, payload);
        SENT_TO_SERVER.add(received);
        var handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        handler.receive(received, () -> player);
    }

    /** Host hook: a payload from the client of another player (one without a client in this JVM). */
    @SuppressWarnings("unchecked")
    public static void sendToServer(class_3222 player, class_8710 payload) {
        class_8710 received = transfer(C2S_CODECS, payload);
        var handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(payload.method_56479());
        if (handler != null) handler.receive(received, () -> player);
    }

    /** Encodes payload to bytes with the codec of its id and decodes a new payload from those bytes. */
    @SuppressWarnings("unchecked")
    private static class_8710 transfer(Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs,
            class_8710 payload) {
        var codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479());
        if (codec == null)
            throw new IllegalArgumentException("Payload type is not registered for this direction: " + payload.method_56479());
        class_9129 out = new class_9129();
        codec.encode(out, payload);
        return codec.decode(new class_9129(out.toByteArray()));
    }
}
