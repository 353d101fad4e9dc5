// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry:
// keeps the model data provider of each modded model layer for the host to build the model from.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_5601;
import net.minecraft.class_5607;

public final class EntityModelLayerRegistry {
    private static final Map<class_5601, TexturedModelDataProvider> PROVIDERS = new HashMap<>();

    private EntityModelLayerRegistry() {
    }

    public static void registerModelLayer(class_5601 modelLayer, TexturedModelDataProvider provider) {
        PROVIDERS.put(modelLayer, provider);
    }

    /** Host side: the model data the provider of layer makes, or null if no provider is registered. */
    public static class_5607 get(class_5601 layer) {
        TexturedModelDataProvider provider = PROVIDERS.get(layer);
        return provider == null ? null : provider.createModelData();
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        class_5607 createModelData();
    }
}
