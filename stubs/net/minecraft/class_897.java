/** Stand-in for Minecraft's client.render.entity.EntityRenderer: makes render states; draws nothing. */
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected final float shadowRadius;

    protected class_897(class_5617.class_5618 ctx, float shadowRadius) { this.shadowRadius = shadowRadius; }

    public abstract S method_55269(); // createRenderState
    protected float method_55831(class_10017 state) { return shadowRadius; } // getShadowRadius
}
