/** Stand-in for Minecraft's item.ItemGroups: the keys of the creative tabs. */
package net.minecraft;

public class class_7706 {
    public static final class_5321<class_1761> field_41062 = class_5321.method_29179(class_7924.ITEM_GROUP, class_2960.method_60655("minecraft", "ingredients")); // INGREDIENTS
}
