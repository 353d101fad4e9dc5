/*
 * Renders the quiz overlay from the shared ClientState fields and sends the player's choices to
 * the server as Payloads packets. Building the screen creates up to four answer buttons and three
 * hint buttons. Each tick rebuilds the screen when ClientState.quiz carries a new qid, locks the
 * answers once the player has answered or a result arrives, and refreshes the hint buttons from
 * ClientState.hint. Rendering checks mode 4 first, then the modes accepted by
 * LansaZaClient.series, and otherwise draws a countdown bar. It then draws the subject, the
 * wrapped question, the team voter heads, one status line and the hint bubble.
 */
package com.lansaza.client;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;

/**
 * The in-game quiz overlay: question text, timer bar and 4 answer buttons.
 */
public class QuizScreen extends class_437 {

    /**
     * Answer buttons in option order, so index i here is the option index sent in Answer and the
     * index that render uses to place voter heads.
     */
    private final List<class_4185> optionButtons = new ArrayList<>();
    /**
     * The qid the current buttons were built for; it is -1 until the first build, and tick
     * compares it with the open quiz to detect a new question.
     */
    private int builtQid = -1;
    private class_4185 hintBtn, yesBtn, noBtn;
    /**
     * Set by the first single-hint click so later clicks send nothing; each rebuild clears it.
     */
    private boolean hintPressed = false;

    private static final class_2960 SPRITE =
            class_2960.method_60655("lansaza", "textures/gui/stalin_sprite.png");

    public QuizScreen() {
        super(class_2561.method_43470("Квиз"));
    }

    /**
     * True for every mode that LansaZaClient.series accepts, and false while no quiz is open.
     */
    private static boolean capture() {
        return ClientState.quiz != null && LansaZaClient.series(ClientState.quiz.mode());
    }

    private static boolean death() {
        // Mode 4 selects the interrogation header with a two-mistake counter, and render checks it
        // before capture().
        return ClientState.quiz != null && ClientState.quiz.mode() == 4;
    }

    private static boolean team() {
        // Mode 3 gets narrower answer buttons, yes/no hint voting and voter heads beside the
        // options.
        return ClientState.quiz != null && ClientState.quiz.mode() == 3;
    }

    @Override
    protected void method_25426() {
        // Cleared first because this runs again for each new question; otherwise the old buttons
        // would keep the low indices that onPick and the vote heads rely on.
        optionButtons.clear();
        Payloads.OpenQuiz q = ClientState.quiz;
        if (q == null) return;
        builtQid = q.qid();
        // Team mode leaves 110 px of margin instead of 40 so the heads drawn right of each button
        // fit; e.g. width 300 gives min(280,190)=190 in team mode and min(320,260)=260 otherwise.
        int bw = team() ? Math.min(280, field_22789 - 110) : Math.min(320, field_22789 - 40);
        int bh = 20;
        // Capture layouts start 10 px below centre and the others 6 px above it, because the
        // capture header takes more lines.
        int startY = field_22790 / 2 + (capture() ? 10 : -6);
        int x = field_22789 / 2 - bw / 2;
        // At most four options get buttons even if the payload lists more; with 20 px buttons and
        // 4 px gaps, option i sits at startY + 24*i.
        for (int i = 0; i < q.options().size() && i < 4; i++) {
            // Copied into a final local so each lambda sends its own index.
            final int idx = i;
            class_4185 btn = class_4185.method_46430(class_2561.method_43470((i + 1) + ") " + q.options().get(i)),
                            b -> onPick(idx))
                    .method_46434(x, startY + i * (bh + 4), bw, bh).method_46431();
            // A rebuild that happens after answering keeps the new buttons disabled.
            btn.field_22763 = !ClientState.answered;
            optionButtons.add(btn);
            method_37063(btn);
        }
        int hy = field_22790 - 24;
        int hx = field_22789 - 156;
        // A rebuild allows one single-hint request again for the new question.
        hintPressed = false;
        hintBtn = method_37063(class_4185.method_46430(class_2561.method_43470("Подсказка"), b -> {
            Payloads.OpenQuiz cq = ClientState.quiz;
            if (cq == null || hintPressed) return;
            hintPressed = true;
            // Sends UseHint with value 1, the same value the yes vote button sends.
            ClientPlayNetworking.send(new Payloads.UseHint(cq.qid(), 1));
        }).method_46434(hx, hy, 150, 20).method_46431());
        // The yes and no buttons share the bottom row with the hint button; yes sends 1 and no
        // sends 0 for the current qid.
        yesBtn = method_37063(class_4185.method_46430(class_2561.method_43470("§aЗа подсказку"), b -> {
            Payloads.OpenQuiz cq = ClientState.quiz;
            if (cq == null) return;
            ClientPlayNetworking.send(new Payloads.UseHint(cq.qid(), 1));
        }).method_46434(field_22789 - 206, hy, 100, 20).method_46431());
        noBtn = method_37063(class_4185.method_46430(class_2561.method_43470("§cПротив"), b -> {
            Payloads.OpenQuiz cq = ClientState.quiz;
            if (cq == null) return;
            ClientPlayNetworking.send(new Payloads.UseHint(cq.qid(), 0));
        }).method_46434(field_22789 - 104, hy, 100, 20).method_46431());
        // Applies the hint state at once rather than waiting for the first tick.
        updateHintButtons();
    }

