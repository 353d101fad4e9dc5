/** Stand-in for Minecraft's client.render.entity.LivingEntityRenderer: a model and a texture per state. */
package net.minecraft;

public abstract class class_922<T extends class_1309, S extends class_10042, M> extends class_897<T, S> {
    protected final M model;

    protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) { super(ctx, shadowRadius); this.model = model; }

    public abstract class_2960 method_3885(S state); // getTexture
    /** The shadow radius for a living entity's state. */
    protected float method_55832(class_10042 state) { return shadowRadius; }
}
