/** Stand-in for Minecraft's item.Items: the items the mod and the host use, registered by id. */
package net.minecraft;

public class class_1802 {
    public static final class_1792 AIR = register("air", new class_1792(new class_1792.class_1793()));
    /**
     * These are plain items with no behavior here, while the game gives the ender pearl, firework
     * rocket, wind charge, trident, bow, arrow, splash potion and boat their own item classes.
     */
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(new class_1792.class_1793())); // ENDER_PEARL
    public static final class_1792 field_8639 = register("firework_rocket", new class_1792(new class_1792.class_1793())); // FIREWORK_ROCKET
    public static final class_1792 field_49098 = register("wind_charge", new class_1792(new class_1792.class_1793())); // WIND_CHARGE
    public static final class_1792 field_8547 = register("trident", new class_1792(new class_1792.class_1793())); // TRIDENT
    public static final class_1792 field_8102 = register("bow", new class_1792(new class_1792.class_1793())); // BOW
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793())); // ARROW
    public static final class_1792 field_8436 = register("splash_potion", new class_1792(new class_1792.class_1793())); // SPLASH_POTION
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793())); // DIAMOND
    public static final class_1792 field_8533 = register("oak_boat", new class_1792(new class_1792.class_1793())); // OAK_BOAT
    /**
     * Component values here are marker strings, not the game's component records.
     */
    public static final class_1792 CHORUS_FRUIT = register("chorus_fruit", new class_1792(new class_1792.class_1793().component(class_9334.field_50075, "food")));
    public static final class_1792 BREAD = register("bread", new class_1792(new class_1792.class_1793().component(class_9334.field_50075, "food")));
    public static final class_1792 ELYTRA = register("elytra", new class_1792(new class_1792.class_1793().component(class_9334.field_54197, "glider")));
    public static final class_1792 TOTEM_OF_UNDYING = register("totem_of_undying", new class_1792(new class_1792.class_1793().component(class_9334.field_54274, "totem")));
    public static final class_1792 DIAMOND_SWORD = register("diamond_sword", new class_1792(new class_1792.class_1793()));
    public static final class_1792 DIAMOND_HELMET = register("diamond_helmet", new class_1792(new class_1792.class_1793()));
    public static final class_1792 WATER_BUCKET = register("water_bucket", new class_1755(new class_1792.class_1793()));
    public static final class_1792 STONE = register("stone", new class_1747(class_2246.STONE, new class_1792.class_1793()));
    public static final class_1792 CHEST = register("chest", new class_1747(class_2246.field_10034, new class_1792.class_1793()));

    private static class_1792 register(String id, class_1792 item) {
        return class_7923.field_41178.add(class_2960.method_60655("minecraft", id), item);
    }
}
