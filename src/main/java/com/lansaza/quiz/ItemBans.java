package com.lansaza.quiz;

import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Глобальные запреты предметов: список id предметов в GlobalState.bannedItems, общий для всех.
 * Игроки в творческом режиме под запрет не попадают.
 */
public final class ItemBans {
    private ItemBans() {}

    /** Привести ввод к каноническому id ("item" → "minecraft:item"; "mod:name" как есть). null, если нет такого предмета. */
    public static String normalize(String raw) {
        if (raw == null) return null;
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;
        // The input is trimmed and lowercased first, so " Stone " becomes "minecraft:stone".
        // Empty, unparseable or unregistered ids return null.
        if (!s.contains(":")) s = "minecraft:" + s;
        class_2960 id = class_2960.method_12829(s);
        if (id == null || !class_7923.field_41178.method_10250(id)) return null;
        return id.toString();
    }

    /** Запрещён ли предмет (по каноническому id в списке). */
    public static boolean banned(class_1792 item) {
        // With an empty list the registry lookup is skipped entirely.
        if (GlobalState.bannedItems.isEmpty()) return false;
        return GlobalState.bannedItems.contains(class_7923.field_41178.method_10221(item).toString());
    }

    public static boolean banned(class_1799 st) { return !st.method_7960() && banned(st.method_7909()); }

    /** true — предмет запрещён для этого игрока, ему показано сообщение. */
    public static boolean deny(class_3222 p, class_1799 st) {
        if (p.method_68878() || !banned(st)) return false;
        p.method_7353(class_2561.method_43470(QuizManager.english(p)
                ? "§cThis item is disabled by the admin." : "§cЭтот предмет отключён админом."), true);
        return true;
    }

    /** Слоты брони и левой руки, из которых запрещённое снимается в инвентарь. */
    private static final class_1304[] WORN = {
            class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166,
            class_1304.field_6171 };

    /** Проверить экипировку игрока и снять запрещённое в инвентарь. */
    public static void enforce(class_3222 p) {
        // An empty ban list returns before any slot is read.
        if (GlobalState.bannedItems.isEmpty() || p.method_68878() || p.method_7325() || !p.method_5805()) return;
        for (class_1304 slot : WORN) {
            class_1799 st = p.method_6118(slot);
            if (banned(st)) {
                class_1799 moved = st.method_7972();
                // The stack is kept in moved before the slot is emptied, then handed to the
                // inventory.
                p.method_5673(slot, class_1799.field_8037);
                p.method_31548().method_7398(moved);
                if (p.method_6128()) p.method_66281();
                p.method_7353(class_2561.method_43470(QuizManager.english(p)
                        ? "§cThis item is disabled by the admin — moved to your inventory."
                        : "§cЭтот предмет отключён админом — убран в инвентарь."), true);
            }
        }
    }
}
