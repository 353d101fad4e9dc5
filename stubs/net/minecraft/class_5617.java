/** Stand-in for Minecraft's client.render.entity.EntityRendererFactory: makes a renderer from a context. */
package net.minecraft;

import java.util.Map;

public interface class_5617<T extends class_1297> {
    class_897<T, ?> method_32147(class_5618 ctx); // create

    /** Stand-in for Minecraft's client.render.entity.EntityRendererFactory$Context: the baked model parts by layer. */
    class class_5618 {
        private final Map<class_5601, class_5607> layers;

        public class_5618(Map<class_5601, class_5607> layers) { this.layers = layers; }

        public class_630 method_32167(class_5601 layer) { // getPart
            class_5607 data = layers.get(layer);
            if (data == null) throw new IllegalArgumentException("No model for layer " + layer);
            return data.bake();
        }
    }
}
