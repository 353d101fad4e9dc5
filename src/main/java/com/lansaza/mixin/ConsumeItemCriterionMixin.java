/*
 * Tells QuizManager that a player ate by hooking the consume criterion before it runs and checking
 * the stack for the food component.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1799;
import net.minecraft.class_2010;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Consumir un ítem que lleva el componente de comida.
 */
@Mixin(class_2010.class)
public abstract class ConsumeItemCriterionMixin {

    @Inject(method = "method_8821", at = @At("HEAD"))
    private void lansaza$onConsume(class_3222 player, class_1799 stack, CallbackInfo ci) {
        // Stacks without that component are ignored, so not every consumed item counts.
        if (stack.method_57826(class_9334.field_50075)) QuizManager.onEat(player);
    }
}
