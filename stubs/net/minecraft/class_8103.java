/** Stand-in for Minecraft's registry.tag.DamageTypeTags. */
package net.minecraft;

public interface class_8103 {
    class_6862<Object> field_42242 = new class_6862<>(class_2960.method_60655("minecraft", "bypasses_invulnerability")); // BYPASSES_INVULNERABILITY
}
