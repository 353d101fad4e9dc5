/** Stand-in for Minecraft's entity.damage.DamageSources: makes the damage sources of a world. */
package net.minecraft;

import java.util.Set;

public class class_8109 {
    public class_1282 create(class_5321<?> type, class_1297 source, class_1297 attacker) {
        // Only the bypasses_invulnerability tag is given, to the two types vanilla data lists, and
        // other tags such as is_explosion are absent.
        Set<class_6862<?>> tags = type == class_8111.field_42347 || type == class_8111.field_44869 ? Set.of(class_8103.field_42242) : Set.of();
        return new class_1282(type, tags, source, attacker);
    }
    public class_1282 method_48812(class_1309 attacker) { return create(class_8111.MOB_ATTACK, attacker, attacker); } // mobAttack
    public class_1282 method_48815(class_1297 source, class_1297 attacker) { return create(class_8111.INDIRECT_MAGIC, source, attacker); } // indirectMagic
    public class_1282 method_48830() { return create(class_8111.GENERIC, null, null); } // generic
    public class_1282 method_48831() { return create(class_8111.field_42347, null, null); } // outOfWorld
    public class_1282 explosion(class_1297 source) { return create(class_8111.EXPLOSION, source, source); }
    public class_1282 genericKill() { return create(class_8111.field_44869, null, null); }
    public class_1282 method_48802(class_1657 attacker) { return create(class_8111.PLAYER_ATTACK, attacker, attacker); } // playerAttack
}
