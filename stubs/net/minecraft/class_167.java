/** Stand-in for Minecraft's advancement.AdvancementProgress: done once every criterion is granted. */
package net.minecraft;

import java.util.Set;

public class class_167 {
    private final Set<String> criteria, granted;

    class_167(Set<String> criteria, Set<String> granted) { this.criteria = criteria; this.granted = Set.copyOf(granted); }

    public boolean method_740() { return !criteria.isEmpty() && granted.containsAll(criteria); } // isDone
}
