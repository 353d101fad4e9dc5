/** Stand-in for Minecraft's client.sound.MusicTracker: counts how often the game's music was stopped. */
package net.minecraft;

public class class_1142 {
    public int stops;

    public void method_4859() { stops++; } // stop
}
