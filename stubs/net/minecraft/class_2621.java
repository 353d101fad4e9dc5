/** Stand-in for Minecraft's block.entity.LootableContainerBlockEntity: a container of stacks with an optional loot table. */
package net.minecraft;

import java.util.Arrays;

public abstract class class_2621 extends class_2586 implements class_1263, class_8934 {
    protected final class_1799[] stacks;
    protected class_5321<?> lootTable;

    protected class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * Reads the slot directly, while the game first fills the container from any loot table it
     * still has.
     */
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    @Override public int method_5439() { return stacks.length; }
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
    @Override public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }
    @Override public class_5321<?> method_54869() { return lootTable; }
    public void setLootTable(class_5321<?> key) { lootTable = key; }

    /** A chest or barrel of 27 slots. */
    public static class Chest extends class_2621 {
        public Chest(class_2338 pos, class_2680 state) { super(pos, state, 27); }
    }
}
