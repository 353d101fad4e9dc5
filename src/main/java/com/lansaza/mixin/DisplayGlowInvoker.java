package com.lansaza.mixin;

import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Acceso al override de color de glow de un DisplayEntity. */
@Mixin(class_8113.class)
public interface DisplayGlowInvoker {
    /**
     * Generated invoker; the annotation name must match the target method exactly.
     */
    @Invoker("method_48858")
    void lansaza$setGlowColorOverride(int color);
}
