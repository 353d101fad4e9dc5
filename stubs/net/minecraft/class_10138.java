/** Stand-in for Minecraft's item.consume.TeleportRandomlyConsumeEffect: chorus fruit moves the eater up to 8 blocks aside. */
package net.minecraft;

public record class_10138(float diameter) implements class_10134 {
    public class_10138() { this(16f); }

    @Override public boolean method_62866(class_1937 world, class_1799 stack, class_1309 user) {
        if (!(world instanceof class_3218 sw)) return false;
        double r = diameter / 2;
        // Makes one try at the same height, whereas Minecraft's effect tries up to 16 spots that
        // also vary in height.
        double x = user.method_23317() + (world.method_8409().method_43058() - 0.5) * 2 * r;
        double z = user.method_23321() + (world.method_8409().method_43058() - 0.5) * 2 * r;
        return user.method_48105(sw, x, user.method_23318(), z, java.util.Set.of(), user.method_36454(), user.method_36455(), false);
    }
}
