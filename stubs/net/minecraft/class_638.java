/** Stand-in for Minecraft's client.world.ClientWorld: the client's copy of the world the player is in. */
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(null, key, -64); }

    @Override public boolean method_8608() { return true; }
}
