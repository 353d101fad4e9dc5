/** Stand-in for Minecraft's text.OrderedText: here a line of plain text. */
package net.minecraft;

public interface class_5481 {
    String text();
}
