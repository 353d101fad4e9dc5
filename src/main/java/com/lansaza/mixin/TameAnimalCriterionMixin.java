/*
 * Passes every animal taming reported through this criterion to QuizManager before the criterion's
 * own handling runs.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1429;
import net.minecraft.class_2131;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dominar a un animal.
 */
@Mixin(class_2131.class)
public abstract class TameAnimalCriterionMixin {

    @Inject(method = "method_9132", at = @At("HEAD"))
    private void lansaza$onTame(class_3222 player, class_1429 entity, CallbackInfo ci) {
        // The tamed entity is not inspected, so every species counts the same.
        QuizManager.onTame(player);
    }
}
