/*
 * Runs the client side of a quiz game: it registers the Stalin model and renderer, three key
 * bindings, network receivers, tick handlers and a HUD layer. Server packets are handled on the
 * client thread and write into the shared static fields of ClientState. The end-of-tick handler
 * then reads those fields to open or close QuizScreen and to send answers or requests. The
 * start-of-tick handler blocks input while a freeze or camera lock is set, and renderHud draws
 * full-screen images and the stats panel from the same state. Music is tracked in a single static
 * field so that a new track or a disconnect can stop it.
 */
package com.lansaza.client;

import com.lansaza.LansaZa;
import com.lansaza.net.Payloads;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_10799;
import net.minecraft.class_1106;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_418;
import net.minecraft.class_434;
import net.minecraft.class_465;
import net.minecraft.class_5601;
import net.minecraft.class_5605;
import net.minecraft.class_5607;
import net.minecraft.class_591;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

/**
 * Клиент: модель Сталина, звуки, музыка, HUD и экраны.
 */
public class LansaZaClient implements ClientModInitializer {

	/**
	 * Public and static so that other classes can refer to the same layer key, lansaza:stalin with
	 * layer name main, that is registered below.
	 */
	public static final class_5601 STALIN_LAYER = new class_5601(
			class_2960.method_60655("lansaza", "stalin"), "main");

	private static final class_2960 FACE = class_2960.method_60655("lansaza", "textures/gui/stalin_face.png");
	/**
	 * Passed to method_25302 as both the region size and the texture size, so the whole image is
	 * scaled to the screen's width and height.
	 */
	private static final int FACE_W = 480;
	private static final int FACE_H = 600;

	private static final class_2960 AFK_FACE = class_2960.method_60655("lansaza", "textures/gui/stalin_afk.png");
	private static final int AFK_W = 877;
	private static final int AFK_H = 676;

	private static final class_2960 COFFIN = class_2960.method_60655("lansaza", "textures/gui/stalin_coffin.png");
	private static final int COFFIN_W = 1024;
	private static final int COFFIN_H = 742;

	/**
	 * These are set in onInitializeClient and stay null until then; keyName returns "?" for a null
	 * binding.
	 */
	private static class_304 statsKey;
	private static class_304 gradesKey;
	private static class_304 settingsKey;

	/**
	 * Holds only the track started by handleMusic, so that stopMusic can stop it; it is null when
	 * no track is known to be playing.
	 */
	private static MusicInstance currentMusic = null;

	@Override
	public void onInitializeClient() {
		// The layer is built from class_591.method_32028 with a 64×64 texture size.
		EntityModelLayerRegistry.registerModelLayer(STALIN_LAYER,
				() -> class_5607.method_32110(class_591.method_32028(class_5605.field_27715, false), 64, 64));
		EntityRendererRegistry.register(LansaZa.STALIN, StalinRenderer::new);

		// The default keys are K, G and J, all in the key.categories.lansaza group; players can
		// rebind them.
		statsKey = KeyBindingHelper.registerKeyBinding(new class_304("key.lansaza.stats",
				class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, "key.categories.lansaza"));
		gradesKey = KeyBindingHelper.registerKeyBinding(new class_304("key.lansaza.grades",
				class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "key.categories.lansaza"));
		settingsKey = KeyBindingHelper.registerKeyBinding(new class_304("key.lansaza.settings",
				class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "key.categories.lansaza"));

		// Loaded here, before any of the handlers below can read ClientConfig.INSTANCE.
		ClientConfig.load();

		// При подключении видимость HUD берётся из настроек
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
				client.execute(() -> ClientState.showStats = ClientConfig.INSTANCE.statsOnJoin));

		registerReceivers();
		// The end-of-tick handler does the aiming, key handling and quiz-screen management, in
		// that order.
		ClientTickEvents.END_CLIENT_TICK.register(this::clientTick);
		// В начале тика — блок ввода, чтобы нажатия не успевали сработать
		ClientTickEvents.START_CLIENT_TICK.register(LansaZaClient::blockInputs);

