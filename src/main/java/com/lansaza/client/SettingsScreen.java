/*
 * Builds a settings screen where buttons edit fields of the shared ClientConfig.INSTANCE, with a
 * text area below that lists CommandHelp entries in English or Russian according to the game
 * language. method_25426 lays everything out top to bottom with a running y. It stores each button
 * and text line at its unscrolled position and subtracts scroll from it. Button handlers change
 * the config and then call rebuild(), because labels are built from the config only in
 * method_25426; a scroll change also calls rebuild() so buttons get the new offset. Closing saves
 * the config and reopens parent.
 */
package com.lansaza.client;

import com.lansaza.quiz.CommandHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Личные клиентские настройки: напоминание, громкость, подсказчик, АФК и список команд. */
public class SettingsScreen extends class_437 {

    private final class_437 parent;
    /**
     * Pixels the content is shifted up; clampScroll() keeps it between 0 and the overflow of
     * contentH past the visible band.
     */
    private int scroll = 0;
    /**
     * Content height from top() to 6 px below the last text line, set at the end of method_25426.
     */
    private int contentH = 0;
    /**
     * Wrapped text lines with unscrolled y values, cleared and refilled on each method_25426 run
     * and drawn in method_25394.
     */
    private final List<Line> lines = new ArrayList<>();

    private record Line(class_5481 text, int y) {}

