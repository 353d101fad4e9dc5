/*
 * Guards block changes in the lab world by asking LabProtect before each set or break on a world.
 * Both hooks run at HEAD and, when a change is refused, return false at once so the original
 * change never happens. Worlds that are not the lab are left untouched.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.LabProtect;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Protección del lab: LabProtect decide qué cambios de bloques se permiten. */
@Mixin(class_1937.class)
public abstract class WorldProtectMixin {

    @Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void lansaza$protectSet(class_2338 pos, class_2680 state, int flags,
                                        int maxUpdateDepth, CallbackInfoReturnable<Boolean> cir) {
        class_1937 w = (class_1937) (Object) this;
        // isLab is checked first, so allowSet is consulted only for the lab world.
        if (LabProtect.isLab(w) && !LabProtect.allowSet(w, pos, state)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_30093(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;I)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void lansaza$protectBreak(class_2338 pos, boolean drop, class_1297 breaker,
                                          int maxUpdateDepth, CallbackInfoReturnable<Boolean> cir) {
        class_1937 w = (class_1937) (Object) this;
        // A refusal ignores drop and breaker, so the block stays and nothing drops no matter who
        // broke it.
        if (LabProtect.isLab(w) && !LabProtect.allowBreak(w, pos)) {
            cir.setReturnValue(false);
        }
    }
}
