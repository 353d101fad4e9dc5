/** Stand-in for Minecraft's client.sound.EntityTrackingSoundInstance: a sound that follows an entity. */
package net.minecraft;

public class class_1106 extends class_1102 {
    public final class_1297 entity;

    public class_1106(class_3414 sound, class_3419 category, float volume, float pitch, class_1297 entity, long seed) {
        super(sound, category, class_5819.create());
        field_5442 = volume; field_5441 = pitch; this.entity = entity;
    }
}
