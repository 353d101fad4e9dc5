/** Stand-in for Minecraft's client.render.entity.MobEntityRenderer. */
package net.minecraft;

/**
 * Unlike the game, M has no model bound.
 */
public abstract class class_927<T extends class_1308, S extends class_10042, M> extends class_922<T, S, M> {
    protected class_927(class_5617.class_5618 ctx, M model, float shadowRadius) { super(ctx, model, shadowRadius); }
}
