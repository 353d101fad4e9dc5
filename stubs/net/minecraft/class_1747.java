/** Stand-in for Minecraft's item.BlockItem: an item that places its block. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    static final Map<class_2248, class_1792> BY_BLOCK = new HashMap<>();
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) { super(settings); this.block = block; BY_BLOCK.put(block, this); }

    public class_2248 method_7711() { return block; } // getBlock

    /** Places the block where the context points, if the world accepts it. */
    public class_1269 method_7712(class_1750 ctx) { // place
        class_1937 world = ctx.world;
        if (!world.method_8320(ctx.pos).method_45474()) return class_1269.field_5814;
        if (!world.method_8652(ctx.pos, block.method_9564(), 11)) return class_1269.field_5814;
        if (ctx.method_8036() != null && !ctx.method_8036().method_68878()) ctx.stack.method_7934(1);
        return class_1269.field_5812;
    }
}
