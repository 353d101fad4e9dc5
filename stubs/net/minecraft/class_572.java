/** Stand-in for Minecraft's client.render.entity.model.BipedEntityModel. */
package net.minecraft;

public class class_572<T extends class_10034> {
    /**
     * Only the root part is kept, without Minecraft's head, body and limb parts.
     */
    protected final class_630 root;

    public class_572(class_630 root) { this.root = root; }
}
