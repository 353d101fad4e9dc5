/** Stand-in for Minecraft's text.MutableText: here plain literal text. */
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text;

    public class_5250(String s) { text = new StringBuilder(s); }

    /**
     * The other text's string is copied in now, where Minecraft keeps the text itself as a
     * sibling.
     */
    public class_5250 method_10852(class_2561 other) { text.append(other.getString()); return this; } // append
    public class_5250 method_27693(String s) { text.append(s); return this; } // append
    @Override public String getString() { return text.toString(); }
    @Override public class_5481 method_30937() { String s = getString(); return () -> s; }
    @Override public String toString() { return getString(); }
}
