/** Stand-in for Minecraft's client.sound.PositionedSoundInstance. */
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch) {
        super(sound, category, class_5819.create());
        field_5442 = volume; field_5441 = pitch;
    }
    /** A sound in the master category, not positioned in the world. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { // master
        class_1109 s = new class_1109(sound, class_3419.field_15250, volume, pitch);
        s.field_18936 = true;
        s.field_5440 = class_1113.class_1114.field_5478;
        return s;
    }
}
