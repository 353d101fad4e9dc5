/** Stand-in for Minecraft's sound.SoundEvents: the vanilla sounds the mod plays, each known by its intermediary field name. */
package net.minecraft;

/**
 * Each sound's id here is its field's own name under the minecraft namespace, unlike Minecraft,
 * whose sound ids name the sound itself.
 */
public class class_3417 {
    public static final class_6880<class_3414> field_14564 = new class_6880.Named<>("minecraft:field_14564"); // AMBIENT_CAVE
    public static final class_3414 field_14600 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14600"));
    public static final class_3414 field_14703 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14703"));
    public static final class_3414 field_14833 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14833"));
    public static final class_3414 field_14843 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14843"));
    public static final class_3414 field_14879 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14879"));
    public static final class_3414 field_14891 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14891"));
    public static final class_3414 field_14910 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14910"));
    public static final class_3414 field_14940 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_14940"));
    public static final class_3414 field_15045 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_15045"));
    public static final class_3414 field_15171 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_15171"));
    public static final class_3414 field_47195 = class_3414.method_47908(class_2960.method_60655("minecraft", "field_47195"));
}
