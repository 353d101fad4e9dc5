/** Stand-in for Minecraft's entity.boss.ServerBossBar: a boss bar shown to a set of players (each player records the bars it sees). */
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1260 color, class_1261 style) { super(name, color, style); }

    public void method_14088(class_3222 p) { players.add(p); p.bossBars.add(this); } // addPlayer
    public void method_14089(class_3222 p) { players.remove(p); p.bossBars.remove(this); } // removePlayer
    public void method_14094() { for (class_3222 p : players) p.bossBars.remove(this); players.clear(); } // clearPlayers
    public Set<class_3222> method_14092() { return players; } // getPlayers
}
