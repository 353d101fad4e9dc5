/**
 * Stand-in for Minecraft's client.world.ClientWorld: the client's copy of the world the player is in.
 * Besides its own entities it shows those the integrated server tracks in the local player's world.
 */
package net.minecraft;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(null, key, -64); }

    @Override public boolean method_8608() { return true; }
    @Override public class_1297 method_8469(int id) { // getEntityById
        class_1297 e = super.method_8469(id);
        class_3222 local = NetworkingImpl.local();
        return e != null || local == null ? e : local.method_37908().method_8469(id);
    }
}
