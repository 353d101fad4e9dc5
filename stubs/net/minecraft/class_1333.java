/** Stand-in for Minecraft's entity.ai.control.LookControl: turns the mob to face what it looks at. */
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) { this.mob = mob; }

    public void method_6226(class_1297 target, float maxYaw, float maxPitch) { // lookAt
        double dx = target.method_23317() - mob.method_23317(), dz = target.method_23321() - mob.method_23321();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        mob.method_5847(yaw);
        mob.method_36456(yaw);
    }
}
