/**
 * Stand-in for Minecraft's entity.ai.goal.GoalSelector: each tick, running goals that may not
 * continue stop; idle goals start by priority when their controls are free or held by goals of a
 * lower priority (which stop); running goals tick.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_1355 {
    private record Entry(int priority, class_1352 goal, boolean[] running) {}
    private final List<Entry> goals = new ArrayList<>();
    private int ticks;

    public void method_6277(int priority, class_1352 goal) { // add
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void tick() {
        ticks++;
        for (Entry e : goals) {
            if (e.running[0] && !e.goal.method_6266()) { e.running[0] = false; e.goal.method_6270(); }
        }
        for (Entry e : goals) {
            if (e.running[0]) continue;
            // A goal may take controls held only by running goals of a lower priority; those stop.
            List<Entry> holders = new ArrayList<>();
            boolean free = true;
            for (Entry h : goals) {
                if (!h.running[0] || java.util.Collections.disjoint(h.goal.method_6271(), e.goal.method_6271())) continue;
                if (h.priority <= e.priority) free = false;
                holders.add(h);
            }
            if (!free || !e.goal.method_6264()) continue;
            for (Entry h : holders) { h.running[0] = false; h.goal.method_6270(); }
            e.running[0] = true;
            e.goal.method_6269();
        }
        // Goals that need not run every tick run every other tick.
        for (Entry e : goals) if (e.running[0] && (e.goal.method_38846() || ticks % 2 == 0)) e.goal.method_6268();
    }
}
