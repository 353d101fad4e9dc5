/*
 * Forwards each villager trade reported through this criterion to QuizManager.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1799;
import net.minecraft.class_2140;
import net.minecraft.class_3222;
import net.minecraft.class_3988;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Canje con aldeano.
 * Firma: (ServerPlayerEntity, MerchantEntity, ItemStack) → void.
 */
@Mixin(class_2140.class)
public abstract class VillagerTradeCriterionMixin {

    /**
     * With require = 0, a signature that does not match leaves the hook inactive instead of
     * failing, and trades then go uncounted.
     */
    @Inject(method = "method_9146(Lnet/minecraft/class_3222;Lnet/minecraft/class_3988;Lnet/minecraft/class_1799;)V", at = @At("HEAD"), require = 0)
    private void lansaza$onTrade(class_3222 player, class_3988 merchant, class_1799 offer, CallbackInfo ci) {
        // The merchant and the offer are ignored, because only the player matters.
        QuizManager.onTrade(player);
    }
}
