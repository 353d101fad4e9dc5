/** Stand-in for Minecraft's server.command.ServerCommandSource: who runs a command, with what permission; replies go to the player or are recorded. */
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    public final List<String> output = new ArrayList<>();

    public class_2168(MinecraftServer server, class_3222 player, int level) { this.server = server; this.player = player; this.level = level; }

    public MinecraftServer method_9211() { return server; } // getServer
    public class_3222 method_44023() { return player; } // getPlayer
    public class_3222 method_9207() throws CommandSyntaxException { // getPlayerOrThrow
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
    @Override public boolean method_9259(int l) { return level >= l; }
    /**
     * The broadcast flag is ignored; in the game, true also relays the feedback to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcast) { send(message.get().getString()); } // sendFeedback
    public void method_9213(class_2561 message) { send(message.getString()); } // sendError
    private void send(String s) { output.add(s); if (player != null) player.chat.add(s); }
}
