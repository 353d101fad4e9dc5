/** Stand-in for Minecraft's entity.effect.StatusEffectInstance: an effect with duration and amplifier. */
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_6880<?> type;
    private final int duration, amplifier;
    private final boolean ambient, showParticles;

    public class_1293(class_6880<?> type, int duration) { this(type, duration, 0); }
    public class_1293(class_6880<?> type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }
    public class_1293(class_6880<?> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.type = type; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.showParticles = showParticles;
    }

    public class_6880<?> method_5579() { return type; } // getEffectType
    public int method_5584() { return duration; } // getDuration
    public int method_5578() { return amplifier; } // getAmplifier
    /**
     * Orders by duration alone, whereas Minecraft's order also weighs ambient and infinite effects
     * and effect colour.
     */
    @Override public int compareTo(class_1293 o) { return Integer.compare(duration, o.duration); }
    @Override public String toString() { return type.method_55840() + " x" + duration + " lvl" + amplifier; }
}
