// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: keeps
// the mod's key bindings so the host can list them with its own.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEYS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Returns the same binding. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KEYS.add(keyBinding);
        return keyBinding;
    }

    /** Host side: the registered bindings in registration order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(KEYS);
    }
}
