/** Stand-in for Minecraft's util.ActionResult: the outcome of a use or an attack. */
package net.minecraft;

public interface class_1269 {
    class_1269.class_9859 field_5811 = new class_9859(); // PASS
    class_1269.class_9860 field_5812 = new class_9860(); // SUCCESS
    class_1269.class_9857 field_5814 = new class_9857(); // FAIL

    default boolean method_23665() { return this instanceof class_9860; } // isAccepted

    /** Stand-in for Minecraft's util.ActionResult$Fail. */
    final class class_9857 implements class_1269 { @Override public String toString() { return "FAIL"; } }
    /** Stand-in for Minecraft's util.ActionResult$Pass. */
    final class class_9859 implements class_1269 { @Override public String toString() { return "PASS"; } }
    /** Stand-in for Minecraft's util.ActionResult$Success. */
    final class class_9860 implements class_1269 { @Override public String toString() { return "SUCCESS"; } }
}
