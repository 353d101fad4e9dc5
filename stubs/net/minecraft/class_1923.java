/** Stand-in for Minecraft's util.math.ChunkPos: a 16×16 column, packed into a long. */
package net.minecraft;

public class class_1923 {
    public final int field_9181; // x
    public final int field_9180; // z

    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    public long method_8324() { return method_8331(field_9181, field_9180); } // toLong
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; } // toLong
    public static int method_8325(long packed) { return (int) (packed & 0xFFFFFFFFL); } // getPackedX
    public static int method_8332(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); } // getPackedZ
}
