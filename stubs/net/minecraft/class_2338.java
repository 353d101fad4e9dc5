/** Stand-in for Minecraft's util.math.BlockPos: an immutable block position. */
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public long method_10063() { return asLong(x, y, z); } // asLong
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    /**
     * Always builds a new position, even for a zero offset, where the game returns the same
     * position.
     */
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); } // add
    public class_2338 method_10084() { return method_10069(0, 1, 0); } // up
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); } // up(n)
    public class_2338 method_10074() { return method_10069(0, -1, 0); } // down
    public class_2338 method_10093(class_2350 d) { return method_10069(d.dx, d.dy, d.dz); } // offset
    public class_2338.class_2339 method_25503() { return new class_2339(x, y, z); } // mutableCopy

    /** Stand-in for Minecraft's util.math.BlockPos$Mutable. */
    public static class class_2339 extends class_2338 {
        public class_2339(int x, int y, int z) { super(x, y, z); }
        public class_2338.class_2339 method_10100(int dx, int dy, int dz) { x += dx; y += dy; z += dz; return this; } // move
    }
}
