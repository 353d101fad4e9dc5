/** Stand-in for Minecraft's registry.Registries: the game's registries as plain maps. */
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_7923 {
    public static final class_2378<class_3414> field_41172 = new Simple<>(); // SOUND_EVENT
    public static final class_7922<class_1299<?>> field_41177 = new Simple<>(); // ENTITY_TYPE
    public static final class_7922<class_1792> field_41178 = new Simple<>(); // ITEM
    public static final class_7922<class_2248> BLOCK = new Simple<>();

    /** An insertion-ordered registry. */
    public static class Simple<T> implements class_7922<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new LinkedHashMap<>();

        public class_2960 method_10221(T value) { return ids.get(value); }
        public Set<class_2960> method_10235() { return byId.keySet(); }
        public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
        /**
         * A missing id gives null here, where Minecraft's defaulted registries, such as blocks and
         * items, give their default entry.
         */
        public T get(class_2960 id) { return byId.get(id); }
        public <V extends T> V add(class_2960 id, V value) {
            if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id);
            byId.put(id, value); ids.put(value, id);
            return value;
        }
        public Iterator<T> iterator() { return byId.values().iterator(); }
    }
}
