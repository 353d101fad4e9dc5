/** Stand-in for Minecraft's entity.attribute.EntityAttributes. */
package net.minecraft;

public class class_5134 {
    public static final class_6880<Object> field_23716 = attr("max_health"); // MAX_HEALTH
    public static final class_6880<Object> field_23719 = attr("movement_speed"); // MOVEMENT_SPEED
    public static final class_6880<Object> field_23721 = attr("attack_damage"); // ATTACK_DAMAGE
    public static final class_6880<Object> field_23717 = attr("follow_range"); // FOLLOW_RANGE
    public static final class_6880<Object> field_23718 = attr("knockback_resistance"); // KNOCKBACK_RESISTANCE
    public static final class_6880<Object> field_47761 = attr("step_height"); // STEP_HEIGHT

    /**
     * Entries here carry only an id, with none of the default value or clamped range that
     * Minecraft's attributes have.
     */
    private static class_6880<Object> attr(String id) { return new class_6880.Named<>("minecraft:" + id); }
}
