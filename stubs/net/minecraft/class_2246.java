/** Stand-in for Minecraft's block.Blocks: the blocks the mod and the host use, registered by id. */
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(0f, false, true, false)); // AIR
    public static final class_2248 STONE = register("stone", new class_2248(1.5f));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(-1f)); // BEDROCK
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(2f)); // COBBLESTONE
    public static final class_2248 field_10327 = register("beacon", new class_2248(3f, true, false, true)); // BEACON
    public static final class_2248 field_10205 = register("gold_block", new class_2248(3f)); // GOLD_BLOCK
    public static final class_2248 field_10171 = register("glowstone", new class_2248(0.3f)); // GLOWSTONE
    public static final class_2248 field_10328 = register("red_terracotta", new class_2248(1.25f)); // RED_TERRACOTTA
    public static final class_2248 field_10153 = register("quartz_block", new class_2248(0.8f)); // QUARTZ_BLOCK
    public static final class_2248 field_10437 = register("quartz_pillar", new class_2248(0.8f)); // QUARTZ_PILLAR
    public static final class_2248 field_10092 = register("magma_block", new class_2248(0.5f)); // MAGMA_BLOCK
    public static final class_2248 field_10114 = register("soul_sand", new class_2248(0.5f)); // SOUL_SAND
    public static final class_2248 field_10343 = register("cobweb", new class_2248(4f, false, false, false)); // COBWEB
    public static final class_2248 field_10494 = register("stone_button", new class_2269(0.5f, false, false, false)); // STONE_BUTTON
    public static final class_2248 field_10033 = register("glass", new class_2248(0.3f)); // GLASS
    public static final class_2248 field_10034 = register("chest", new class_2281()); // CHEST
    /**
     * A trapped chest here gets the ordinary chest entity, while the game gives it its own trapped
     * chest block entity.
     */
    public static final class_2248 field_10380 = register("trapped_chest", new class_2281()); // TRAPPED_CHEST
    /**
     * The barrel gets the same 27-slot chest entity as a chest, while the game gives it its own
     * barrel block entity type.
     */
    public static final class_2248 field_16328 = register("barrel", new class_2248(2.5f, true, false, true) { // BARREL
        @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2621.Chest(pos, state); }
    });
    public static final class_2248 field_9980 = register("crafting_table", new class_2248(2.5f)); // CRAFTING_TABLE
    public static final class_2248 field_10181 = register("furnace", new class_2248(3.5f, true, false, true)); // FURNACE
    public static final class_2248 field_16333 = register("smoker", new class_2248(3.5f, true, false, true)); // SMOKER
    public static final class_2248 field_16334 = register("blast_furnace", new class_2248(3.5f, true, false, true)); // BLAST_FURNACE
    public static final class_2248 SHULKER_BOX = register("shulker_box", new class_2480(2f, true, false, true));
    public static final class_2248 RED_BED = register("red_bed", new class_2244(0.2f, true, false, true));
    public static final class_2248 FIRE = register("fire", new class_4770() {});
    /**
     * Water is a plain non-colliding, replaceable block here, not a fluid block as in the game.
     */
    public static final class_2248 WATER = register("water", new class_2248(100f, false, true, false));

    private static class_2248 register(String id, class_2248 block) {
        return class_7923.BLOCK.add(class_2960.method_60655("minecraft", id), block);
    }
}
