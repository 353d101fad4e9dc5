/** Stand-in for Minecraft's world.ModifiableWorld. */
package net.minecraft;

public interface class_1945 {
    /**
     * Abstract in this stub; Minecraft's default delegates to the four-argument form.
     */
    boolean method_8652(class_2338 pos, class_2680 state, int flags); // setBlockState
    boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth); // setBlockState
    boolean method_22352(class_2338 pos, boolean drop); // breakBlock
    boolean method_30093(class_2338 pos, boolean drop, class_1297 breaker, int maxUpdateDepth); // breakBlock
    boolean method_8649(class_1297 entity); // spawnEntity
}
