package com.lansaza.client;

import com.lansaza.stalin.StalinEntity;

import net.minecraft.class_10017;
import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_909;

/** Клиентский рендер Сталина на двуногой модели. */
public class StalinRenderer extends class_909<StalinEntity, class_10034,
        class_572<class_10034>> {

    private static final class_2960 TEX = class_2960.method_60655("lansaza", "textures/entity/stalin.png");

    /**
     * The model is built from its raw type, so the unchecked warning is suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public StalinRenderer(class_5617.class_5618 ctx) {
        super(ctx, new class_572(
                ctx.method_32167(LansaZaClient.STALIN_LAYER)), 0.5f);
    }

    /**
     * Every state uses the same texture from the lansaza namespace.
     */
    @Override
    public class_2960 method_3885(class_10034 state) { return TEX; }

    /**
     * A new state object is returned on each call.
     */
    @Override
    public class_10034 method_55269() { return new class_10034(); }

    // Общее состояние передаётся в базовую реализацию как состояние живой сущности.
    protected float method_55831(class_10017 state) {
        return super.method_55832((class_10042) state);
    }
}
