package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Salto del jugador. En LivingEntity.method_6043; con require=0
 * si el método no coincide en esta versión, simplemente no dispara.
 */
@Mixin(class_1309.class)
public abstract class PlayerJumpMixin {

    @Inject(method = "method_6043()V", at = @At("TAIL"), require = 0)
    private void lansaza$onJump(CallbackInfo ci) {
        // Injected into every living entity's jump; the filter keeps mobs and client players from
        // being reported.
        if (((Object) this) instanceof class_3222 sp) {
            QuizManager.onJump(sp);
        }
    }
}
