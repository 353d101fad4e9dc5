/** Stand-in for Minecraft's server.PlayerManager: the players online and the operator list. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
}
