/** Stand-in for Minecraft's client.util.SkinTextures: the texture of a player's skin. */
package net.minecraft;

public record class_8685(class_2960 texture) {}
