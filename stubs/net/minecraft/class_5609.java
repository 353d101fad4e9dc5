/** Stand-in for Minecraft's client.model.ModelData: a model's parts, here only named. */
package net.minecraft;

public class class_5609 {
    final String name;

    public class_5609(String name) { this.name = name; }
}
