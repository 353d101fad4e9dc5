/** Stand-in for Minecraft's client.gui.widget.ButtonWidget: a button that runs its press action. */
package net.minecraft;

public class class_4185 extends class_4264 {
    protected final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); } // builder
    @Override public void method_25306() { onPress.onPress(this); }

    /** Stand-in for Minecraft's client.gui.widget.ButtonWidget$PressAction. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for Minecraft's client.gui.widget.ButtonWidget$Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46434(int x, int y, int w, int h) { this.x = x; this.y = y; width = w; height = h; return this; } // dimensions
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); } // build
    }
}
