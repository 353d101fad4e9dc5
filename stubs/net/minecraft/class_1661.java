/** Stand-in for Minecraft's entity.player.PlayerInventory: 36 main slots; armour and offhand live in the player's equipment. */
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263, class_1275 {
    private final class_1657 player;
    private final class_1799[] main = new class_1799[36];

    public class_1661(class_1657 player) { this.player = player; Arrays.fill(main, class_1799.field_8037); }

    @Override public class_1799 method_5438(int slot) { return main[slot]; }
    @Override public int method_5439() { return main.length; }
    @Override public void method_5447(int slot, class_1799 stack) { main[slot] = stack; }
    @Override public void method_5448() { Arrays.fill(main, class_1799.field_8037); }
    @Override public class_2561 method_5477() { return class_2561.method_43470("Inventory"); }

    /** Puts the stack into the first empty slot, or drops it at the player's feet. */
    public void method_7398(class_1799 stack) { // offerOrDrop
        if (stack.method_7960()) return;
        for (int i = 0; i < main.length; i++) {
            if (main[i].method_7960()) { main[i] = stack; return; }
        }
        if (player.method_37908() instanceof class_3218 sw) player.method_5775(sw, stack);
    }
}
