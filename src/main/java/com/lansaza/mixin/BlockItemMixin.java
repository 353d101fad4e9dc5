/*
 * Notifies QuizManager when a server player places a block through the hooked item method, judging
 * success by whether its result is accepted.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Colocar cualquier bloque. Detectamos éxito con ActionResult.isAccepted().
 */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {

    @Inject(method = "method_7712(Lnet/minecraft/class_1750;)Lnet/minecraft/class_1269;", at = @At("RETURN"))
    private void lansaza$onPlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        class_1269 ret = cir.getReturnValue();
        // Only server-side players (class_3222) count, so a result that is not accepted, or a
        // context without such a player, triggers nothing.
        if (ret.method_23665() && context.method_8036() instanceof class_3222 player) {
            QuizManager.onBlockPlaced(player);
        }
    }
}
