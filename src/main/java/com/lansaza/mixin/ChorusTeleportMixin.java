package com.lansaza.mixin;

import com.lansaza.quiz.HuntManager;
import com.lansaza.quiz.Labyrinth;

import net.minecraft.class_10138;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancela el teletransporte aleatorio de la fruta de coro dentro de la
 * dimensión de lab, avisando a {@code Labyrinth}.
 *
 * <p>Además: HUNT — fuera del lab, la fruta puede contar como "caída" del
 * cazador; en ese caso se da el efecto por aplicado sin teletransportar.
 */
@Mixin(class_10138.class)
public abstract class ChorusTeleportMixin {

    @Inject(method = "method_62866(Lnet/minecraft/class_1937;Lnet/minecraft/class_1799;Lnet/minecraft/class_1309;)Z", at = @At("HEAD"), cancellable = true)
    private void lansaza$noTeleportInLab(class_1937 world, class_1799 stack, class_1309 user,
                                            CallbackInfoReturnable<Boolean> cir) {
        // The client returns untouched so only the server decides whether the teleport happens.
        if (world.method_8608()) return;
        if (world.method_27983() != Labyrinth.LAB) {
            if (user instanceof class_3222 hp
                    && HuntManager.tryHuntFall(hp, 1)) {
                cir.setReturnValue(true);
            }
            return;
        }
        if (user instanceof class_3222 p) {
            Labyrinth.onChorus(p);
        }
        // Inside the lab the teleport is always cancelled, even for non-player users; false
        // reports it as not applied.
        cir.setReturnValue(false);
    }
}
