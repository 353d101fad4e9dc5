/** Stand-in for Minecraft's util.math.MathHelper. */
package net.minecraft;

public class class_3532 {
    /** An angle brought into [-180, 180). */
    public static float method_15393(float degrees) { // wrapDegrees
        float f = degrees % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }
}
