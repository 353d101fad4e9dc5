/** Stand-in for Minecraft's server.world.ServerWorld: a world of the server, with its players, forced chunks and particles. */
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * Players, forced chunks and particles are kept in plain collections; setChunkForced only adds or
 * removes the packed chunk key, and spawnParticles only records the particle, ignoring position,
 * count and spread, where Minecraft sends it to nearby players.
 */
public class class_3218 extends class_1937 {
    private final LongSet forced = new LongOpenHashSet();
    public final List<class_2394> particles = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, int bottomY) { super(server, key, bottomY); }

    @Override public boolean method_8608() { return false; }
    public List<class_3222> method_18456() { // getPlayers
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }
    public List<class_3222> method_18766(Predicate<? super class_3222> filter) { // getPlayers
        List<class_3222> out = method_18456();
        out.removeIf(filter.negate());
        return out;
    }
    public <T extends class_1297> List<T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) { // getEntitiesByType
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities)) {
            T t = filter.downcast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }
    public LongSet method_17984() { return forced; } // getForcedChunks
    public boolean method_17988(int x, int z, boolean force) { // setChunkForced
        long k = class_1923.method_8331(x, z);
        return force ? forced.add(k) : forced.remove(k);
    }
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { // spawnParticles
        particles.add(particle);
        return count;
    }
    public <T extends class_2394> boolean method_14199(T particle, boolean force, boolean important, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { // spawnParticles
        particles.add(particle);
        return true;
    }

    /** Advances time and ticks every entity of this world. */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481()) e.method_5773();
    }
}
