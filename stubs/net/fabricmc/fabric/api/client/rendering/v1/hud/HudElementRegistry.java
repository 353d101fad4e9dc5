// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry:
// keeps the mod's HUD elements in order; the host draws them after its own HUD each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds element on top of all elements so far; an id may be used once. */
    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null)
            throw new IllegalArgumentException("HUD element already registered: " + id);
    }

    /** Host side: draws every element, first added first. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (HudElement e : ELEMENTS.values()) e.render(context, tickCounter);
    }
}
