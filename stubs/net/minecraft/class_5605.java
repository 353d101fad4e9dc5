/** Stand-in for Minecraft's client.model.Dilation. */
package net.minecraft;

public class class_5605 {
    public static final class_5605 field_27715 = new class_5605(0f); // NONE
    final float amount;

    public class_5605(float amount) { this.amount = amount; }
}
