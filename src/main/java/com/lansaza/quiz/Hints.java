package com.lansaza.quiz;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;
import com.lansaza.question.Question;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Подсказки: предмет в инвентаре, который тратится на показ правильного ответа.
 * В обычном вопросе игрок тратит свою подсказку; в командном вопросе подсказка
 * берётся по голосованию большинства участников.
 */
public final class Hints {
    private Hints() {}

    public static int count(class_3222 p) {
        int n = 0;
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960() && st.method_31574(LansaZa.HINT)) n += st.method_7947();
        }
        return n;
    }

    /** Забрать одну подсказку. */
    public static boolean consume(class_3222 p) {
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960() && st.method_31574(LansaZa.HINT)) {
                st.method_7934(1);
                return true;
            }
        }
        return false;
    }

    /** Сколько держать подсказку с ответом на экране: ~0.07с на букву + база, в рамках 3–10с. */
    static int showMillis(String text) {
        // 20 letters: 2500 + 20*70 = 3900 ms. 5 letters gives 2850, raised to 3000. 120 letters
        // gives 10900, capped at 10000.
        return Math.max(3000, Math.min(10000, 2500 + text.length() * 70));
    }

    /** Текст подсказки по индексу правильного ответа. */
    static String revealText(int correctIdx, java.util.List<String> options, boolean english) {
        // An out-of-range index still prints correctIdx + 1, so -1 shows as "0) ?".
        String opt = (correctIdx >= 0 && correctIdx < options.size()) ? options.get(correctIdx) : "?";
        return (english ? "The correct answer is " : "Правильный ответ ") + (correctIdx + 1) + ") " + opt;
    }

    /** Отправить игроку его статус подсказок по текущему вопросу. */
    public static void sendOwn(class_3222 p, PlayerQuiz q) {
        if (!GlobalState.hintsEnabled) return;
        ServerPlayNetworking.send(p, new Payloads.HintInfo(
                q.activeQid, count(p), false, 0, 0, 0, -1, q.hintUsedQid == q.activeQid));
    }

    /** Игрок нажал «Подсказка»: либо потратить свою, либо проголосовать за командную. */
    public static void onUse(class_3222 p, Payloads.UseHint msg) {
        if (!GlobalState.hintsEnabled) return;
        // Идёт командный вопрос с этим номером — это голос за командную подсказку.
        if (QuizManager.Team.active && QuizManager.Team.qid == msg.qid()) { Team.vote(p, msg.vote() == 1); return; }
        PlayerQuiz q = QuizManager.get(p);
        if (!q.hasActive || q.activeQid != msg.qid()) return;  // устарело
        if (q.hintUsedQid == q.activeQid) return;              // уже затрачена на этот вопрос
        if (!consume(p)) { sendOwn(p, q); return; }            // нет подсказки — обновим клиент
        // Marked before the reveal is sent, so a repeated press for the same question stops at the
        // check above.
        q.hintUsedQid = q.activeQid;
        String text = revealText(q.activeCorrect, q.activeOptions, QuizManager.english(p));
        ServerPlayNetworking.send(p, new Payloads.HintReveal(q.activeQid, text, showMillis(text)));
        sendOwn(p, q);
    }

    /** Голосование за КОМАНДНУЮ подсказку по текущему командному вопросу. */
    static final class Team {
        static int qid = -1;
        static boolean voteActive = false;
        static boolean used = false;     // уже открыта и показана всем
        static boolean closed = false;   // голосование провалилось/сорвалось
        static final Set<UUID> yes = new LinkedHashSet<>();
        static final Set<UUID> no = new LinkedHashSet<>();

        static void reset(int newQid) {
            qid = newQid; voteActive = false; used = false; closed = false;
            yes.clear(); no.clear();
        }

        static int teamCount(MinecraftServer s) {
            int n = 0;
            for (UUID id : QuizManager.Team.participants) {
                class_3222 p = s.method_3760().method_14602(id);
                if (p != null) n += count(p);
            }
            return n;
        }

        static void broadcast(MinecraftServer s) {
            if (!GlobalState.hintsEnabled) return;
            int total = QuizManager.Team.participants.size();
            int n = teamCount(s);
            for (UUID id : QuizManager.Team.participants) {
                class_3222 p = s.method_3760().method_14602(id);
                if (p == null) continue;
                // 1 = voted for, 0 = voted against, -1 = not voted yet.
                int my = yes.contains(id) ? 1 : (no.contains(id) ? 0 : -1);
                ServerPlayNetworking.send(p, new Payloads.HintInfo(
                        qid, closed ? 0 : n, voteActive, yes.size(), no.size(), total, my, used));
            }
        }

        /** Голос за подсказку. Команда тратит подсказку только при большинстве «за». */
        static void vote(class_3222 p, boolean forIt) {
            MinecraftServer s = p.method_5682();
            // The vote state resets itself if the team question changed without onTeamQuestion
            // being called.
            if (QuizManager.Team.qid != qid) reset(QuizManager.Team.qid);
            if (used || closed) return;
            if (!QuizManager.Team.participants.contains(p.method_5667())) return;
            if (yes.contains(p.method_5667()) || no.contains(p.method_5667())) return;
            if (!voteActive) {
                // Открыть голосование можно только голосом «за», если у команды есть подсказки.
                if (!forIt || teamCount(s) <= 0) return;
                voteActive = true;
            }
            (forIt ? yes : no).add(p.method_5667());
            recheck(s);
            broadcast(s);
        }

        static void recheck(MinecraftServer s) {
            int total = QuizManager.Team.participants.size();
            if (total <= 0) return;
            // A strict majority is needed. With 4 participants, 3 "for" spends a hint and 2 does
            // not. 2 "against" out of 4 already cancels, so a tie cancels.
            if (yes.size() * 2 > total) {
                // Большинство «за» — списываем подсказку у первого, у кого она есть:
                // сначала среди проголосовавших «за», потом «против», потом у остальных.
                class_3222 payer = null;
                java.util.List<UUID> order = new java.util.ArrayList<>(yes);
                order.addAll(no);
                // Voters also appear among participants. The repeats are harmless because the loop
                // stops at the first holder.
                order.addAll(QuizManager.Team.participants);
                for (UUID id : order) {
                    class_3222 c = s.method_3760().method_14602(id);
                    if (c != null && count(c) > 0) { payer = c; break; }
                }
                // Voting closes before the charge, so at most one hint is taken per question.
                voteActive = false;
                if (payer != null && consume(payer)) {
                    used = true;
                    for (UUID id : QuizManager.Team.participants) {
                        class_3222 m = s.method_3760().method_14602(id);
                        if (m == null) continue;
                        boolean en = QuizManager.english(m);
                        Question tq = QuizManager.Team.question;
                        String text = revealText(QuizManager.Team.correct,
                                tq != null ? tq.options(en) : QuizManager.Team.options, en);
                        ServerPlayNetworking.send(m, new Payloads.HintReveal(qid, text, showMillis(text)));
                    }
                } else {
                    // This covers both no holder being online and the charge failing. Either way
                    // the vote stays closed for this question.
                    closed = true;  // подсказку не нашли — сорвалось
                }
            } else if (no.size() * 2 >= total) {
                // Половина и больше «не брать» — отменяем.
                voteActive = false;
                closed = true;
            }
        }
    }

    /** Новый командный вопрос — голосование начинается заново. */
    static void onTeamQuestion(MinecraftServer s, int qid) {
        Team.reset(qid);
        Team.broadcast(s);
    }

    /** Участник командного вопроса вышел — убираем его голос и пересчитываем голосование. */
    static void onTeamLeave(MinecraftServer s, UUID id) {
        // A leave during an older team question is ignored.
        if (Team.qid != QuizManager.Team.qid) return;
        Team.yes.remove(id);
        Team.no.remove(id);
        // Only an open vote is rechecked, so a finished or cancelled vote is never reopened.
        if (Team.voteActive) Team.recheck(s);  // большинство пересчитывается от нового состава
        Team.broadcast(s);
    }
}
