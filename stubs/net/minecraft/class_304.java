/** Stand-in for Minecraft's client.option.KeyBinding: a bound key with queued presses and a held state. */
package net.minecraft;

public class class_304 implements Comparable<class_304> {
    private final String translationKey, category;
    private final int code;
    private int timesPressed;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey; this.code = code; this.category = category;
    }
    public class_304(String translationKey, int code, String category) { this(translationKey, class_3675.class_307.field_1668, code, category); }

    /** A key press: held, and one more press queued. */
    public void press() { pressed = true; timesPressed++; }
    public boolean method_1436() { if (timesPressed == 0) return false; timesPressed--; return true; } // wasPressed
    public boolean method_1434() { return pressed; } // isPressed
    public void method_23481(boolean p) { pressed = p; } // setPressed
    public int code() { return code; }
    public String method_1431() { return translationKey; } // getTranslationKey
    public class_2561 method_16007() { return class_2561.method_43470(code >= 32 && code < 127 ? String.valueOf((char) code) : "#" + code); } // getBoundKeyLocalizedText
    @Override public int compareTo(class_304 o) { return translationKey.compareTo(o.translationKey); }
}
