/** Stand-in for Minecraft's util.math.Direction: the six block faces with their offsets. */
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), // DOWN
    field_11036(0, 1, 0),  // UP
    field_11043(0, 0, -1), // NORTH
    field_11035(0, 0, 1),  // SOUTH
    field_11039(-1, 0, 0), // WEST
    field_11034(1, 0, 0);  // EAST

    final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    /** The horizontal direction turned a quarter clockwise, seen from above. */
    public class_2350 method_10170() { // rotateYClockwise
        return switch (this) {
            case field_11043 -> field_11034; case field_11034 -> field_11035;
            case field_11035 -> field_11039; case field_11039 -> field_11043; default -> this;
        };
    }
    public class_2350 method_10160() { return method_10170().method_10170().method_10170(); } // rotateYCounterclockwise
}
