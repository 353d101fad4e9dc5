/** Stand-in for Minecraft's entity.projectile.ProjectileEntity: a thrown or shot entity with an owner. */
package net.minecraft;

public abstract class class_1676 extends class_1297 implements class_8046 {
    protected class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    @Override public class_1297 method_24921() { return owner; } // getOwner
    public void method_7432(class_1297 owner) { this.owner = owner; } // setOwner
    /** Aims along the given direction at the given speed. */
    public void method_7485(double x, double y, double z, float speed, float divergence) { // setVelocity
        method_18799(new class_243(x, y, z).method_1029().method_1021(speed));
    }
    /** What happens when it hits something. */
    protected void method_7488(class_239 hit) {} // onCollision
    public void collide(class_239 hit) { method_7488(hit); }
}
