/** Stand-in for Minecraft's entity.decoration.DisplayEntity: a display with a glow colour override. */
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    private int glowColor = -1;

    protected class_8113(class_1299<?> type, class_1937 world) { super(type, world); }

    private void method_48858(int color) { glowColor = color; } // setGlowColorOverride
    public int glowColor() { return glowColor; }

    /** Stand-in for Minecraft's entity.decoration.DisplayEntity$BlockDisplayEntity: shows a block state. */
    public static class class_8115 extends class_8113 {
        private class_2680 blockState = class_2246.field_10124.method_9564();

        public class_8115(class_1299<?> type, class_1937 world) { super(type, world); }

        private void method_48883(class_2680 state) { blockState = state; } // setBlockState
        public class_2680 blockState() { return blockState; }
    }
}
