/** Stand-in for Minecraft's entity.damage.DamageSource: a damage type, its tags and who caused it. */
package net.minecraft;

import java.util.Set;

public class class_1282 {
    final class_5321<?> type;
    final Set<class_6862<?>> tags;
    final class_1297 source, attacker;

    public class_1282(class_5321<?> type, Set<class_6862<?>> tags, class_1297 source, class_1297 attacker) {
        this.type = type; this.tags = tags; this.source = source; this.attacker = attacker;
    }
    public boolean method_48789(class_6862<?> tag) { return tags.contains(tag); } // isIn
    public boolean method_49708(class_5321<?> key) { return type == key; } // isOf
    public class_1297 method_5529() { return attacker; } // getAttacker
    public class_1297 method_5526() { return source; } // getSource
    public String getName() { return type.method_29177().method_12832(); }
}
