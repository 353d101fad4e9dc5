/** Stand-in for Minecraft's registry.RegistryOps: ops that forward to another and can see the registries. */
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ForwardingOps;

public class class_6903<T> extends ForwardingOps<T> {
    public class_6903(DynamicOps<T> delegate) { super(delegate); }
}
