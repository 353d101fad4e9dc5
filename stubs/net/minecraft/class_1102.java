/** Stand-in for Minecraft's client.sound.AbstractSoundInstance: a sound event with its playback settings. */
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected final class_5819 random;
    protected float field_5442 = 1f; // volume
    protected float field_5441 = 1f; // pitch
    protected double field_5439, field_5450, field_5449; // x, y, z
    protected boolean field_5446; // repeat
    protected int field_5451; // repeatDelay
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476; // attenuationType
    protected boolean field_18936; // relative

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) { this.sound = sound; this.category = category; this.random = random; }

    @Override public class_2960 method_4775() { return sound.id(); }
    @Override public class_3419 method_4774() { return category; }
    /**
     * Returns the field as it is, whereas Minecraft scales it by the loaded sound's own volume or
     * pitch.
     */
    @Override public float method_4781() { return field_5442; }
    @Override public float method_4782() { return field_5441; }
    public boolean isRepeatable() { return field_5446; }
}
