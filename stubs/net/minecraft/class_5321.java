/** Stand-in for Minecraft's registry.RegistryKey: one instance per (registry, id), so == compares keys. */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5321<T> {
    /**
     * Keys stay in this map for good, unlike the game's weak interner; either way, each registry
     * and id gets one instance.
     */
    private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
    private final class_2960 registry, value;

    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) { // of
        return (class_5321<T>) KEYS.computeIfAbsent(registry.value + "/" + id, k -> new class_5321<>(registry.value, id));
    }
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return (class_5321<class_2378<T>>) KEYS.computeIfAbsent("root/" + id, k -> new class_5321<>(class_2960.method_60655("minecraft", "root"), id));
    }
    public class_2960 method_29177() { return value; } // getValue
    public class_2960 getRegistry() { return registry; }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
