/** Stand-in for Minecraft's registry.RegistryKeys: the keys that name each registry. */
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "item")); // ITEM
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "entity_type")); // ENTITY_TYPE
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "dimension")); // WORLD
    public static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(class_2960.method_60655("minecraft", "item_group"));
    /**
     * Typed by Object here, unlike the game's key, which is typed by the damage type.
     */
    public static final class_5321<class_2378<Object>> DAMAGE_TYPE = class_5321.ofRegistry(class_2960.method_60655("minecraft", "damage_type"));
}
