/**
 * Stand-in for Minecraft's entity.ai.goal.GoalSelector: each tick, running goals that may not
 * continue stop; idle goals start by priority when their controls are free; running goals tick.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class class_1355 {
    private record Entry(int priority, class_1352 goal, boolean[] running) {}
    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) { // add
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running[0] && !e.goal.method_6266()) { e.running[0] = false; e.goal.method_6270(); }
        }
        EnumSet<class_1352.class_4134> busy = EnumSet.noneOf(class_1352.class_4134.class);
        for (Entry e : goals) if (e.running[0]) busy.addAll(e.goal.method_6271());
        for (Entry e : goals) {
            if (e.running[0] || !java.util.Collections.disjoint(busy, e.goal.method_6271())) continue;
            if (e.goal.method_6264()) { e.running[0] = true; e.goal.method_6269(); busy.addAll(e.goal.method_6271()); }
        }
        for (Entry e : goals) if (e.running[0]) e.goal.method_6268();
    }
}
