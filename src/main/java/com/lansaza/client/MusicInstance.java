package com.lansaza.client;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Фоновый трек без затухания по расстоянию, с громкостью музыки из настроек.
 */
public class MusicInstance extends class_1102 {
    public MusicInstance(class_3414 sound) {
        super(sound, class_3419.field_15250, class_1113.method_43221());
        this.field_5446 = false;
        this.field_5451 = 0;
        this.field_18936 = true; // всегда «рядом» — играет одинаково в UI и на уши
        this.field_5440 = class_1113.class_1114.field_5478;
        // Volume is read once, so changing the setting does not affect a track that is already
        // playing.
        this.field_5442 = ClientConfig.INSTANCE.music();
        this.field_5441 = 1.0f;
        this.field_5439 = 0.0;
        this.field_5450 = 0.0;
        this.field_5449 = 0.0;
    }
}
