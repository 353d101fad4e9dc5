/**
 * Stand-in for Minecraft's server.network.ServerPlayerEntity: a player on the server, with its game
 * mode, client options and input, and what it received (chat, action bar, titles) recorded.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public class_3244 field_13987 = new class_3244(this); // networkHandler
    private class_1934 gameMode = class_1934.field_9215;
    public class_8791 clientOptions = new class_8791("ru_ru");
    public class_10185 input = class_10185.DEFAULT;
    public final List<String> chat = new ArrayList<>(), actionBar = new ArrayList<>(), titles = new ArrayList<>();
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
    /** Death: the local player's client shows the death screen, whose Respawn button respawns the player. */
    @Override public void method_6078(class_1282 source) { // onDeath
        super.method_6078(source);
        class_310 c = class_310.method_1551();
        if (NetworkingImpl.local() == this && c != null) c.execute(() -> c.method_1507(new class_418(class_2561.method_43470(method_5477().getString() + " died"), false)));
    }
    /** A move to another world (a portal, a teleport) fires AFTER_PLAYER_CHANGE_WORLD. */
    @Override public boolean method_48105(class_3218 dest, double x, double y, double z, java.util.Set<?> flags, float yaw, float pitch, boolean resetCamera) { // teleport
        class_3218 origin = method_51469();
        boolean moved = super.method_48105(dest, x, y, z, flags, yaw, pitch, resetCamera);
        if (origin != dest) ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, dest);
        return moved;
    }
}
