/** Stand-in for Minecraft's sound.SoundEvent: a sound known by its id. */
package net.minecraft;

public record class_3414(class_2960 id) {
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id); } // of
    public class_2960 method_14833() { return id; } // id
}
