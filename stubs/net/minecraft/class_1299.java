/** Stand-in for Minecraft's entity.EntityType: a factory with a size and a spawn group. */
package net.minecraft;

public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static final class_1299<class_1542> ITEM = builtin("item", (t, w) -> new class_1542(t, w), 0.25f, 0.25f);
    public static final class_1299<class_1667> ARROW = builtin("arrow", class_1667::new, 0.5f, 0.5f);
    public static final class_1299<class_10691> field_56460 = builtin("splash_potion", class_10691::new, 0.25f, 0.25f); // SPLASH_POTION
    public static final class_1299<class_1684> ENDER_PEARL = builtin("ender_pearl", class_1684::new, 0.25f, 0.25f);
    public static final class_1299<class_1690> field_54410 = builtin("oak_boat", (t, w) -> new class_1690(t, w, () -> class_1802.field_8533), 1.375f, 0.5625f); // OAK_BOAT
    public static final class_1299<class_8113.class_8115> field_42460 = builtin("block_display", class_8113.class_8115::new, 0f, 0f); // BLOCK_DISPLAY
    public static final class_1299<class_4836> PIGLIN = builtin("piglin", class_4836::new, 0.6f, 1.95f);
    public static final class_1299<class_1657> PLAYER = new class_1299<>("player", null, 0.6f, 1.8f);

    final String name;
    private final class_4049<T> factory;
    final float width, height;

    class_1299(String name, class_4049<T> factory, float width, float height) {
        this.name = name; this.factory = factory; this.width = width; this.height = height;
    }
    private static <T extends class_1297> class_1299<T> builtin(String id, class_4049<T> f, float w, float h) {
        return class_7923.field_41177.add(class_2960.method_60655("minecraft", id), new class_1299<>(id, f, w, h));
    }

    /** Makes a new entity of this type in a world. */
    public T method_5883(class_1937 world) { return factory.create(this, world); } // create
    @Override public T downcast(class_1297 e) { return e.method_5864() == this ? (T) e : null; }

    /** Stand-in for Minecraft's entity.EntityType$Builder. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f;

        private class_1300(class_4049<T> factory) { this.factory = factory; }

        /**
         * The spawn group is ignored here, whereas Minecraft's builder stores it in the type it
         * builds.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) { return new class_1300<>(factory); } // create
        public class_1300<T> method_17687(float w, float h) { width = w; height = h; return this; } // dimensions
        /**
         * The interval is ignored here, whereas Minecraft's builder stores it as the type's
         * tracking tick interval.
         */
        public class_1300<T> method_27300(int interval) { return this; } // trackingTickInterval
        public class_1299<T> method_5905(class_5321<class_1299<?>> key) { return new class_1299<>(key.method_29177().method_12832(), factory, width, height); } // build
    }

    /** Stand-in for Minecraft's entity.EntityType$EntityFactory. */
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
