/** Stand-in for Minecraft's client.render.entity.model.PlayerEntityModel. */
package net.minecraft;

public class class_591 extends class_572<class_10034> {
    public class_591(class_630 root) { super(root); }

    /**
     * The dilation is ignored and no model parts are built.
     */
    public static class_5609 method_32028(class_5605 dilation, boolean slim) { return new class_5609(slim ? "player_slim" : "player"); } // getTexturedModelData
}
