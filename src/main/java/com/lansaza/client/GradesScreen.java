package com.lansaza.client;

import com.lansaza.net.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Оценки:
 *  вкладка «Игрок» — с листанием по ◀▶: общая строка + 3 общие (техн/ест./гуман),
 *   затем по строке на каждый предмет в две колонки;
 *  вкладка «Топ» — общие оценки всех игроков по убыванию, с пагинацией.
 */
public class GradesScreen extends class_437 {
    /**
     * Names must match the server's subjects() strings exactly; a subject in none of the three
     * sets counts only toward the overall grade.
     */
    private static final Set<String> TECH = Set.of("Физика", "Алгебра", "Геометрия",
            "Химия", "Информатика", "Математика");
    private static final Set<String> NATURAL = Set.of("Биология", "География");
    private static final Set<String> HUMAN = Set.of("Русский язык", "Литература",
            "История России", "Обществознание", "Всеобщая история");

    private boolean topTab = false;       // false = Игрок, true = Топ
    /**
     * -1 makes currentIndex() resolve to our own row on the next access.
     */
    private int playerIndex = -1;         // -1 = наш
    private int topPage = 0;

    public GradesScreen() {
        super(class_2561.method_43470("Оценки"));
    }

    private boolean confirmReset = false;
    private class_4185 resetBtn;

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        method_37063(class_4185.method_46430(class_2561.method_43470("Игрок"),
                b -> topTab = false).method_46434(cx - 102, 6, 100, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Топ"),
                b -> topTab = true).method_46434(cx + 2, 6, 100, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("◀"),
                b -> prev()).method_46434(cx - 150, 30, 20, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("▶"),
                b -> next()).method_46434(cx + 130, 30, 20, 18).method_46431());
        // Сброс — двойной клик: первый метит, второй шлёт на сервер.
        resetBtn = class_4185.method_46430(class_2561.method_43470(resetLabel()), b -> onReset())
                .method_46434(cx - 152, field_22790 - 26, 200, 20).method_46431();
        method_37063(resetBtn);
        method_37063(class_4185.method_46430(class_2561.method_43470("Готово"),
                b -> method_25419()).method_46434(cx + 52, field_22790 - 26, 100, 20).method_46431());
    }

    private String resetLabel() {
        // The label depends on canResetAll(), but the same payload is sent in both cases.
        boolean all = ClientState.grades != null && ClientState.grades.canResetAll();
        if (confirmReset) return "§cТочно? Нажми ещё раз";
        return all ? "Сбросить все оценки" : "Сбросить мои оценки";
    }

    /**
     * The first press only arms; the second sends, and only if the server registered the channel.
     * The label is refreshed after each press.
     */
    private void onReset() {
        if (!confirmReset) {
            confirmReset = true;
        } else {
            confirmReset = false;
            if (ClientPlayNetworking.canSend(Payloads.ResetGrades.ID))
                ClientPlayNetworking.send(new Payloads.ResetGrades(0));
        }
        resetBtn.method_25355(class_2561.method_43470(resetLabel()));
    }

    private List<Payloads.GradeRow> rows() {
        return ClientState.grades == null ? List.of() : ClientState.grades.rows();
    }

    /**
     * Wraps around, e.g. index 0 of 5 rows goes to 4. Top pages stop at 0.
     */
    private void prev() {
        if (topTab) { topPage = Math.max(0, topPage - 1); return; }
        int n = rows().size();
        if (n > 0) playerIndex = (currentIndex() - 1 + n) % n;
    }

    private void next() {
        // No upper bound here; renderTop() pulls topPage back to the last page.
        if (topTab) { topPage++; return; }
        int n = rows().size();
        if (n > 0) playerIndex = (currentIndex() + 1) % n;
    }

    /**
     * Prefers the stored index if still in range, then our own uuid's row, then 0; the result is
     * stored. Returns 0 on an empty list, so callers check for emptiness first.
     */
    private int currentIndex() {
        List<Payloads.GradeRow> r = rows();
        if (playerIndex >= 0 && playerIndex < r.size()) return playerIndex;
        if (field_22787 != null && field_22787.field_1724 != null) {
            String me = field_22787.field_1724.method_5667().toString();
            for (int i = 0; i < r.size(); i++)
                if (r.get(i).uuid().equals(me)) { playerIndex = i; return i; }
        }
        playerIndex = 0;
        return 0;
    }

    /** schoolGrade: correct*20/answered, округление до 0.5 */
    private static double grade(int answered, int correct) {
        if (answered <= 0) return -1; // ещё не отвечал
        return Math.round(correct * 20.0 / answered) / 2.0;
    }

    private static String fmt(double g) {
        // Negative grades show a dash; 8 and up are green, 5 and up yellow, others red. Whole
        // grades drop the ".0".
        if (g < 0) return "§8—";
        String color = g >= 8 ? "§a" : g >= 5 ? "§e" : "§c";
        String num = g == Math.floor(g) ? String.valueOf((int) g) : String.valueOf(g);
        return color + num;
    }

    /** Сумма a/c по группе предметов (null = все). */
    private int[] sumGroup(Payloads.GradeRow r, Set<String> group) {
        int a = 0, c = 0;
        List<String> subj = ClientState.grades.subjects();
        for (int i = 0; i < subj.size(); i++) {
            if (group == null || group.contains(subj.get(i))) {
                a += r.answered()[i];
                c += r.correct()[i];
            }
        }
        return new int[]{a, c};
    }

    private String groupLine(String title, Payloads.GradeRow r, Set<String> group) {
        int[] ac = sumGroup(r, group);
        return "§f" + title + ": " + fmt(grade(ac[0], ac[1]))
                + " §7(верно " + ac[1] + " из " + ac[0] + ")";
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xD0101018);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        resetBtn.method_25355(class_2561.method_43470(resetLabel()));
        // Text drawn after super lands above the widgets.
        super.method_25394(ctx, mouseX, mouseY, delta);
        int cx = field_22789 / 2;
        if (ClientState.grades == null) {
            ctx.method_27534(field_22793, class_2561.method_43470("§7Загрузка..."), cx, field_22790 / 2, -1);
            return;
        }
        List<Payloads.GradeRow> r = rows();
        if (r.isEmpty()) {
            ctx.method_27534(field_22793, class_2561.method_43470("§7Пока никто не отвечал."), cx, field_22790 / 2, -1);
            return;
        }
        if (topTab) renderTop(ctx, cx, r);
        else renderPlayer(ctx, cx, r.get(currentIndex()));
    }

    private void renderPlayer(class_332 ctx, int cx, Payloads.GradeRow r) {
        ctx.method_27534(field_22793, class_2561.method_43470("§6§l" + r.name()), cx, 35, -1);
        int y = 58;
        ctx.method_27534(field_22793, class_2561.method_43470(groupLine("§lОбщая оценка", r, null)), cx, y, -1);
        y += 14;
        ctx.method_27534(field_22793, class_2561.method_43470(groupLine("Технические", r, TECH)), cx, y, -1);
        y += 11;
        ctx.method_27534(field_22793, class_2561.method_43470(groupLine("Естественные", r, NATURAL)), cx, y, -1);
        y += 11;
        ctx.method_27534(field_22793, class_2561.method_43470(groupLine("Гуманитарные", r, HUMAN)), cx, y, -1);
        y += 18;
        // предметы в две колонки
        List<String> subj = ClientState.grades.subjects();
        // Columns are capped at 170 and narrow on small windows; the left one starts at cx-colW-4,
        // the right at cx+4.
        int colW = Math.min(170, field_22789 / 2 - 10);
        for (int i = 0; i < subj.size(); i++) {
            int col = i % 2;
            int row = i / 2;
            int x = cx - colW - 4 + col * (colW + 8);
            String line = "§7" + subj.get(i) + ": " + fmt(grade(r.answered()[i], r.correct()[i]))
                    + " §8(" + r.correct()[i] + "/" + r.answered()[i] + ")";
            ctx.method_27535(field_22793, class_2561.method_43470(line), x, y + row * 11, -1);
        }
    }

    private void renderTop(class_332 ctx, int cx, List<Payloads.GradeRow> r) {
        // Sorts a copy so the shared row list keeps its order. Higher grade first, ties broken by
        // more answers; players with no answers get -1 and sink to the end.
        List<Payloads.GradeRow> sorted = new ArrayList<>(r);
        sorted.sort((a, b) -> {
            var sa = sumGroup(a, null);
            var sb = sumGroup(b, null);
            double ga = grade(sa[0], sa[1]), gb = grade(sb[0], sb[1]);
            if (ga != gb) return Double.compare(gb, ga);
            return Integer.compare(sb[0], sa[0]);
        });
        // At least 5 rows per page, e.g. height 340 gives 20; 45 players then make 3 pages.
        int perPage = Math.max(5, (field_22790 - 100) / 12);
        int pages = Math.max(1, (sorted.size() + perPage - 1) / perPage);
        // Catches next() going past the last page.
        if (topPage >= pages) topPage = pages - 1;
        ctx.method_27534(field_22793, class_2561.method_43470(
                "§6§lТоп игроков §7(стр. " + (topPage + 1) + "/" + pages + ")"), cx, 35, -1);
        int y = 56;
        String me = field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_5667().toString() : "";
        for (int i = topPage * perPage; i < Math.min(sorted.size(), (topPage + 1) * perPage); i++) {
            Payloads.GradeRow row = sorted.get(i);
            var s = sumGroup(row, null);
            // Colours follow overall rank, so only the first page shows the top three.
            String medal = i == 0 ? "§6" : i == 1 ? "§7" : i == 2 ? "§c" : "§f";
            String line = medal + (i + 1) + ". "
                    + (row.uuid().equals(me) ? "§b" : "§f") + row.name()
                    + " §7— " + fmt(grade(s[0], s[1]))
                    + " §8(верно " + s[1] + " из " + s[0] + ")";
            ctx.method_27534(field_22793, class_2561.method_43470(line), cx, y, -1);
            y += 12;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
