/** Stand-in for Minecraft's advancement.criterion.TameAnimalCriterion: the game calls trigger when it happens; no progress is kept here. */
package net.minecraft;

public class class_2131 {
    /** The game's one instance (Criteria.TAME_ANIMAL). */
    public static final class_2131 TAME_ANIMAL = new class_2131();

    public void method_9132(class_3222 player, class_1429 animal) {} // trigger
}
