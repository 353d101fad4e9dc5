/** Stand-in for Minecraft's world.BlockView. */
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 pos); // getBlockState
    class_2586 method_8321(class_2338 pos); // getBlockEntity
    class_3610 method_8316(class_2338 pos); // getFluidState
    class_3965 method_17742(class_3959 ctx); // raycast
}
