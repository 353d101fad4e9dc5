/** Stand-in for Minecraft's command.CommandRegistryAccess. */
package net.minecraft;

public interface class_7157 {}
