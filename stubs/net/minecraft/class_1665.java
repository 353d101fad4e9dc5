/** Stand-in for Minecraft's entity.projectile.PersistentProjectileEntity: an arrow-like projectile. */
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1665.class_1666 field_7572 = class_1666.field_7592; // pickupType
    private double damage = 2.0;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }

    public void method_7438(double d) { damage = d; } // setDamage
    public double method_7448() { return damage; } // getDamage

    /** Stand-in for Minecraft's entity.projectile.PersistentProjectileEntity$PickupPermission. */
    public enum class_1666 {
        field_7592, // DISALLOWED
        field_7593  // ALLOWED
    }
}
