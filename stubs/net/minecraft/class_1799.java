/** Stand-in for Minecraft's item.ItemStack: an item, a count and the components set on it. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0); // EMPTY

    /** ItemStack.CODEC: {"id": "ns:path", "count": n}. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) return DataResult.error(() -> "Item must not be minecraft:air");
            Map<T, T> m = new java.util.LinkedHashMap<>();
            m.put(ops.createString("id"), ops.createString(class_7923.field_41178.method_10221(stack.item).toString()));
            // Components are not written here, unlike the game's codec, which also encodes the
            // stack's changed components.
            m.put(ops.createString("count"), ops.createInt(stack.count));
            return DataResult.success(ops.createMap(m));
        }
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                class_2960 rid = class_2960.method_12829(id);
                class_1792 item = rid == null ? null : class_7923.field_41178.get(rid);
                if (item == null) return DataResult.error(() -> "Unknown item: " + id);
                // Any count is accepted here; the game's codec rejects counts outside 1 to 99.
                int count = ops.get(input, "count").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
                return DataResult.success(new class_1799(item, count));
            });
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item.method_8389(); this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; } // getItem
    public int method_7947() { return method_7960() ? 0 : count; } // getCount
    public void method_7939(int n) { count = n; } // setCount
    public void method_7934(int n) { count -= n; } // decrement
    public boolean method_7960() { return item == class_1802.AIR || count <= 0; } // isEmpty
    public boolean method_31574(class_1792 other) { return method_7909() == other; } // isOf
    public class_1799 method_7972() { // copy
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) { return (T) components.put(type, value); } // set
    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) { return (T) (components.containsKey(type) ? components.get(type) : item.components.get(type)); }
    @Override public boolean method_57826(class_9331<?> type) { return !method_7960() && (components.containsKey(type) || item.components.containsKey(type)); } // contains
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
