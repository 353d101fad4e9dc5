/** Stand-in for Minecraft's advancement.criterion.ConsumeItemCriterion: the game calls trigger when it happens; no progress is kept here. */
package net.minecraft;

public class class_2010 {
    /** The game's one instance (Criteria.CONSUME_ITEM). */
    public static final class_2010 CONSUME_ITEM = new class_2010();

    public void method_8821(class_3222 player, class_1799 stack) {} // trigger
}
