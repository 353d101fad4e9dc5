/** Stand-in for Minecraft's registry.RegistryWrapper. */
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public interface class_7225 {
    /** Stand-in for Minecraft's registry.RegistryWrapper$WrapperLookup: gives ops that can see the registries. */
    interface class_7874 {
        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) { return new class_6903<>(delegate); } // getOps
    }
}
