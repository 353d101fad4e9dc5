/*
 * Credits a piglin barter to a player through QuizManager when the barter loot method starts.
 */
package com.lansaza.mixin;

import com.lansaza.quiz.QuizManager;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_4836;
import net.minecraft.class_4838;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Canje con piglin.
 */
@Mixin(class_4838.class)
public abstract class PiglinBarterMixin {

    /**
     * Runs before the loot is handed out, and the loot list itself is never examined.
     */
    @Inject(method = "method_24772(Lnet/minecraft/class_4836;Ljava/util/List;)V", at = @At("HEAD"), require = 0)
    private static void lansaza$onBarter(class_4836 piglin, List<class_1799> loot, CallbackInfo ci) {
        // El hook no recibe jugador: se toma el más cercano al piglin (hasta 16 bloques).
        class_1657 pl = piglin.method_37908().method_18460(piglin, 16.0);
        // With no player within 16 blocks nothing is credited, and with several players nearby
        // only the nearest one is credited.
        if (pl instanceof class_3222 sp) {
            QuizManager.onBarter(sp);
        }
    }
}