		// Stops the anthem and clears ClientState so that nothing carries over to the next
		// connection.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			stopMusic(client);
			ClientState.reset();
		});

		// Added last, so that it draws after the HUD elements registered before it.
		HudElementRegistry.addLast(class_2960.method_60655("lansaza", "hud"),
				(ctx, tickCounter) -> renderHud(ctx));
	}

	/** Серийный режим. */
	static boolean series(int mode) {
		// Modes 2 and 4 have no answer timeout and do not auto-close after a result; both checks
		// are in clientTick.
		return mode == 2 || mode == 4;
	}

	/**
	 * Блокирует ввод на время заморозки бега или захвата камеры; в режиме ожидания бега
	 * сообщает серверу о попытке двинуться.
	 */
	private static void blockInputs(class_310 mc) {
		// Игрок умер или вышел — снимаем зависшую заморозку
		if ((ClientState.runFreeze || ClientState.runWait)
				&& (mc.field_1724 == null || !mc.field_1724.method_5805())) {
			ClientState.runFreeze = false;
			ClientState.runWait = false;
		}
		class_315 options = mc.field_1690;
		// Готовность бега: любая попытка двинуться, прыгнуть, ударить или использовать
		// предмет сообщается серверу
		if (ClientState.runWait && mc.field_1724 != null && mc.field_1755 == null) {
			boolean tried = false;
			for (class_304 key : new class_304[]{options.field_1894, options.field_1881,
					options.field_1913, options.field_1849, options.field_1903}) {
				if (key.method_1434()) tried = true;
			}
			// Attack and use also count when a press is queued. Because method_1436 is drained in
			// loops elsewhere, each call here takes up one queued press.
			if (options.field_1886.method_1434() || options.field_1886.method_1436()
					|| options.field_1904.method_1434() || options.field_1904.method_1436()) tried = true;
			long now = System.currentTimeMillis();
			// Клавиша может быть зажата долго — шлём RunReady не чаще раза в 500 мс.
			if (tried && now - ClientState.runReadyLastMs > 500L
					&& ClientPlayNetworking.canSend(Payloads.RunReady.ID)) {
				ClientState.runReadyLastMs = now;
				ClientPlayNetworking.send(new Payloads.RunReady(0));
			}
		}
		// runWait on its own only reports attempts; keys are locked only during a camera lock
		// (lockEntityId ≥ 0) or runFreeze.
		if (ClientState.lockEntityId < 0 && !ClientState.runFreeze) return;

		class_304[] locked = {
				options.field_1894, options.field_1881, options.field_1913, options.field_1849,
				options.field_1903, options.field_1832, options.field_1867,
				options.field_1886, options.field_1904
		};
		// Each of the nine bindings is forced to not-pressed and its queued presses are emptied,
		// so nothing can fire this tick or be replayed once the lock ends.
		for (class_304 key : locked) {
			key.method_23481(false);
			while (key.method_1436()) { /* выбрасываем очередь нажатий */ }
		}
	}

	/** Плавно крутит камеру на цель, пока действует блокировка. */
	private static void aimAtLock(class_310 mc) {
		// A negative id means no lock; every ending path below sets it back to -1.
		if (ClientState.lockEntityId < 0) return;
		class_746 player = mc.field_1724;
		// The lock ends when the player is missing or dead, when there is no world, or when
		// wall-clock time passes lockUntilMs.
		if (player == null || mc.field_1687 == null || !player.method_5805()
				|| System.currentTimeMillis() > ClientState.lockUntilMs) {
			ClientState.lockEntityId = -1;
			return;
		}
		class_1297 entity = mc.field_1687.method_8469(ClientState.lockEntityId);
		if (entity == null) {
			ClientState.lockEntityId = -1;
			return;
		}
		// Открытый контейнер закрываем, пока камера захвачена
		if (mc.field_1755 instanceof class_465) {
			player.method_7346();
		}
		class_243 eye = player.method_33571();
		// Aims from the player's eye at the centre of the target's bounding box.
		class_243 center = entity.method_5829().method_1005();
		double dx = center.field_1352 - eye.field_1352;
		double dy = center.field_1351 - eye.field_1351;
		double dz = center.field_1350 - eye.field_1350;
		// Worked values: a target straight along +z (dx=0, dz=1) gives yaw 0°, and one along +x
		// (dx=1, dz=0) gives -90°. A target 1 block up and 1 block away horizontally gives pitch
		// -45°, so pitch is negative when looking up.
		float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		float targetPitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
		// Мягкий поворот, а не рывок
		float yaw = player.method_36454();
		float pitch = player.method_36455();
		// Each tick covers 60% of the remaining gap. A 100° gap becomes 40°, then 16°, then 6.4°,
		// so the view eases onto the target. Only the yaw gap passes through method_15393 first.
		float newYaw = yaw + class_3532.method_15393(targetYaw - yaw) * 0.6f;
		float newPitch = pitch + (targetPitch - pitch) * 0.6f;
		player.method_36456(newYaw);
		player.method_36457(newPitch);
		player.method_5847(newYaw);
	}

	private void clientTick(class_310 client) {
		aimAtLock(client);
		// Настройку AFK шлём серверу один раз, когда игрок в мире
		if (!ClientState.afkSent && client.field_1724 != null && ClientPlayNetworking.canSend(Payloads.SetAfk.ID)) {
			ClientState.afkSent = true;
			ClientPlayNetworking.send(new Payloads.SetAfk(ClientConfig.INSTANCE.afk));
		}
		// All queued presses are handled. Two presses in one tick toggle the panel twice and send
		// two requests.
		while (statsKey.method_1436()) {
			ClientState.showStats = !ClientState.showStats;
			if (ClientPlayNetworking.canSend(Payloads.RequestStats.ID))
				ClientPlayNetworking.send(new Payloads.RequestStats(0));
		}
		while (settingsKey.method_1436()) {
			// Settings are refused during a quiz; the current screen is passed to SettingsScreen.
			if (ClientState.quiz == null)
				client.method_1507(new SettingsScreen(client.field_1755));
		}
		while (gradesKey.method_1436()) {
			// GradesScreen opens at once, and the data arrives later through the GradesData
			// receiver.
			if (ClientState.quiz == null && ClientPlayNetworking.canSend(Payloads.RequestGrades.ID)) {
				ClientPlayNetworking.send(new Payloads.RequestGrades(0));
				client.method_1507(new GradesScreen());
			}
		}

		// The quiz is read once so the checks below all use the same object.
		Payloads.OpenQuiz quiz = ClientState.quiz;
		long now = System.currentTimeMillis();
		if (quiz == null) {
			if (client.field_1755 instanceof QuizScreen) client.method_1507(null);
			return;
		}

		// Таймаут вопроса — авто-ответ -1 (в серийных режимах таймаута нет)
		if (!series(quiz.mode()) && !ClientState.answered && !ClientState.timeoutSent
				&& now >= ClientState.quizDeadlineMs) {
			ClientState.timeoutSent = true;
			ClientState.answered = true;
			ClientPlayNetworking.send(new Payloads.Answer(quiz.qid(), -1));
		}

		// Закрытие после показа результата; серийные режимы и режим 5 — только по CloseScreen
		if (!series(quiz.mode())
				&& quiz.mode() != 5
				&& ClientState.resultShown && now >= ClientState.resultUntilMs) {
			ClientState.clearQuiz();
			if (client.field_1755 instanceof QuizScreen) client.method_1507(null);
			return;
		}

		// Открываем карточку вопроса, если игрок в мире и не на экране смерти или загрузки
		if (client.field_1724 != null
				&& !(client.field_1755 instanceof QuizScreen)
				&& !(client.field_1755 instanceof class_418)
				&& !(client.field_1755 instanceof class_434)) {
			// Открытый контейнер закрываем через игрока
			if (client.field_1755 instanceof class_465) {
				client.field_1724.method_7346();
			}
			client.method_1507(new QuizScreen());
		}
	}

	private void registerReceivers() {
		ClientPlayNetworking.registerGlobalReceiver(Payloads.OpenQuiz.ID,
				(payload, context) -> context.client().execute(() -> {
					// Old answer and result state is cleared first. The deadline is now plus
					// seconds×1000, so a 20 s question times out 20000 ms later.
					ClientState.clearQuiz();
					ClientState.quiz = payload;
					ClientState.quizDeadlineMs = System.currentTimeMillis() + payload.seconds() * 1000L;
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Result.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.points = payload.totalPoints();
					ClientState.resultShown = true;
					ClientState.resultCorrect = payload.correct();
					ClientState.resultCorrectIdx = payload.correctIndex();
					ClientState.resultAwarded = payload.awarded();
					ClientState.resultUntilMs = System.currentTimeMillis() + 1500L;
					// Серийный режим: короткая вспышка на экране
					if (series(payload.mode())) {
						ClientState.flashText = payload.correct()
								? "§a§lВЕРНО!" : "§c§lОШИБКА!";
						ClientState.flashUntilMs = System.currentTimeMillis() + 1200L;
					}
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.CloseScreen.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.clearQuiz();
					if (context.client().field_1755 instanceof QuizScreen) {
						context.client().method_1507(null);
					}
					// Reasons 1 to 6 show a fixed overlay message; any other reason just closes
					// the quiz without text.
					if (payload.reason() == 2) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§4§lВСЁ ПОДОРВАНО"), false);
					} else if (payload.reason() == 1) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§a§lТы выжил."), false);
					} else if (payload.reason() == 3) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§a§lДопрос сдан. Вещи вернутся при возрождении."), false);
					} else if (payload.reason() == 5) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§a§lТест сдан. Вещи ждут тебя в золотом коридоре."), false);
					} else if (payload.reason() == 6) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§c§lТест провален. Вещи исчезли."), false);
					} else if (payload.reason() == 4) {
						context.client().field_1705.method_1758(
								class_2561.method_43470("§c§lДопрос провален. Инвентарь потерян."), false);
					}
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Votes.ID,
				(payload, context) -> context.client().execute(() -> {
					// Votes for any other question id are ignored. The map is then rebuilt, so
					// each packet replaces the previous one.
					if (ClientState.quiz == null || ClientState.quiz.qid() != payload.qid()) return;
					ClientState.votes.clear();
					ClientState.voteParticipants = payload.participants();
					// uuids and choices are paired by index.
					for (int i = 0; i < payload.uuids().size(); i++) {
						try {
							ClientState.votes.put(UUID.fromString(payload.uuids().get(i)),
									payload.choices().get(i));
						} catch (IllegalArgumentException ignored) {
							// битый UUID пропускаем
						}
					}
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.PlaySound.ID,
				(payload, context) -> context.client().execute(() -> {
					// Codes 0, 1, 2 and 4 map to their own sounds; 3 and any unknown code play
					// LAB_SCREAM.
					class_3414 ev = switch (payload.sound()) {
						case 0 -> LansaZa.STALIN_WARNING;
						case 1 -> LansaZa.APPARITION_1;
						case 2 -> LansaZa.APPARITION_2;
						case 4 -> LansaZa.LAB_FALL;
						default -> LansaZa.LAB_SCREAM;
					};
					context.client().method_1483()
							.method_4873(class_1109.method_4757(ev, 1.0f,
									ClientConfig.INSTANCE.screamer()));
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Voice.ID,
				(payload, context) -> context.client().execute(() -> {
					var mc = context.client();
					if (mc.field_1687 == null) return;
					class_1297 e = mc.field_1687.method_8469(payload.entityId());
					if (e == null) return;
					class_3414 ev;
					float base;
					switch (payload.kind()) {
						case 0 -> { ev = LansaZa.STALIN_GREET; base = 4.0f; }
						case 2 -> { ev = LansaZa.STALIN_LASER; base = 4.0f; }
						case 3 -> { ev = LansaZa.STALIN_END; base = 3.0f; }
						default -> { ev = LansaZa.STALIN_SHOUT; base = 3.0f; }
					}
					// For example, a voice setting of 0.5 gives 2.0 for a greeting. A setting of 0
					// gives 0, which returns early, so the voice is muted without sending a sound.
					float vol = base * ClientConfig.INSTANCE.voice();
					if (vol <= 0.001f) return;
					// The sound is attached to the entity found by id; if the world or entity is
					// missing, nothing plays.
					mc.method_1483().method_4873(new class_1106(
							ev, class_3419.field_15251, vol, 1.0f, e,
							mc.field_1687.method_8409().method_43055()));
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Flags.ID,
				(payload, context) -> context.client().execute(() ->
						ClientState.pauseQuiz = (payload.bits() & 1) != 0));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.CameraLock.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.lockEntityId = payload.entityId();
					// Ticks are turned into wall-clock time at 50 ms each, so 40 ticks lock the
					// camera for 2000 ms.
					ClientState.lockUntilMs = System.currentTimeMillis() + payload.ticks() * 50L;
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.FullscreenImage.ID,
				(payload, context) -> context.client().execute(() -> {
					var mc = context.client();
					// renderHud draws the coffin for kind 1 and the AFK face for every other kind.
					// Here, kind 0 plays AFK_SCREAM and every other kind plays TRUBA.
					ClientState.fullImageKind = payload.kind();
					ClientState.afkScreamUntilMs = System.currentTimeMillis() + payload.millis();
					if (payload.kind() == 0) {
						// АФК-лицо закрывает посторонние экраны (кроме квиза, загрузки и смерти)
						if (mc.field_1755 != null
								&& !(mc.field_1755 instanceof QuizScreen)
								&& !(mc.field_1755 instanceof class_434)
								&& !(mc.field_1755 instanceof class_418)) {
							// A container is closed through the player, and any other screen is
							// replaced with null.
							if (mc.field_1724 != null && mc.field_1755 instanceof class_465) {
								mc.field_1724.method_7346();
							} else {
								mc.method_1507(null);
							}
						}
						mc.method_1483().method_4873(class_1109
								.method_4757(LansaZa.AFK_SCREAM, 1.0f, ClientConfig.INSTANCE.screamer()));
					} else {
						mc.method_1483().method_4873(class_1109
								.method_4757(LansaZa.TRUBA, 1.0f, ClientConfig.INSTANCE.screamer()));
					}
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.EventConfig.ID,
				(payload, context) -> context.client().execute(() ->
						context.client().method_1507(new AdminScreen(payload))));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.HintInfo.ID,
				(payload, context) -> context.client().execute(() -> ClientState.hint = payload));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.HintReveal.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.revealQid = payload.qid();
					ClientState.revealText = payload.text();
					// The reveal lasts payload.millis() from the moment of receipt.
					ClientState.revealUntilMs = System.currentTimeMillis() + payload.millis();
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Reminder.ID,
				(payload, context) -> context.client().execute(() ->
						showReminder(context.client(), payload.daysLeft())));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.RunnerFreeze.ID,
				(payload, context) -> context.client().execute(() -> {
					// Both flags come from one value: 1 means freeze, 2 means wait, and anything
					// else clears both, so this packet never sets both at once.
					ClientState.runFreeze = payload.on() == 1;
					ClientState.runWait = payload.on() == 2;
					ClientState.runReadySent = false;
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.GradesData.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.grades = payload;
					// The screen opens on its own only if the server asks, no quiz is active and
					// it is not already showing; otherwise the data is just stored.
					if (payload.open() && ClientState.quiz == null
							&& !(context.client().field_1755 instanceof GradesScreen)) {
						context.client().method_1507(new GradesScreen());
					}
				}));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.CaptureInfo.ID,
				(payload, context) -> context.client().execute(() ->
						ClientState.captureInfo = payload.lines()));

		// Скример: лицо Сталина + звук
		ClientPlayNetworking.registerGlobalReceiver(Payloads.Screamer.ID,
				(payload, context) -> context.client().execute(() ->
						playScreamer(context.client())));

		// Музыка: включаем или выключаем гимн
		ClientPlayNetworking.registerGlobalReceiver(Payloads.Music.ID,
				(payload, context) -> context.client().execute(() ->
						handleMusic(context.client(), payload.action(), payload.track())));

		ClientPlayNetworking.registerGlobalReceiver(Payloads.Stats.ID,
				(payload, context) -> context.client().execute(() -> {
					ClientState.points = payload.points();
					ClientState.potential = payload.potential();
					ClientState.worldDay = payload.worldDay();
					ClientState.cycleDay = payload.cycleDay();
					ClientState.mode = payload.mode();
					ClientState.stalin = payload.stalin();
					ClientState.daysLeft = payload.daysLeft();
					// Seconds left are turned into an absolute end time, so the HUD countdown
					// keeps running between Stats packets.
					ClientState.huntEndMs = System.currentTimeMillis() + payload.huntLeft() * 1000L;
					ClientState.quizMode = payload.quizMode();
				}));
	}

	/** Напоминание о проверке: по выбору игрока — тайтл, подзаголовок или строка чата. */
	private static void showReminder(class_310 mc, int left) {
		String dayWord;
		// This is Russian plural choice. For example, 1 and 21 give день, 3 gives дня, and 5, 11,
		// 14 and 112 give дней. Negative values fall to the default дней.
		if (left % 100 >= 11 && left % 100 <= 14) dayWord = "дней";
		else dayWord = switch (left % 10) {
			case 1 -> "день";
			case 2, 3, 4 -> "дня";
			default -> "дней";
		};
		String msg = "§6До проверки осталось §e" + left + " " + dayWord;
		class_2561 line = class_2561.method_43470(msg);
		switch (ClientConfig.INSTANCE.reminderMode) {
			case ClientConfig.REMIND_TITLE -> { // тайтл
				// Both title modes use the same three timing values and set the other slot to an
				// empty text.
				mc.field_1705.method_34001(10, 60, 20);
				mc.field_1705.method_34002(class_2561.method_43470(""));
				mc.field_1705.method_34004(line);
			}
			case ClientConfig.REMIND_SUBTITLE -> { // подзаголовок
				mc.field_1705.method_34001(10, 60, 20);
				mc.field_1705.method_34002(line);
				mc.field_1705.method_34004(class_2561.method_43470(""));
			}
			case ClientConfig.REMIND_CHAT -> { // строка чата
				// In chat mode nothing is shown if there is no player yet.
				if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§6[Квиз] " + msg), false);
			}
			default -> {}
		}
	}

	/** Скример: лицо на весь экран на 250 мс и звук. */
	private void playScreamer(class_310 mc) {
		// The screamer image is shown for 250 ms, checked against wall-clock time in renderHud.
		ClientState.screamerUntilMs = System.currentTimeMillis() + 250L;
		mc.method_1483().method_4873(class_1109.method_4757(
				LansaZa.GUGU, 1.0f, ClientConfig.INSTANCE.screamer()));
	}

	/** action 0 — включить (track 1 — ANTHEM_BACKING, иначе ANTHEM_STALIN), иначе — только выключить. */
	private void handleMusic(class_310 mc, int action, int track) {
		// Сначала глушим текущую, чтобы гимны не наслаивались
		stopMusic(mc);
		if (action == 0) {
			mc.method_1538().method_4859(); // останавливаем фоновую музыку игры
			// Track 1 plays ANTHEM_BACKING, and any other value plays ANTHEM_STALIN.
			class_3414 ev = track == 1 ? LansaZa.ANTHEM_BACKING : LansaZa.ANTHEM_STALIN;
			currentMusic = new MusicInstance(ev);
			mc.method_1483().method_4873(currentMusic);
		}
	}

	private static void stopMusic(class_310 mc) {
		if (currentMusic != null) {
			// The instance is stopped and then forgotten; a second call does nothing.
			mc.method_1483().method_4870(currentMusic);
			currentMusic = null;
		}
	}

	private void renderHud(class_332 ctx) {
		class_310 mc = class_310.method_1551();

		// Скример растягивается на весь экран
		if (System.currentTimeMillis() < ClientState.screamerUntilMs) {
			int w = ctx.method_51421();
			int h = ctx.method_51443();
			// The whole face image is stretched to the screen size. There is no return here, so
			// the stats panel is still drawn over it.
			ctx.method_25302(class_10799.field_56883, FACE,
					0, 0, 0.0F, 0.0F, w, h, FACE_W, FACE_H, FACE_W, FACE_H);
		}

		// АФК-картинка на весь экран: 1 — гроб, иначе — лицо; HUD статистики в это время скрыт
		if (System.currentTimeMillis() < ClientState.afkScreamUntilMs) {
			int w = ctx.method_51421();
			int h = ctx.method_51443();
			if (ClientState.fullImageKind == 1) {
				ctx.method_25302(class_10799.field_56883, COFFIN,
						0, 0, 0.0F, 0.0F, w, h, COFFIN_W, COFFIN_H, COFFIN_W, COFFIN_H);
			} else {
				ctx.method_25302(class_10799.field_56883, AFK_FACE,
						0, 0, 0.0F, 0.0F, w, h, AFK_W, AFK_H, AFK_W, AFK_H);
			}
			// This return hides the stats panel for the whole time the AFK image is up.
			return;
		}

		// The panel is drawn only when no screen is open.
		if (ClientState.showStats && mc.field_1755 == null) {
			int x = 6, y = 6;
			String[] lines = buildStatsLines();
			int maxW = 0;
			for (String text : lines) maxW = Math.max(maxW, mc.field_1772.method_1727(text));
			// Each line takes 11 px plus 3 px of padding. For example, 8 lines give a box from y-3
			// to y+89, which is 92 px tall, filled with a half-transparent black.
			ctx.method_25294(x - 3, y - 3, x + maxW + 4, y + lines.length * 11 + 1, 0xB0000000);
			for (int i = 0; i < lines.length; i++) {
				ctx.method_27535(mc.field_1772, class_2561.method_43470(lines[i]),
						x, y + i * 11, 0xFFFFFFFF);
			}
		}
	}

	/** Имя клавиши из настроек (K/G/J меняются в управлении). */
	private static String keyName(class_304 k) {
		// Returns "?" if the binding is not yet set or has an empty name.
		if (k == null) return "?";
		String n = k.method_16007().getString();
		return n.isEmpty() ? "?" : n.toUpperCase(Locale.ROOT);
	}

	private String[] buildStatsLines() {
		// Mode 1 text depends on the stalin flag; any mode other than 1 or 2 is shown as normal.
		String modeStr = switch (ClientState.mode) {
			case 1 -> ClientState.stalin
					? "§4Охота!" : "§cДень наказания (перерыв)";
			case 2 -> "§4§lЗАХВАТ";
			default -> "§aОбычный режим";
		};
		// Integer percentage, so 37 of 80 gives 46. A potential of 0 shows 100 so that there is no
		// division by zero.
		long pct = ClientState.potential > 0L
				? ClientState.points * 100L / ClientState.potential : 100L;
		return new String[]{
				"§6§lШкольный Квиз",
				"§fБаллы: §a" + ClientState.points + " §7/ §f" + ClientState.potential
						+ " §7(" + pct + "%, нужно ≥50%)",
				"§fИгра: §e" + switch (ClientState.quizMode) {
					case 1 -> "викторина";
					case 2 -> "каждый сам за себя";
					default -> "одиночная";
				},
				"§fДень мира: §e" + ClientState.worldDay,
				"§fДо проверки: §e" + ClientState.daysLeft + " дн.",
				"§fРежим: " + modeStr,
				"§fСталин охотится: " + (ClientState.stalin && ClientState.mode == 1
						? "§cДА §7(ещё " + Math.max(0L,
								(ClientState.huntEndMs - System.currentTimeMillis()) / 1000L) + " с)"
						: "§aнет"),
				"§8[" + keyName(statsKey) + "] — скрыть, [" + keyName(gradesKey)
						+ "] — оценки, [" + keyName(settingsKey) + "] — настройки"
		};
	}
}
