/** Stand-in for Minecraft's item.ItemPlacementContext. */
package net.minecraft;

public class class_1750 extends class_1838 {
    /**
     * The position is used as given, unlike the game, which moves it to the side that was clicked
     * unless the clicked block can be replaced.
     */
    public class_1750(class_1937 world, class_1657 player, class_1799 stack, class_2338 pos) { super(world, player, stack, pos); }
}
