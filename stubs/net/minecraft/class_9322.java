/** Stand-in for Minecraft's component.ComponentHolder. */
package net.minecraft;

public interface class_9322 {
    boolean method_57826(class_9331<?> type); // contains
}
