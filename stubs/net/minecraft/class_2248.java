/** Stand-in for Minecraft's block.Block: hardness, collision and the default state. */
package net.minecraft;

import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    final float hardness;
    final boolean collides, replaceable, hasBlockEntity;
    private final class_2680 defaultState;

    public class_2248(float hardness, boolean collides, boolean replaceable, boolean hasBlockEntity) {
        this.hardness = hardness; this.collides = collides; this.replaceable = replaceable; this.hasBlockEntity = hasBlockEntity;
        this.defaultState = new class_2680(this, defaultValues());
    }
    public class_2248(float hardness) { this(hardness, true, false, false); }

    /** The properties this block's states carry, with their default values. */
    protected Map<class_2769<?>, Comparable<?>> defaultValues() { return Map.of(); }

    /** Makes the block entity a state of this block needs, or null. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return null; }

    public class_2680 method_9564() { return defaultState; } // getDefaultState
    public class_1792 method_8389() { return class_1747.BY_BLOCK.getOrDefault(this, class_1802.AIR); } // asItem
    @Override public String toString() { return "Block{" + class_7923.BLOCK.method_10221(this) + "}"; }
}
