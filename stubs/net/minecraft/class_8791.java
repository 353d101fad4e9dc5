/** Stand-in for Minecraft's network.packet.c2s.common.SyncedClientOptions: the client's language. */
package net.minecraft;

public record class_8791(String comp_1951) {}
