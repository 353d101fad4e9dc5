/** Stand-in for Minecraft's util.math.Vec3d: an immutable vector of doubles. */
package net.minecraft;

public class class_243 {
    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }

    public class_243 method_1019(class_243 o) { return new class_243(field_1352 + o.field_1352, field_1351 + o.field_1351, field_1350 + o.field_1350); } // add
    public class_243 method_1020(class_243 o) { return new class_243(field_1352 - o.field_1352, field_1351 - o.field_1351, field_1350 - o.field_1350); } // subtract
    public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); } // multiply
    public double method_1025(class_243 o) { return method_1020(o).method_1026(method_1020(o)); } // squaredDistanceTo
    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; } // dotProduct
    public double method_1033() { return Math.sqrt(method_1026(this)); } // length
    /**
     * Scales by 1/length, which can differ in the last bit from the game, which divides each
     * coordinate by the length.
     */
    public class_243 method_1029() { double l = method_1033(); return l < 1.0E-5 ? new class_243(0, 0, 0) : method_1021(1 / l); } // normalize
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
