/** Stand-in for Minecraft's entity.mob.PiglinBrain: a barter drops the loot at the piglin. */
package net.minecraft;

import java.util.List;

public class class_4838 {
    public static void method_24772(class_4836 piglin, List<class_1799> loot) { // doBarter
        if (piglin.method_37908() instanceof class_3218 sw) for (class_1799 s : loot) piglin.method_5775(sw, s);
    }
}
