/*
 * Client-side hook that stops cursor-driven rotation of the local player while ClientState holds a
 * lock.
 */
package com.lansaza.mixin;

import com.lansaza.client.ClientState;

import net.minecraft.class_1297;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bloquea la rotación de la cámara del jugador local mientras
 * {@code ClientState.lockEntityId >= 0}.
 */
@Mixin(class_1297.class)
public abstract class EntityLookMixin {

    @Inject(method = "method_5872(DD)V", at = @At("HEAD"), cancellable = true)
    private void lansaza$lockLook(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
        // A negative lockEntityId means unlocked, and other entities keep rotating because only
        // the class_746 instance is checked.
        if (ClientState.lockEntityId >= 0 && ((Object) this) instanceof class_746) {
            // Cancelling at HEAD skips the whole rotation update.
            ci.cancel();
        }
    }
}
