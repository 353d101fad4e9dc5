/** Stand-in for Minecraft's server.PlayerManager: the players online, the operator list and respawning. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public List<class_3222> method_14571() { return players; } // getPlayerList
    public class_3222 method_14602(UUID id) { // getPlayer
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }
    public boolean method_14569(GameProfile profile) { return operators.contains(profile.getId()); } // isOperator
    public void method_14582(GameProfile profile) { operators.add(profile.getId()); } // addToOperators

    /** Respawns a dead player (alive: back from the End) at the overworld spawn, healed; the host keeps the player object; AFTER_RESPAWN fires. */
    public void respawn(class_3222 p, boolean alive) {
        class_3218 w = p.method_5682().method_30002();
        if (p.world != w) { p.world.removeEntity(p); w.method_8649(p); }
        p.method_5814(w.spawnPos.method_10263() + 0.5, w.spawnPos.method_10264(), w.spawnPos.method_10260() + 0.5);
        p.dead = false;
        p.method_6033(p.method_6063());
        p.method_5646();
        p.method_6012();
        p.field_6017 = 0;
        class_310 c = class_310.method_1551();
        if (p == NetworkingImpl.local() && c != null && c.field_1755 instanceof class_418) c.method_1507(null);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(p, p, alive);
    }
}
