/** Stand-in for Minecraft's world.WorldAccess. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_1945, class_4538, class_1924 {
    class_5819 method_8409(); // getRandom
    MinecraftServer method_8503(); // getServer
}
