/** Stand-in for Minecraft's text.Text: a piece of chat text. */
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String s) { return new class_5250(s); } // literal
    String getString();
    class_5481 method_30937(); // asOrderedText
}
