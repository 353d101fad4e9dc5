package com.lansaza.mixin;

import net.minecraft.class_2680;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Acceso al setter del BlockState de un BlockDisplay. */
@Mixin(class_8113.class_8115.class)
public interface BlockDisplayInvoker {
    /**
     * The annotation string must match the target method name exactly for the invoker to bind.
     */
    @Invoker("method_48883")
    void lansaza$setBlockState(class_2680 state);
}
