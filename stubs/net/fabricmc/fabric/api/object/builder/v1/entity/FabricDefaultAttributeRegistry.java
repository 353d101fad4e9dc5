// Stand-in for Fabric API's net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry:
// keeps the default attribute container of each modded living entity type. The host reads it
// back with get(type) when it creates a living entity of that type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132> CONTAINERS = new HashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    /** Builds the container now; a second registration for the same type replaces the first. */
    public static void register(class_1299<? extends class_1309> type, class_5132.class_5133 builder) {
        CONTAINERS.put(type, builder.method_26866());
    }

    /** Host side: the container registered for type, or null if none was. */
    public static class_5132 get(class_1299<?> type) {
        return CONTAINERS.get(type);
    }
}
