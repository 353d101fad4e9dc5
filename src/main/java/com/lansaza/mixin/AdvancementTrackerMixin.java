/*
 * Reports to QuizManager each advancement that goes from incomplete to complete through the hooked
 * criterion grant. The HEAD hook saves in an instance field whether the advancement was already
 * done, and the RETURN hook of the same call reads it. A notification goes out only when the grant
 * succeeded, a server player is set, the advancement was not done before, it has criteria, and it
 * is done afterwards.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Avances completados por el jugador.
 * Detectamos el paso false→true del avance observando su estado
 * ANTES de otorgar el criterio.
 */
@Mixin(class_2985.class)
public abstract class AdvancementTrackerMixin {

    @Shadow private class_3222 field_13391;
    @Shadow public abstract class_167 method_12882(class_8779 advancementEntry);

    /**
     * Carries the before-grant completion flag from the HEAD hook to the RETURN hook, and is
     * overwritten on every call.
     */
    @Unique private boolean lansaza$wasDone;

    @Inject(method = "method_12878(Lnet/minecraft/class_8779;Ljava/lang/String;)Z", at = @At("HEAD"), require = 0)
    private void lansaza$beforeGrant(class_8779 advancement, String criterionName,
                                        CallbackInfoReturnable<Boolean> cir) {
        lansaza$wasDone = method_12882(advancement).method_740();
    }

    @Inject(method = "method_12878(Lnet/minecraft/class_8779;Ljava/lang/String;)Z", at = @At("RETURN"), require = 0)
    private void lansaza$onGrant(class_8779 advancement, String criterionName,
                                    CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue() || field_13391 == null || lansaza$wasDone) return;
        // IMPORTANTE: ignoramos avances SIN criterios.
        if (advancement.comp_1920().comp_1913().isEmpty()) return;
        // Checked again after the grant because one granted criterion does not finish an
        // advancement that still needs others.
        if (method_12882(advancement).method_740()) {
            QuizManager.onAdvancement(field_13391);
        }
    }
}