    private void updateHintButtons() {
        // Nothing to update before the first build creates the buttons.
        if (hintBtn == null) return;
        Payloads.OpenQuiz q = ClientState.quiz;
        Payloads.HintInfo h = ClientState.hint;
        // Hint info counts only when its qid matches the open question; info for another qid hides
        // all three buttons.
        boolean has = q != null && h != null && h.qid() == q.qid();
        // All three buttons start hidden, so each early return below leaves none of them visible.
        yesBtn.field_22764 = noBtn.field_22764 = hintBtn.field_22764 = false;
        if (!has || h.used() || ClientState.resultShown) return;
        // During an active team vote the player sees yes/no until they vote (myVote below zero);
        // after that they see a disabled tally on the hint button.
        if (team() && h.voteActive()) {
            String tally = " §7(" + h.yes() + "/" + h.total() + ")";
            if (h.myVote() < 0) {
                yesBtn.field_22764 = noBtn.field_22764 = true;
                yesBtn.method_25355(class_2561.method_43470("§aЗа" + tally));
                noBtn.method_25355(class_2561.method_43470("§cПротив §7(" + h.no() + ")"));
            } else {
                hintBtn.field_22764 = true;
                hintBtn.field_22763 = false;
                hintBtn.method_25355(class_2561.method_43470("§7за " + h.yes() + " / против " + h.no() + " из " + h.total()));
            }
            return;
        }
        // Outside a vote, the hint button shows only while hints remain.
        if (h.count() <= 0) return;
        hintBtn.field_22764 = true;
        // Enabled only before answering; in solo modes one press disables it, while in team mode
        // hintPressed does not.
        hintBtn.field_22763 = !ClientState.answered && (!hintPressed || team());
        hintBtn.method_25355(class_2561.method_43470("§eПодсказка ×" + h.count()
                + (team() ? " §7(голосование)" : "")));
    }

    private void onPick(int idx) {
        Payloads.OpenQuiz q = ClientState.quiz;
        // After the first pick, answered is set, so later clicks and rebuilt buttons send nothing.
        if (q == null || ClientState.answered) return;
        ClientState.answered = true;
        for (class_4185 b : optionButtons) b.field_22763 = false;
        // Pairs the chosen option index with the qid of the open quiz.
        ClientPlayNetworking.send(new Payloads.Answer(q.qid(), idx));
    }

