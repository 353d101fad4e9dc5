/** Stand-in for Minecraft's client.model.ModelPart: a baked model. */
package net.minecraft;

public class class_630 {
    public final String name;

    public class_630(String name) { this.name = name; }
}
