/** Stand-in for Minecraft's entity.damage.DamageTypes: keys of the damage types. */
package net.minecraft;

public interface class_8111 {
    /**
     * These keys are typed by Object, unlike the game's, which are typed by the damage type.
     */
    class_5321<Object> field_42347 = key("out_of_world"); // OUT_OF_WORLD
    class_5321<Object> field_44869 = key("generic_kill"); // GENERIC_KILL
    class_5321<Object> GENERIC = key("generic");
    class_5321<Object> MOB_ATTACK = key("mob_attack");
    class_5321<Object> PLAYER_ATTACK = key("player_attack");
    class_5321<Object> INDIRECT_MAGIC = key("indirect_magic");
    class_5321<Object> EXPLOSION = key("explosion");
    class_5321<Object> ARROW = key("arrow");
    class_5321<Object> FALL = key("fall");

    private static class_5321<Object> key(String id) { return class_5321.method_29179(class_7924.DAMAGE_TYPE, class_2960.method_60655("minecraft", id)); }
}