    @Override
    public void method_25393() {
        Payloads.OpenQuiz q = ClientState.quiz;
        // A new qid triggers the screen rebuild, so the buttons, builtQid and hintPressed match
        // the new question.
        if (q != null && q.qid() != builtQid) method_41843();
        // Re-locks the answers every tick, which also covers a result that arrives before any
        // pick.
        if (ClientState.answered || ClientState.resultShown) {
            for (class_4185 b : optionButtons) b.field_22763 = false;
        }
        updateHintButtons();
    }

    /** Bubble with Stalin's hint shown in the lower left corner next to the character. */
    private void renderHintReveal(class_332 ctx, Payloads.OpenQuiz q) {
        // Drawn only for the revealed question and only until revealUntilMs passes.
        if (ClientState.revealQid != q.qid() || System.currentTimeMillis() >= ClientState.revealUntilMs) return;
        int scale = ClientConfig.INSTANCE.hintScale;
        // The 16 by 32 sprite is scaled by hintScale; e.g. scale 3 gives a 48 by 96 box drawn 8 px
        // from the bottom-left corner.
        int sw = 16 * scale, sh = 32 * scale;
        int x = 8, y = field_22790 - sh - 8;
        ctx.method_25302(class_10799.field_56883, SPRITE, x, y, 0.0F, 0.0F, sw, sh, 16, 32, 16, 32);

        int optW = optionButtons.isEmpty() ? 320 : optionButtons.get(0).method_25368();
        // Free width left of the answer column; e.g. width 480 with 320 px buttons and scale 3
        // gives 80-8-48-18 = 6, which the next line raises to 90.
        int freeLeft = (field_22789 - optW) / 2 - x - sw - 18;
        int maxW = Math.max(90, Math.min(190, freeLeft));
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(ClientState.revealText), maxW);
        int bw = 0;
        for (class_5481 l : lines) bw = Math.max(bw, field_22793.method_30880(l));
        // 10 px of padding, 5 on each side, matching the text offset bx+5.
        bw += 10;
        int bh = lines.size() * 10 + 8;
        int bx = x + sw + 8;
        // Centred vertically on the sprite's top edge but never above y=4.
        int by = Math.max(4, y - bh / 2);
        ctx.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xFF000000);
        ctx.method_25294(bx, by, bx + bw, by + bh, 0xFFFFFFFF);
        // The pointer sits 4*scale below the sprite top, clamped to stay inside the bubble's
        // height.
        int ty = Math.min(by + bh - 4, Math.max(by + 4, y + 4 * scale));
        // Two overlapping rectangles form the pointer: a black outline, then a white fill that
        // covers the bubble's left border.
        ctx.method_25294(bx - 8, ty, bx - 2, ty + 4, 0xFF000000);
        ctx.method_25294(bx - 6, ty + 1, bx, ty + 3, 0xFFFFFFFF);
        int ly = by + 5;
        for (class_5481 l : lines) {
            ctx.method_51430(field_22793, l, bx + 5, ly, 0xFF202020, false);
            ly += 10;
        }
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Capture modes get a dark red tint and the other modes translucent black.
        ctx.method_25294(0, 0, field_22789, field_22790, capture() ? 0xD0300000 : 0xC0000000);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        Payloads.OpenQuiz q = ClientState.quiz;
        if (q == null) return;
        int cx = field_22789 / 2;
        long now = System.currentTimeMillis();
        // Clamped at zero so a passed deadline shows 0 rather than a negative time.
        long msLeft = Math.max(0, ClientState.quizDeadlineMs - now);
        int y;

        if (death()) {
            y = 14;
            ctx.method_27534(field_22793, class_2561.method_43470("§4§lДОПРОС"), cx, y, 0xFFFF5555);
            y += 12;
            ctx.method_27534(field_22793, class_2561.method_43470("§7Ответь на " + q.qTotal()
                    + " вопросов, пока играет гимн. 1 ошибка — ничего,"), cx, y, 0xFFCCCCCC);
            y += 10;
            ctx.method_27534(field_22793, class_2561.method_43470("§7вторая — инвентарь пропадёт. Сдашь — вещи вернутся при возрождении."), cx, y, 0xFFCCCCCC);
            y += 14;
            // Truncated seconds shown as m:ss; e.g. 75500 ms gives 75 s, shown as 1:15.
            int sec = (int) (msLeft / 1000);
            ctx.method_27534(field_22793, class_2561.method_43470("§eВопрос " + q.qNum() + "/" + q.qTotal()
                    + "   §cОшибок: " + q.mistakes() + "/2   §fГимн: " + (sec / 60) + ":"
                    + String.format("%02d", sec % 60)), cx, y, 0xFFFFFFFF);
            y += 14;
        } else if (capture()) {
            y = 8;
            ctx.method_27534(field_22793, class_2561.method_43470("§4§l⚠ ВСЁ ЗАМИНИРОВАНО ⚠"), cx, y, 0xFFFF5555);
            y += 12;
            for (String line : ClientState.captureInfo) {
                // Info lines stop once y passes 90 so a long list cannot push into the question
                // text.
                if (y > 90) break;
                ctx.method_27534(field_22793, class_2561.method_43470("§7" + line), cx, y, 0xFFCCCCCC);
                y += 10;
            }
            y += 2;
            int sec = (int) (msLeft / 1000);
            ctx.method_27534(field_22793, class_2561.method_43470("§eВопрос " + q.qNum() + "/" + q.qTotal()
                    + "   §cОшибок: " + q.mistakes() + "/2   §fМузыка: " + (sec / 60) + ":"
                    + String.format("%02d", sec % 60)), cx, y, 0xFFFFFFFF);
            y += 14;
        } else {
            y = 20;
            // Share of time left, clamped to 0..1; e.g. 7 s left of 20 gives 0.35, which draws a
            // yellow bar.
            float frac = Math.max(0, Math.min(1, msLeft / (float) (q.seconds() * 1000)));
            int barW = Math.min(320, field_22789 - 40);
            int bx = cx - barW / 2;
            ctx.method_25294(bx, y, bx + barW, y + 6, 0xFF333333);
            // Green above half, yellow above a quarter, red otherwise.
            int col = frac > 0.5f ? 0xFF55FF55 : (frac > 0.25f ? 0xFFFFFF55 : 0xFFFF5555);
            ctx.method_25294(bx, y, bx + (int) (barW * frac), y + 6, col);
            y += 10;
            if (ClientState.quiz.mode() == 5) {
                ctx.method_27534(field_22793, class_2561.method_43470("§6Вещи из коридора: §fвопрос "
                                + q.qNum() + "/" + q.qTotal() + "  §cошибок " + q.mistakes()
                                + " (можно 1)  §f" + (int) Math.ceil(msLeft / 1000.0) + " с"),
                        cx, y, 0xFFFFFFFF);
            } else if (team()) {
                // Adds 50 per player beyond the first, so 3 players show 200%; a qTotal below 1
                // counts as 1.
                int pct = 100 + 50 * (Math.max(1, q.qTotal()) - 1);
                ctx.method_27534(field_22793, class_2561.method_43470("§bВикторина §7— игроков: §f" + q.qTotal()
                                + "§7, осталось §f" + (int) Math.ceil(msLeft / 1000.0)
                                + " с§7, баллы = секунды / " + pct + "%"),
                        cx, y, 0xFFFFFFFF);
            } else {
                // Seconds are rounded up here, so 0.2 s left still shows 1.
                ctx.method_27534(field_22793, class_2561.method_43470("§7Осталось §f"
                        + (int) Math.ceil(msLeft / 1000.0) + " с §7— столько баллов за верный ответ"),
                        cx, y, 0xFFFFFFFF);
            }
            y += 14;
        }

        ctx.method_27534(field_22793, class_2561.method_43470("§6[" + q.subject() + "]"), cx, y, 0xFFFFD700);
        y += 12;
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(q.text()),
                Math.min(340, field_22789 - 30));
        for (class_5481 line : lines) {
            ctx.method_35719(field_22793, line, cx, y, 0xFFFFFFFF);
            y += 11;
        }
        // Heads need the network handler to look up player entries, so they are skipped without
        // it.
        if (team() && field_22787 != null && field_22787.method_1562() != null) {
            // Draw each voter's head next to the option they picked
            int[] perOption = new int[4];
            for (Map.Entry<UUID, Integer> e : ClientState.votes.entrySet()) {
                int opt = e.getValue();
                // Votes for an index with no button are skipped.
                if (opt < 0 || opt >= optionButtons.size()) continue;
                class_4185 b = optionButtons.get(opt);
                class_640 entry = field_22787.method_1562().method_2871(e.getKey());
                // Each further vote on the same option moves the head 11 px further right.
                int hx = b.method_46426() + b.method_25368() + 4 + perOption[opt] * 11;
                int hy = b.method_46427() + 6;
                // Voters missing from the player list get a grey square instead of a head.
                if (entry != null) class_7532.method_52722(ctx, entry.method_52810(), hx, hy, 8);
                else ctx.method_25294(hx, hy, hx + 8, hy + 8, 0xFF888888);
                perOption[opt]++;
            }
        }

        // Status slot 34 px from the bottom, in priority order: an unexpired capture flash, then
        // the result, then team vote progress, then the checking notice.
        if (capture() && ClientState.flashText != null && now < ClientState.flashUntilMs) {
            ctx.method_27534(field_22793, class_2561.method_43470(ClientState.flashText), cx,
                    field_22790 - 34, 0xFFFFFFFF);
        } else if (ClientState.resultShown) {
            // Capture modes and mode 5 show no points in the success text.
            String msg = ClientState.resultCorrect
                    ? ("§a§lПРАВИЛЬНО!" + ((capture() || q.mode() == 5) ? ""
                        : " §a+" + ClientState.resultAwarded + " баллов"))
                    : "§c§lНЕВЕРНО!";
            ctx.method_27534(field_22793, class_2561.method_43470(msg), cx, field_22790 - 34, 0xFFFFFFFF);
            int ci = ClientState.resultCorrectIdx;
            // The correct option appears only on a wrong result and only when its index is within
            // the options.
            if (!ClientState.resultCorrect && ci >= 0 && ci < q.options().size()) {
                ctx.method_27534(field_22793, class_2561.method_43470("§7Правильно: §f"
                        + q.options().get(ci)), cx, field_22790 - 22, 0xFFFFFFFF);
            }
        } else if (team()) {
            // The total shown is the larger of voteParticipants and qTotal.
            ctx.method_27534(field_22793, class_2561.method_43470("§7Голосов: §f" + ClientState.votes.size()
                    + "§7 из §f" + Math.max(ClientState.voteParticipants, q.qTotal())
                    + (ClientState.answered ? " §7— ждём остальных" : " §7— выбери ответ")),
                    cx, field_22790 - 34, 0xFFAAAAAA);
        } else if (ClientState.answered) {
            ctx.method_27534(field_22793, class_2561.method_43470("§7Проверяем..."), cx, field_22790 - 34, 0xFFAAAAAA);
        }
        // The hint item icon sits 18 px left of whichever button is visible, the hint button
        // taking precedence over yes.
        if (hintBtn != null && (hintBtn.field_22764 || yesBtn.field_22764)) {
            int ix = (hintBtn.field_22764 ? hintBtn.method_46426() : yesBtn.method_46426()) - 18;
            ctx.method_51427(new class_1799(LansaZa.HINT), ix, field_22790 - 22);
        }
        renderHintReveal(ctx, q);
    }

    @Override
    public boolean method_25421() {
        Payloads.OpenQuiz q = ClientState.quiz;
        // Only modes 0 and 3 may pause, and only while pauseQuiz is set and the client's
        // method_1542 returns true.
        boolean pausable = q != null && (q.mode() == 0 || q.mode() == 3);
        return pausable && ClientState.pauseQuiz && field_22787 != null && field_22787.method_1542();
    }

    @Override
    public boolean method_25422() {
        // Always false, so the escape key does not close the quiz.
        return false;
    }
}
