// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: binds a
// payload id to its codec for one direction of play traffic (server-to-client or client-to-server).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>(NetworkingImpl.S2C_CODECS);
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>(NetworkingImpl.C2S_CODECS);

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs;

    private PayloadTypeRegistry(Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs) {
        this.codecs = codecs;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /** An id may be registered once per direction. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null)
            throw new IllegalArgumentException("Payload type already registered: " + id);
    }
}
