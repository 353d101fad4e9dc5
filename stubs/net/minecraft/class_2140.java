/** Stand-in for Minecraft's advancement.criterion.VillagerTradeCriterion: the game calls trigger when it happens; no progress is kept here. */
package net.minecraft;

public class class_2140 {
    /** The game's one instance (Criteria.VILLAGER_TRADE). */
    public static final class_2140 VILLAGER_TRADE = new class_2140();

    public void method_9146(class_3222 player, class_3988 merchant, class_1799 stack) {} // trigger
}
