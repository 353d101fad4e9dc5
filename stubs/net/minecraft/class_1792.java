/** Stand-in for Minecraft's item.Item: an item with its default components. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    final Map<class_9331<?>, Object> components;

    public class_1792(class_1792.class_1793 settings) { this.components = Map.copyOf(settings.components); }

    @Override public class_1792 method_8389() { return this; }
    @Override public String toString() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "item" : id.toString(); }

    /** Stand-in for Minecraft's item.Item$Settings. */
    public static class class_1793 {
        final Map<class_9331<?>, Object> components = new HashMap<>();

        /**
         * Ignored in this stub; the game needs the key to build the item.
         */
        public class_1792.class_1793 method_63686(class_5321<class_1792> key) { return this; } // registryKey
        /**
         * Ignored here; the game stores the rarity as a component.
         */
        public class_1792.class_1793 method_7894(class_1814 rarity) { return this; } // rarity
        public <T> class_1792.class_1793 component(class_9331<T> type, T value) { components.put(type, value); return this; }
    }
}
