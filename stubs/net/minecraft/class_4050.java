/** Stand-in for Minecraft's entity.EntityPose. */
package net.minecraft;

public enum class_4050 {
    field_18076, // STANDING
    field_18081  // CROUCHING
}
