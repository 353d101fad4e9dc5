/** Stand-in for Minecraft's advancement.PlayerAdvancementTracker: which criteria of which advancements a player has. */
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_2985 {
    private class_3222 field_13391; // owner
    private final Map<class_8779, Set<String>> granted = new HashMap<>();

    public class_2985(class_3222 owner) { this.field_13391 = owner; }

    public class_167 method_12882(class_8779 adv) { // getProgress
        return new class_167(adv.comp_1920().comp_1913().keySet(), granted.getOrDefault(adv, Set.of()));
    }
    public boolean method_12878(class_8779 adv, String criterion) { // grantCriterion
        if (!adv.comp_1920().comp_1913().containsKey(criterion)) return false;
        // Only records the criterion, while the game also hands out rewards and announces a
        // finished advancement.
        return granted.computeIfAbsent(adv, a -> new HashSet<>()).add(criterion);
    }
}
