package com.lansaza.mixin;

import com.lansaza.quiz.HuntManager;
import com.lansaza.quiz.Labyrinth;
import com.lansaza.quiz.QuizManager;

import net.minecraft.class_1297;
import net.minecraft.class_1684;
import net.minecraft.class_239;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Impacto de la perla de ender. Si el dueño está en el lab, en sesión de lab
 * o con el lab pendiente, la perla se descarta sin efecto. Fuera de eso, HUNT
 * puede tratar el impacto como "caída" y descartarla igualmente.
 */
@Mixin(class_1684.class)
public abstract class EnderPearlFallMixin {

    @Inject(method = "method_7488(Lnet/minecraft/class_239;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void lansaza$huntFall(class_239 hit, CallbackInfo ci) {
        class_1684 self = (class_1684) (Object) this;
        // Client-side copies are left alone; only the server discards the pearl.
        if (self.method_37908().method_8608()) return;
        class_1297 owner = self.method_24921();
        // The lab check runs first, so a pearl tied to the lab never reaches tryHuntFall.
        if (owner instanceof class_3222 lp
                && (lp.method_51469().method_27983() == Labyrinth.LAB
                    || Labyrinth.inSession(lp)
                    || QuizManager.get(lp).labyrinthPending)) {
            // Cancelling at HEAD skips the normal impact handling, so the pearl must be discarded
            // here or it stays in the world.
            self.method_31472(); // discard
            ci.cancel();
            return;
        }
        // A null or non-player owner falls through and the impact proceeds normally.
        if (owner instanceof class_3222 p && HuntManager.tryHuntFall(p, 0)) {
            self.method_31472(); // discard
            ci.cancel();
        }
    }
}
