/*
 * Mod entry point that registers the Stalin entity type, the hint item and a set of sounds in
 * static fields when the class loads. onInitialize then loads the question bank, registers payload
 * types, and connects network receivers, server lifecycle and tick hooks, connection,
 * world-change, respawn, sleep, item, block, attack, damage and death events to QuizManager,
 * HuntManager, Runner, Labyrinth, ItemBans and Hints. Network receivers hand each payload to the
 * player's server through execute before any handler runs. UseItemCallback and UseBlockCallback
 * each get two separate listeners: one checks item bans, and one applies labyrinth and quiz rules.
 */
package com.lansaza;

import com.lansaza.net.Payloads;
import com.lansaza.question.QuestionBank;
import com.lansaza.quiz.Hints;
import com.lansaza.quiz.HuntManager;
import com.lansaza.quiz.ItemBans;
import com.lansaza.quiz.Labyrinth;
import com.lansaza.quiz.QuizCommands;
import com.lansaza.quiz.QuizEvents;
import com.lansaza.quiz.QuizManager;
import com.lansaza.quiz.Runner;
import com.lansaza.stalin.StalinEntity;

import java.util.Random;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2378;
import net.minecraft.class_2480;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_4770;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LansaZa implements ModInitializer {

        /**
         * MOD_ID is the namespace for every identifier built in this class and also names the
         * logger.
         */
        public static final String MOD_ID = "lansaza";
        public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
        private static final Random RND = new Random();

        // ── Сталин-моб ──
        private static final class_2960 STALIN_ID = class_2960.method_60655(MOD_ID, "stalin");
        /**
         * The same STALIN_KEY goes both to the registry call and to method_5905 on the builder, so
         * the two must stay the same key.
         */
        private static final class_5321<class_1299<?>> STALIN_KEY =
                        class_5321.method_29179(class_7924.field_41266, STALIN_ID);
        /**
         * STALIN is registered in a static initializer. The entity type therefore already exists
         * when onInitialize passes it to FabricDefaultAttributeRegistry.
         */
        public static final class_1299<StalinEntity> STALIN = class_2378.method_39197(
                        class_7923.field_41177, STALIN_KEY,
                        class_1299.class_1300.method_5903(StalinEntity::new, class_1311.field_6302)
                                        .method_17687(0.6f, 1.8f).method_27300(1).method_5905(STALIN_KEY));

        // ── Предмет-подсказка ──
        public static final class_5321<class_1792> HINT_KEY =
                        class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "hint"));
        /**
         * HINT_KEY is given to the item settings through method_63686 before the item is built,
         * and the same key is used to register it. The creative-tab listener and the labyrinth
         * use-item listener both compare against this HINT instance.
         */
        public static final class_1792 HINT = class_2378.method_39197(class_7923.field_41178, HINT_KEY,
                        new class_1792(new class_1792.class_1793().method_63686(HINT_KEY).method_7894(class_1814.field_8907)));

        // ── Звуки ──
        public static final class_3414 GUGU = registerSound("gugu_gaga");
        /**
         * Each sound constant here and above is registered at class load through registerSound.
         * The string is the path under the MOD_ID namespace.
         */
        public static final class_3414 ANTHEM_STALIN = registerSound("anthem_stalin");
        public static final class_3414 ANTHEM_BACKING = registerSound("anthem_backing");
        public static final class_3414 STALIN_GREET = registerSound("stalin_greet");
        public static final class_3414 LAB_SCREAM = registerSound("lab_scream");
        public static final class_3414 STALIN_WARNING = registerSound("stalin_warning");
        public static final class_3414 APPARITION_1 = registerSound("apparition_1");
        public static final class_3414 APPARITION_2 = registerSound("apparition_2");
        public static final class_3414 AFK_SCREAM = registerSound("afk_scream");
        public static final class_3414 TRUBA = registerSound("truba_upala");
        public static final class_3414 STALIN_SHOUT = registerSound("stalin_shout");
        public static final class_3414 STALIN_END = registerSound("stalin_end");
        public static final class_3414 LAB_FALL = registerSound("lab_fall_scream");
        public static final class_3414 STALIN_LASER = registerSound("stalin_laser");

        /**
         * Builds the identifier MOD_ID:name, creates a class_3414 from it with method_47908,
         * registers that value in field_41172 under the same identifier and returns it. For
         * example, "truba_upala" becomes lansaza:truba_upala and is stored in TRUBA.
         */
        private static class_3414 registerSound(String name) {
                class_2960 id = class_2960.method_60655(MOD_ID, name);
                return class_2378.method_10230(class_7923.field_41172, id,
                                class_3414.method_47908(id));
        }

        @Override
        public void onInitialize() {
                // The question bank is loaded first so that the count logged at the end of
                // onInitialize reflects it. Payload types are registered before any receiver below
                // refers to their IDs.
                QuestionBank.load();
                Payloads.registerTypes();
                // Default attributes for STALIN come from StalinEntity.createStalinAttributes and
                // are bound once, here.
                FabricDefaultAttributeRegistry.register(STALIN,
                                StalinEntity.createStalinAttributes());

                // клиент прислал ответ → проверяем на сервере
                ServerPlayNetworking.registerGlobalReceiver(Payloads.Answer.ID,
                                (payload, context) -> {
                                        // Each receiver only reads the player from the context and
                                        // schedules the real handler with execute on that player's
                                        // method_5682(). Quiz, hint and run state is therefore
                                        // touched through the server's executor rather than inside
                                        // the receiver callback.
                                        var p = context.player();
                                        p.method_5682().execute(() -> QuizManager.onAnswer(p, payload));
                                });

                // предмет-подсказка в креатив-меню
                ItemGroupEvents
                                .modifyEntriesEvent(class_7706.field_41062)
                                .register(entries -> entries.method_45421(HINT));
                // использование подсказки
                ServerPlayNetworking.registerGlobalReceiver(Payloads.UseHint.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        p.method_5682().execute(() -> Hints.onUse(p, payload));
                                });
                ServerPlayNetworking.registerGlobalReceiver(Payloads.SaveEvents.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        p.method_5682().execute(() -> QuizManager.saveEventConfig(p, payload));
                                });
                // afk-переключатель с клиента
                ServerPlayNetworking.registerGlobalReceiver(Payloads.SetAfk.ID,
                                (payload, context) -> {
                                var p = context.player();
                                // Unlike the other receivers, SetAfk passes only the boolean from
                                // payload.on(), not the whole payload.
                                p.method_5682().execute(() -> QuizManager.setAfkManual(p, payload.on()));
                                });
                // игрок готов к забегу
                ServerPlayNetworking.registerGlobalReceiver(Payloads.RunReady.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        // RunReady carries no data that is used; only the player
                                        // reaches Runner.onReady.
                                        p.method_5682().execute(() -> Runner.onReady(p));
                                });
                // запрос статистики
                ServerPlayNetworking.registerGlobalReceiver(Payloads.RequestStats.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        p.method_5682().execute(() -> QuizManager.sendStats(p));
                                });
                ServerPlayNetworking.registerGlobalReceiver(Payloads.RequestGrades.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        p.method_5682().execute(() -> QuizManager.sendGrades(p, false));
                                });
                ServerPlayNetworking.registerGlobalReceiver(Payloads.ResetGrades.ID,
                                (payload, context) -> {
                                        var p = context.player();
                                        p.method_5682().execute(() -> QuizManager.resetGrades(p));
                                });

                // QuizManager gets the server at start, at the end of every server tick through
                // serverTick, and again while it is stopping. Commands are added through
                // QuizCommands whenever the dispatcher is built.
                ServerLifecycleEvents.SERVER_STARTED.register(QuizManager::onServerStarted);
                CommandRegistrationCallback.EVENT
                                .register((dispatcher, registryAccess, environment) -> QuizCommands
                                                .register(dispatcher));
                ServerTickEvents.END_SERVER_TICK.register(QuizManager::serverTick);
                ServerLifecycleEvents.SERVER_STOPPING.register(QuizManager::onServerStopping);

                // вход/выход игрока
                ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> QuizManager
                                .onPlayerJoin(handler.field_14140));
                // Join and disconnect both pass handler.field_14140 to QuizManager, so the two
                // calls are symmetric per connection.
                ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> QuizManager
                                .onPlayerLeave(handler.field_14140));

                // смена измерения: вне лабиринта сначала проверяется падение в охоте
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                                (player, origin, destination) -> {
                                        // A hunt fall is attempted only when neither origin nor
                                        // destination is Labyrinth.LAB. If tryHuntFall(player, 2)
                                        // returns true, the handler stops, and neither the
                                        // "dimension" event nor onChangeWorld runs. For example, a
                                        // move between two non-labyrinth worlds where tryHuntFall
                                        // succeeds ends here.
                                        if (destination.method_27983() != Labyrinth.LAB
                                                        && origin.method_27983() != Labyrinth.LAB
                                                        && HuntManager.tryHuntFall(player, 2))
                                                return;

                                        // Entering the labyrinth does not fire "dimension", but
                                        // leaving it for another world does.
                                        // HuntManager.onChangeWorld runs for every change that did
                                        // not return early above.
                                        if (destination.method_27983() != Labyrinth.LAB)
                                                QuizEvents.fire(player, "dimension");
                                        HuntManager.onChangeWorld(player, destination);
                                });

                // возрождение после смерти
                ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
                        // When alive is false, Runner.onRespawn gets the first chance to claim the
                        // respawn. The "death" quiz event fires only if it returns false. When
                        // alive is true, the short-circuit skips Runner entirely.
                        // HuntManager.onRespawn runs in every case.
                        if (!alive && !Runner.onRespawn(newPlayer))
                                QuizEvents.fire(newPlayer, "death");
                        HuntManager.onRespawn(newPlayer);
                });

                // кровать
                EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
                        if (entity instanceof class_3222 p)
                                QuizManager.recordBed(p, sleepingPos);
                });
                EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
                        if (entity instanceof class_3222 p)
                                QuizManager.onWake(p);
                });

                // 1) запрещённые предметы нельзя использовать
                UseItemCallback.EVENT.register((user, world, hand) ->
                                user instanceof class_3222 sp && ItemBans.deny(sp, user.method_5998(hand))
                                                ? class_1269.field_5814 : class_1269.field_5811);
                // 2) запрещённый предмет по блоку: блоки с содержимым без приседания открываются как обычно
                UseBlockCallback.EVENT.register((user, world, hand, hit) -> {
                        // Gives field_5811 without side effects when the user is not class_3222,
                        // when the held item is not banned, or when method_68878 is true. This
                        // listener tests banned() first and calls deny() only once it has decided
                        // to block.
                        if (!(user instanceof class_3222 sp)
                                || !ItemBans.banned(user.method_5998(hand)) || user.method_68878()) {
                                return class_1269.field_5811;
                        }
                        // For example, holding a banned item and clicking a block whose state has
                        // method_31709 true gives field_5811 when method_5715 is false. The same
                        // click with method_5715 true falls through to deny and field_5814.
                        if (world.method_8320(hit.method_17777()).method_31709()
                                        && !user.method_5715()) return class_1269.field_5811;
                        // deny is called for its effect on the player. The result is field_5814
                        // whatever deny returns.
                        ItemBans.deny(sp, user.method_5998(hand));
                        return class_1269.field_5814;
                });
                // Attacks check the stack from method_6047() rather than the stack for the given
                // hand. The result follows deny's return value, as in the use-item listener above.
                AttackEntityCallback.EVENT.register((user, world, hand, entity, hit) ->
                                user instanceof class_3222 sp && ItemBans.deny(sp, user.method_6047())
                                                ? class_1269.field_5814 : class_1269.field_5811);

                // подсказка в лабиринте
                UseItemCallback.EVENT.register((user, world, hand) -> {
                        // A HINT used inside Labyrinth.LAB never reaches the item-restriction
                        // check below. Where method_8608 is true it returns field_5811 untouched.
                        // Otherwise a class_3222 user whose Labyrinth.useHint succeeds gets
                        // field_5812, and any other case gets field_5814. Outside the labyrinth a
                        // HINT falls through to field_5811.
                        if (world.method_27983() == Labyrinth.LAB
                                        && user.method_5998(hand).method_31574(HINT)) {
                                if (world.method_8608()) return class_1269.field_5811;
                                if (user instanceof class_3222 sp
                                                && Labyrinth.useHint(sp, user.method_5998(hand)))
                                        return class_1269.field_5812;
                                return class_1269.field_5814;
                        }

                        // 3) в лабиринте нельзя использовать блоки, вёдра и некоторые предметы
                        if (world.method_27983() != Labyrinth.LAB || user.method_68878())
                                return class_1269.field_5811;
                        // From here on the world is LAB and method_68878 is false. Four specific
                        // items, plus any class_1755 or class_1747 instance, are answered with
                        // field_5814; everything else gets field_5811.
                        class_1792 item = user.method_5998(hand).method_7909();
                        boolean batyrTool = item == class_1802.field_8634
                                        || item == class_1802.field_8639
                                        || item == class_1802.field_49098
                                        || item == class_1802.field_8547
                                        || item instanceof class_1755
                                        || item instanceof class_1747;
                        return batyrTool ? class_1269.field_5814 : class_1269.field_5811;
                });
                // 4) в лабиринте из блоков можно ломать только огонь
                PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) ->
                                world.method_27983() != Labyrinth.LAB || player.method_68878()
                                                || state.method_26204() instanceof class_4770);
                // The BEFORE listener above allows a break outside LAB, when method_68878 is true,
                // or when the block is a class_4770. Only breaks it lets through reach this AFTER
                // listener and onBlockBroken.
                PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
                        if (player instanceof class_3222 p)
                                QuizManager.onBlockBroken(p);
                });
                // защищённые игроки не получают урон
                ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
                        // Returning false cancels the damage. Players for whom
                        // QuizManager.isProtected is true take no damage from any source, and
                        // every other entity is unaffected.
                        if (entity instanceof class_3222 p && QuizManager.isProtected(p))
                                return false;
                        return true;
                });
                // смерть от Сталина может обернуться захватом вместо гибели
                ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
                        // Checks run in order: protection first, then capture by a StalinEntity
                        // found through source.method_5529(). Either one returning false keeps the
                        // player alive and skips the notifications below. Non-player entities are
                        // always allowed to die.
                        if (entity instanceof class_3222 p) {
                                if (QuizManager.isProtected(p))
                                        return false;
                                var attacker = source.method_5529();
                                if (attacker instanceof StalinEntity stalin
                                                && HuntManager.tryCapture(p, stalin))
                                        return false;
                                // Both hooks run only once the death is going ahead. Hunt
                                // bookkeeping comes before Runner.onDeath, and both precede the
                                // AFTER_DEATH listener.
                                HuntManager.onSharedHuntDeath(p, source);
                                Runner.onDeath(p, source);
                        }
                        return true;
                });
                // Runs after the death has happened, so it never fires for deaths that protection
                // or capture prevented above.
                ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
                        if (entity instanceof class_3222 p)
                                HuntManager.onPlayerDeath(p);
                });

                // 5) лабиринт: на клиенте нельзя ставить блоки и вёдра (кроме кнопок и маяка),
                // на сервере — кнопки забега и маяк-выход, остальное запрещено.
                UseBlockCallback.EVENT
                                .register((user, world, hand, hit) -> {
                                        // In this branch, clicks on a class_2269 or on field_10327
                                        // pass as field_5811. Otherwise, a held class_1747 or
                                        // class_1755 gets field_5814, and anything else
                                        // field_5811.
                                        if (world.method_8608() && world.method_27983() == Labyrinth.LAB
                                                        && !user.method_68878()) {
                                                var clicked = world.method_8320(hit.method_17777()).method_26204();
                                                if (clicked instanceof class_2269
                                                                || clicked == class_2246.field_10327)
                                                        return class_1269.field_5811;
                                                var held = user.method_5998(hand).method_7909();
                                                if (held instanceof class_1747
                                                                || held instanceof class_1755)
                                                        return class_1269.field_5814;
                                                return class_1269.field_5811;
                                        }
                                        // In the labyrinth, a click that Runner.onButton accepts
                                        // returns field_5811. field_10327 at a position
                                        // Labyrinth.isBeacon accepts returns field_5812 for either
                                        // hand. Every other block use returns field_5814.
                                        if (!world.method_8608() && world.method_27983() == Labyrinth.LAB
                                                        && !user.method_68878()) {
                                                var pos = hit.method_17777();
                                                if (user instanceof class_3222 rp
                                                                && Runner.onButton(rp, pos))
                                                        return class_1269.field_5811;
                                                if (world.method_8320(pos).method_26204()
                                                                == class_2246.field_10327
                                                                && Labyrinth.isBeacon(pos)) {
                                                        // Escape is scheduled only for hand field_5808 and a
                                                        // class_3222 user. The execute call makes
                                                        // Labyrinth.escape run after this callback has
                                                        // finished rather than inside it.
                                                        if (hand == class_1268.field_5808
                                                                        && user instanceof class_3222 lp)
                                                                lp.method_5682().execute(() -> Labyrinth.escape(lp));
                                                        return class_1269.field_5812;
                                                }
                                                return class_1269.field_5814;
                                        }
                                        // 6) сундук/верстак/печь → викторина
                                        if (world.method_8608() || hand != class_1268.field_5808)
                                                return class_1269.field_5811;
                                        // The quiz trigger requires method_8608 false, hand
                                        // field_5808 (checked just above), a class_3222 user, and
                                        // method_7325 false. Failing any of these leaves the
                                        // interaction as field_5811.
                                        if (!(user instanceof class_3222 sp) || sp.method_7325())
                                                return class_1269.field_5811;
                                        // With method_5715 true and a non-empty stack from
                                        // method_6047, the click is left alone, so that
                                        // combination bypasses the quiz.
                                        if (sp.method_5715() && !sp.method_6047().method_7960())
                                                return class_1269.field_5811;
                                        var pos = hit.method_17777();
                                        var block = world.method_8320(pos).method_26204();
                                        // recordChestUse runs for every chest click that reaches
                                        // here, even when onBlockInteract then declines. loot is
                                        // true only when the block entity is a class_2621 with a
                                        // non-null method_54869(). A true result from
                                        // onBlockInteract gives field_5812; otherwise control
                                        // falls to field_5811.
                                        if (isChest(block)) {
                                                QuizManager.recordChestUse(sp, world, pos);
                                                boolean loot = world.method_8321(pos) instanceof class_2621 ls
                                                                && ls.method_54869() != null;
                                                if (QuizManager.onBlockInteract(sp, world, pos, loot))
                                                        return class_1269.field_5812;
                                        } else if (isCraftOrFurnace(block)) {
                                                if (QuizManager.onBlockInteract(sp, world, pos, false))
                                                        return class_1269.field_5812;
                                        }
                                        return class_1269.field_5811;
                                });

                // Logs after every registration above is done, with the question count that
                // QuestionBank.load produced.
                LOGGER.info("[{}] Мод загружен. Вопросов в базе: {}", MOD_ID, QuestionBank.size());
        }

        /**
         * Matches three specific blocks, or any block that is an instance of class_2480.
         */
        private static boolean isChest(class_2248 b) {
                return b == class_2246.field_10034
                                || b == class_2246.field_10380
                                || b == class_2246.field_16328
                                || b instanceof class_2480;
        }

        /**
         * Matches exactly four specific blocks by identity; subclasses or other variants do not
         * count.
         */
        private static boolean isCraftOrFurnace(class_2248 b) {
                return b == class_2246.field_9980
                                || b == class_2246.field_10181
                                || b == class_2246.field_16333
                                || b == class_2246.field_16334;
        }

}
