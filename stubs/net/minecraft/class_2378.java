/** Stand-in for Minecraft's registry.Registry: ids to values and back. */
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    class_2960 method_10221(T value); // getId
    Set<class_2960> method_10235(); // getIds
    boolean method_10250(class_2960 id); // containsId
    T get(class_2960 id);
    <V extends T> V add(class_2960 id, V value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { return registry.add(id, value); } // register
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) { return registry.add(key.method_29177(), value); } // register
}
