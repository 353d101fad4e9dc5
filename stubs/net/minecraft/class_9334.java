/** Stand-in for Minecraft's component.DataComponentTypes: the component types the mod reads or sets. */
package net.minecraft;

public class class_9334 {
    public static final class_9331<Object> field_50075 = new class_9331.Named<>("food"); // FOOD
    public static final class_9331<Object> field_54197 = new class_9331.Named<>("glider"); // GLIDER
    public static final class_9331<Object> field_54274 = new class_9331.Named<>("death_protection"); // DEATH_PROTECTION
    public static final class_9331<class_1844> field_49651 = new class_9331.Named<>("potion_contents"); // POTION_CONTENTS
}