    // ===== локализация =====
    private static boolean en() {
        String lang = class_310.method_1551().method_1526().method_4669();
        // A language code such as "en_us" gives English; null or any other code gives Russian.
        return lang != null && lang.startsWith("en");
    }
    private static String remindName(int mode, boolean en) {
        return switch (mode) {
            case ClientConfig.REMIND_TITLE -> en ? "big text (title)" : "на весь экран (title)";
            case ClientConfig.REMIND_SUBTITLE -> en ? "subtitle" : "подзаголовок (subtitle)";
            case ClientConfig.REMIND_CHAT -> en ? "chat" : "в чат";
            // Any mode outside the three named constants is shown as off.
            default -> en ? "off" : "не показывать";
        };
    }

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Школьный Квиз — настройки"));
        this.parent = parent;
    }

    private int top() { return 30; }
    /**
     * Leaves 32 px at the bottom for the Done button, which sits at height minus 26.
     */
    private int bottom() { return this.field_22790 - 32; }

    private class_4185 add(String text, int x, int y, int w, Runnable action) {
        class_4185 b = this.method_37063(class_4185.method_46430(class_2561.method_43470(text), btn -> action.run())
                .method_46434(x, y - scroll, w, 20).method_46431());
        // Hidden unless fully inside top()..bottom() with 2 px slack; with height 240 (bottom 208)
        // and scroll 0, a button at y 200 ends at 220 > 210 and is hidden.
        boolean vis = (y - scroll) >= top() - 2 && (y - scroll + 20) <= bottom() + 2;
        b.field_22764 = vis;
        return b;
    }

    @Override
    protected void method_25426() {
        final ClientConfig c = ClientConfig.INSTANCE;
        final boolean en = en();
        // Width is capped at 300 and keeps 10 px margins on narrow windows; x centres it.
        int w = Math.min(300, this.field_22789 - 20);
        int x = this.field_22789 / 2 - w / 2;
        int y = top() + 4;

        add((en ? "Check reminder: " : "Напоминание о проверке: ") + remindName(c.reminderMode, en), x, y, w, () -> {
            // Cycles through four modes, 0→1→2→3→0.
            c.reminderMode = (c.reminderMode + 1) % 4;
            rebuild();
        });
        y += 24;

        y = volume(x, y, w, en ? "Anthem volume" : "Громкость гимна", c.musicVolume, v -> c.musicVolume = v);
        y = volume(x, y, w, en ? "Screamer volume" : "Громкость скримеров", c.screamerVolume, v -> c.screamerVolume = v);
        y = volume(x, y, w, en ? "Stalin's voice lines" : "Голос Сталина (реплики)", c.voiceVolume, v -> c.voiceVolume = v);

        add((en ? "Stats panel on join: " : "Панель статистики при входе: ") + (c.statsOnJoin ? (en ? "on" : "вкл") : (en ? "off" : "выкл")), x, y, w, () -> {
            c.statsOnJoin = !c.statsOnJoin;
            rebuild();
        });
        y += 24;

        add((en ? "Hint Stalin size: ×" : "Размер Сталина-подсказчика: ×") + c.hintScale, x, y, w, () -> {
            // Cycles 1→2→3→4→1; an out-of-range stored value such as 7 becomes 4.
            c.hintScale = (c.hintScale % 4) + 1;
            rebuild();
        });
        y += 24;

        add((en ? "AFK status (team vote waits 5 s): " : "Статус «АФК» (голосование ждёт 5 с): ") + (c.afk ? (en ? "§eon" : "§eвкл") : (en ? "off" : "выкл")), x, y, w, () -> {
            c.afk = !c.afk;
            // Each toggle clears ClientState.afkSent, whatever the new afk value.
            com.lansaza.client.ClientState.afkSent = false;
            rebuild();
        });
        // 34 instead of 24 leaves an extra 10 px gap before the text list.
        y += 34;

        // ===== прокручиваемый список команд и клавиш =====
        lines.clear();
        y = addText(y, "§6§l" + (en ? "Commands" : "Команды"), w);
        y = addText(y, en ? "§7Everyone:" : "§7Для всех:", w);
        for (CommandHelp.Entry e : CommandHelp.ALL)
            if (!e.admin()) y = addText(y, "§a" + e.usage() + " §7— " + (en ? e.en() : e.ru()), w);
        // Админские команды показываем, если игрока ещё нет, в одиночной игре или при уровне прав 2.
        class_310 mc = class_310.method_1551();
        boolean op = mc.field_1724 == null || mc.method_1542()
                || mc.field_1724.method_64475(2);
        if (op) {
            y += 4;
            y = addText(y, en
                    ? "§cAdmin only (operator; /quiz settings — also the singleplayer host):"
                    : "§cТолько админ (оператор; /quiz settings — ещё и хозяин одиночного мира):", w);
            for (CommandHelp.Entry e : CommandHelp.ALL)
                if (e.admin()) y = addText(y, "§c" + e.usage() + " §7— " + (en ? e.en() : e.ru()), w);
        }
        y += 4;
        y = addText(y, "§6§l" + (en ? "Keys" : "Клавиши"), w);
        y = addText(y, en ? "§7Keys can be changed in Options → Controls → Key Binds."
                          : "§7Клавиши меняются в Настройки → Управление → Привязка клавиш.", w);
        for (CommandHelp.Entry e : CommandHelp.KEYS)
            y = addText(y, "§e" + e.usage() + " §7— " + (en ? e.en() : e.ru()), w);

        // Example: text ending at y 500 gives 500 + 6 − 30 = 476.
        contentH = y + 6 - top();
        int was = scroll;
        clampScroll();
        // The buttons above were placed with the old offset (say, after a resize), so they are
        // placed again with the clamped one.
        if (scroll != was) { rebuild(); return; }

        // «Готово» — постоянная кнопка внизу
        this.method_37063(class_4185.method_46430(class_2561.method_43470(en ? "Done" : "Готово"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 - 26, 150, 20).method_46431());
    }

    /** Громкость: неактивная метка-процент + кнопки -10%/+10%. */
    private int volume(int x, int y, int w, String name, int value, IntConsumer set) {
        final ClientConfig c = ClientConfig.INSTANCE;
        // value is captured when the row is built, so 50 becomes 40 here; the new value only
        // appears after rebuild() runs method_25426 again.
        add("-", x, y, 20, () -> { set.accept(value - 10); c.clamp(); rebuild(); });
        class_4185 label = add(name + ": " + value + "%", x + 24, y, w - 48, () -> { });
        // The middle button has no action and field_22763 is cleared, so it only shows the name
        // and percent.
        label.field_22763 = false;
        add("+", x + w - 20, y, 20, () -> { set.accept(value + 10); c.clamp(); rebuild(); });
        return y + 24;
    }

    private int addText(int y, String text, int wrapW) {
        // Each wrapped line takes 10 px, and 1 px is added after the block; two lines from y 200
        // land at 200 and 210 and return 221.
        for (class_5481 o : this.field_22793.method_1728(class_2561.method_43470(text), wrapW)) {
            lines.add(new Line(o, y));
            y += 10;
        }
        return y + 1;
    }

    private void clampScroll() {
        // Example: contentH 476 with bottom 208 gives a track of 178 and a max of 298; content
        // that fits gives 0.
        int max = Math.max(0, contentH - (bottom() - top()));
        scroll = Math.max(0, Math.min(max, scroll));
    }

    private void rebuild() { this.method_41843(); }

    @Override
    public boolean method_25401(double mx, double my, double hAmount, double vAmount) {
        int prev = scroll;
        // A wheel step of 1.0 moves 24 px, the same as one button row; positive vAmount lowers
        // scroll, moving content down.
        scroll -= (int) Math.round(vAmount * 24);
        clampScroll();
        // Buttons are rebuilt only on a real change, since their positions include scroll; the
        // event is always reported as handled.
        if (scroll != prev) rebuild();
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFD700);

        int w = Math.min(300, this.field_22789 - 20);
        int x = this.field_22789 / 2 - w / 2;
        ctx.method_44379(0, top(), this.field_22789, bottom());
        for (Line l : lines) {
            int ly = l.y() - scroll;
            // Lines up to 10 px above top() are still drawn so a partly visible line shows; the
            // clip set on the line above bounds them.
            if (ly >= top() - 10 && ly <= bottom())
                ctx.method_35720(this.field_22793, l.text(), x, ly, 0xFFFFFFFF);
        }
        ctx.method_44380();

        // полоса прокрутки
        int max = Math.max(0, contentH - (bottom() - top()));
        if (max > 0) {
            int trackH = bottom() - top();
            // The thumb is proportional to the visible share with a 16 px minimum; a track of 178
            // and contentH 476 give 31684 / 476 = 66.
            int barH = Math.max(16, trackH * trackH / Math.max(1, contentH));
            // Example: scroll 149 of max 298 gives 30 + (178 − 66) × 0.5 = 86.
            int barY = top() + (int) ((trackH - barH) * ((double) scroll / max));
            ctx.method_25294(x + w + 4, top(), x + w + 6, bottom(), 0x30FFFFFF);
            ctx.method_25294(x + w + 4, barY, x + w + 6, barY + barH, 0xA0FFFFFF);
            // The scroll hint is shown only while the list is at its very top.
            if (scroll == 0)
                ctx.method_27534(this.field_22793, class_2561.method_43470(en() ? "§8▼ scroll for commands ▼" : "§8▼ ниже — список команд ▼"),
                        this.field_22789 / 2, bottom() - 9, 0xFFFFFFFF);
        }
    }

    @Override
    public void method_25419() {
        // The config is saved before field_22787 is checked, so changes persist even when that
        // field is null.
        ClientConfig.save();
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }
}
