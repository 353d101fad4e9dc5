/** Stand-in for Minecraft's world.WorldView. */
package net.minecraft;

public interface class_4538 extends class_1922 {
    class_6880<Object> method_23753(class_2338 pos); // getBiome
    boolean method_8393(int chunkX, int chunkZ); // isChunkLoaded
    boolean method_8608(); // isClient
}
