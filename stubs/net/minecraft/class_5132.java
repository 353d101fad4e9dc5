/** Stand-in for Minecraft's entity.attribute.DefaultAttributeContainer: base values of attributes. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5132 {
    static final class_5132 PLAYER = method_26827().method_26868(class_5134.field_23716, 20.0).method_26868(class_5134.field_23721, 1.0).method_26866();
    private final Map<class_6880<?>, Double> values;

    private class_5132(Map<class_6880<?>, Double> values) { this.values = Map.copyOf(values); }

    public static class_5133 method_26827() { return new class_5133(); } // builder
    /**
     * An attribute that was never added gives 0.0 here, where Minecraft's container throws for an
     * attribute it lacks.
     */
    public double get(class_6880<?> attribute) { return values.getOrDefault(attribute, 0.0); }

    /** Stand-in for Minecraft's entity.attribute.DefaultAttributeContainer$Builder. */
    public static class class_5133 {
        private final Map<class_6880<?>, Double> values = new HashMap<>();

        public class_5133 method_26868(class_6880<?> attribute, double base) { values.put(attribute, base); return this; } // add
        public class_5132 method_26866() { return new class_5132(values); } // build
    }
}
