/** Stand-in for Minecraft's network.PacketByteBuf: a growing byte buffer with var-ints and UTF-8 strings. */
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Reads come only from the bytes given at construction and writes go to a separate stream, so
     * a buffer can't read back what it wrote, unlike the game's buffer.
     */
    private final byte[] in;
    private int read;

    public class_2540() { in = null; }
    public class_2540(byte[] bytes) { in = bytes; }

    public byte[] toByteArray() { return out.toByteArray(); }
    private int next() {
        if (in == null || read >= in.length) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return in[read++] & 0xFF;
    }

    public class_2540 method_10804(int v) { // writeVarInt
        while ((v & ~0x7F) != 0) { out.write((v & 0x7F) | 0x80); v >>>= 7; }
        out.write(v);
        return this;
    }
    public int method_10816() { // readVarInt
        int v = 0, shift = 0, b;
        do {
            b = next();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public class_2540 method_10814(String s) { // writeString
        // Writes a string of any length, while the game refuses strings over 32767 characters.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        out.write(b, 0, b.length);
        return this;
    }
    public String method_19772() { return method_10800(32767); } // readString
    public String method_10800(int max) { // readString(max)
        int n = method_10816();
        // A negative length is not rejected here as it is in the game, so new String throws
        // instead.
        if (n > max * 3) throw new RuntimeException("String too long: " + n);
        String s = new String(in, read, n, StandardCharsets.UTF_8);
        read += n;
        if (s.length() > max) throw new RuntimeException("String longer than " + max);
        return s;
    }
    public class_2540 method_52964(boolean v) { out.write(v ? 1 : 0); return this; } // writeBoolean
    public boolean readBoolean() { return next() != 0; }
    public class_2540 method_52974(long v) { for (int i = 7; i >= 0; i--) out.write((int) (v >>> (i * 8)) & 0xFF); return this; } // writeLong
    public long readLong() { long v = 0; for (int i = 0; i < 8; i++) v = v << 8 | next(); return v; }
}
