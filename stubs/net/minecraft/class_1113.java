/** Stand-in for Minecraft's client.sound.SoundInstance. */
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775(); // getId
    class_3419 method_4774(); // getCategory
    float method_4781(); // getVolume
    float method_4782(); // getPitch

    static class_5819 method_43221() { return class_5819.create(); } // createRandom

    /** Stand-in for Minecraft's client.sound.SoundInstance$AttenuationType. */
    enum class_1114 {
        field_5478, // NONE
        field_5476  // LINEAR
    }
}
