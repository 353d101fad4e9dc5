package com.lansaza.quiz;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4770;

/**
 * Защита блоков лабиринта (измерение Labyrinth.LAB).
 * Игрокам можно только зажигать огонь на воздухе и тушить его; остальные изменения
 * блоков запрещены. Правки самого мода идут через set(), правки админа — при adminEdit.
 */
public final class LabProtect {
    private LabProtect() {}

    /**
     * This is a counter rather than a flag so nested set() calls keep the bypass until the
     * outermost one finishes. The finally block restores it even if the call throws.
     */
    private static int bypass = 0;
    public static boolean adminEdit = false;   // разрешить админу править лабиринт

    public static boolean isLab(class_1937 w) { return !w.method_8608() && w.method_27983() == Labyrinth.LAB; }

    /** setBlock в обход защиты (для правок лабиринта самим модом). */
    public static void set(class_3218 w, class_2338 pos, class_2680 state, int flags) {
        bypass++;
        try { w.method_8652(pos, state, flags); } finally { bypass--; }
    }

    /**
     * Разрешать ли замену блока в лабиринте (проверка — ДО фактической установки).
     * Можно: правки в обход защиты, замена блока на тот же, огонь на месте воздуха,
     * а огонь можно заменить воздухом или другим огнём.
     */
    public static boolean allowSet(class_1937 w, class_2338 pos, class_2680 now) {
        if (bypass > 0 || adminEdit) return true;
        class_2680 old = w.method_8320(pos);
        // The same block with a different state is always allowed.
        if (old.method_26204() == now.method_26204()) return true;
        if (old.method_26204() instanceof class_4770)
            return now.method_26215() || now.method_26204() instanceof class_4770;
        // Otherwise only air turning into fire passes. Every other change is refused.
        return old.method_26215() && now.method_26204() instanceof class_4770;
    }

    /** Можно ли сломать блок: без обхода защиты — только огонь. */
    public static boolean allowBreak(class_1937 w, class_2338 pos) {
        // Without bypass or admin editing, fire is the only block that can be broken.
        return bypass > 0 || adminEdit
                || w.method_8320(pos).method_26204() instanceof class_4770;
    }
}
