/** Stand-in for Minecraft's entity.effect.StatusEffects: the effects the mod gives, as registry entries. */
package net.minecraft;

public class class_1294 {
    public static final class_6880<Object> field_5909 = effect("slowness"); // SLOWNESS
    public static final class_6880<Object> field_5901 = effect("mining_fatigue"); // MINING_FATIGUE
    public static final class_6880<Object> field_5911 = effect("weakness"); // WEAKNESS
    public static final class_6880<Object> field_5916 = effect("nausea"); // NAUSEA
    public static final class_6880<Object> field_5919 = effect("blindness"); // BLINDNESS
    public static final class_6880<Object> field_5922 = effect("saturation"); // SATURATION
    public static final class_6880<Object> field_5924 = effect("regeneration"); // REGENERATION
    public static final class_6880<Object> field_5925 = effect("night_vision"); // NIGHT_VISION
    public static final class_6880<Object> field_5912 = effect("glowing"); // GLOWING
    public static final class_6880<Object> field_38092 = effect("darkness"); // DARKNESS

    private static class_6880<Object> effect(String id) { return new class_6880.Named<>("minecraft:" + id); }
}
