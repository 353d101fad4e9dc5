/**
 * Stand-in for Minecraft's server.network.ServerPlayerEntity: a player on the server, with its game
 * mode, client options and input, and what it received (chat, action bar, titles) recorded.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public class_3244 field_13987 = new class_3244(this); // networkHandler
    private class_1934 gameMode = class_1934.field_9215;
    public class_8791 clientOptions = new class_8791("ru_ru");
    public class_10185 input = class_10185.DEFAULT;
    public final List<String> chat = new ArrayList<>(), actionBar = new ArrayList<>(), titles = new ArrayList<>();
    public final class_2985 advancements = new class_2985(this);
    public final java.util.Set<class_3213> bossBars = new java.util.LinkedHashSet<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override public MinecraftServer method_5682() { return server; }
    public class_3218 method_51469() { return (class_3218) world; } // getServerWorld
    public class_8791 method_53823() { return clientOptions; } // getClientOptions
    public class_10185 method_63562() { return input; } // getPlayerInput
    public class_1934 gameMode() { return gameMode; }
    public boolean method_7336(class_1934 mode) { // changeGameMode
        if (mode == gameMode) return false;
        gameMode = mode;
        abilities.field_7478 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
        if (!abilities.field_7478) abilities.field_7479 = false;
        return true;
    }
    @Override public boolean method_7325() { return gameMode == class_1934.field_9219; } // isSpectator
    @Override public boolean method_68878() { return gameMode == class_1934.field_9220; } // isCreative
    @Override public boolean method_64475(int level) { return server.method_3835(profile) >= level; } // hasPermissionLevel
    @Override public void method_7353(class_2561 message, boolean overlay) { (overlay ? actionBar : chat).add(message.getString()); } // sendMessage
    @Override protected void dropInventory(class_3218 world) {}

    /** A move to another world fires AFTER_PLAYER_CHANGE_WORLD once the player is there. */
    @Override public boolean method_48105(class_3218 dest, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        class_3218 origin = method_51469();
        boolean moved = super.method_48105(dest, x, y, z, flags, yaw, pitch, resetCamera);
        if (dest != origin) ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, dest);
        // The game's teleport packet turns the local client's view with it.
        class_310 c = class_310.method_1551();
        if (NetworkingImpl.local() == this && c != null && c.field_1724 != null) { c.field_1724.method_36456(yaw); c.field_1724.method_36457(pitch); }
        return moved;
    }

    // What the player does, as the game's interaction manager handles it: the Fabric callback first;
    // anything but PASS replaces the action.

    /** Right-click on a block: a container opens (unless sneaking with an item); otherwise a held block item is placed on top. */
    public class_1269 useBlock(class_1268 hand, class_2338 pos) {
        class_3218 w = method_51469();
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(this, w, hand, new class_3965(new class_243(pos.x + 0.5, pos.y + 1, pos.z + 0.5), pos, false));
        if (r != class_1269.field_5811) return r;
        class_1799 held = method_5998(hand);
        if (w.method_8320(pos).method_31709() && !(method_5715() && !held.method_7960())) return class_1269.field_5812;
        return held.method_7909() instanceof class_1747 item ? item.method_7712(new class_1750(w, this, held, pos.method_10084())) : r;
    }

    /**
     * Right-click with the item in a hand: an ender pearl is thrown from the eyes along the view;
     * food is eaten (one taken, the consume criterion triggered, chorus fruit's random teleport applied).
     */
    public class_1269 useItem(class_1268 hand) {
        class_1269 r = UseItemCallback.EVENT.invoker().interact(this, method_51469(), hand);
        class_1799 held = method_5998(hand);
        if (r == class_1269.field_5811 && held.method_31574(class_1802.field_8634)) {
            class_1684 pearl = new class_1684(method_51469(), this, held);
            class_243 look = method_5828(1f);
            pearl.method_7485(look.field_1352, look.field_1351, look.field_1350, 1.5f, 0f);
            method_51469().method_8649(pearl);
            held.method_7934(1);
            return class_1269.field_5812;
        }
        if (r != class_1269.field_5811 || !held.method_57826(class_9334.field_50075)) return r;
        class_2010.CONSUME_ITEM.method_8821(this, held.method_7972());
        if (held.method_31574(class_1802.CHORUS_FRUIT)) new class_10138().method_62866(method_51469(), held, this);
        held.method_7934(1);
        return class_1269.field_5812;
    }

    /** Left-click on an entity: the attack with the main hand. */
    public class_1269 attack(class_1297 target) {
        class_1269 r = AttackEntityCallback.EVENT.invoker().interact(this, method_51469(), class_1268.field_5808, target, null);
        if (r == class_1269.field_5811) method_6121(method_51469(), target);
        return r;
    }

    /** Breaks a block; false when a BEFORE listener keeps it. */
    public boolean breakBlock(class_2338 pos) {
        class_3218 w = method_51469();
        class_2680 state = w.method_8320(pos);
        class_2586 be = w.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(w, this, pos, state, be)) return false;
        if (!w.method_30093(pos, false, this, 512)) return false;
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(w, this, pos, state, be);
        return true;
    }

    /** Death: the local player's client shows the death screen, whose Respawn button respawns the player. */
    @Override public void method_6078(class_1282 source) { // onDeath
        super.method_6078(source);
        class_310 c = class_310.method_1551();
        if (NetworkingImpl.local() == this && c != null) c.execute(() -> { if (dead) c.method_1507(new class_418(class_2561.method_43470(method_5477().getString() + " died"), false)); });
    }
}
