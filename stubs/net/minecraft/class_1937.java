/**
 * Stand-in for Minecraft's world.World: block states and block entities stored per position,
 * the entities in the world, time, and the sounds and explosions that happened, recorded.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld")); // OVERWORLD
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether")); // NETHER
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_end")); // END

    /** A sound that was played: the event id, category, volume and where it was played. */
    public record Sound(class_2960 id, class_3419 category, float volume, double x, double y, double z) {}
    /** An explosion that happened. */
    public record Explosion(class_1297 source, double x, double y, double z, float power, class_7867 type) {}

    private final class_5321<class_1937> key;
    protected final MinecraftServer server;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = class_5819.create();
    private final class_8109 damageSources = new class_8109();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public Function<class_2338, String> biomes = pos -> "minecraft:plains";
    public class_2338 spawnPos = new class_2338(0, 64, 0);
    public final int bottomY;
    /** Cells at or below this height are stone unless set otherwise: the flat ground of the game's own dimensions. */
    public int floorY = Integer.MIN_VALUE;
    protected long time, timeOfDay;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key, int bottomY) { this.server = server; this.key = key; this.bottomY = bottomY; }

    public class_5321<class_1937> method_27983() { return key; } // getRegistryKey
    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_5819 method_8409() { return random; }
    @Override public int method_31607() { return bottomY; }
    public class_8109 method_48963() { return damageSources; } // getDamageSources
    public long method_8510() { return time; } // getTime
    public long method_8532() { return timeOfDay; } // getTimeOfDay
    public void method_29199(long t) { timeOfDay = t; } // setTimeOfDay
    public class_2338 method_43126() { return spawnPos; } // getSpawnPos
    @Override public class_6880<Object> method_23753(class_2338 pos) { return new class_6880.Named<>(biomes.apply(pos)); }
    /**
     * Every chunk counts as loaded here, unlike the game, which answers from its loaded chunks.
     */
    @Override public boolean method_8393(int cx, int cz) { return true; }

    // ── blocks ──
    @Override public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos.method_10063(), (pos.y <= floorY ? class_2246.STONE : class_2246.field_10124).method_9564()); }
    @Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos.method_10063()); }
    /**
     * Only a water block gives a fluid here, and always as water; the game reads the fluid from
     * the block state, so lava and waterlogged blocks count too.
     */
    @Override public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_27852(class_2246.WATER) ? class_3610.WATER : class_3610.EMPTY; }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); } // setBlockState
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return method_30092(pos, state, flags, 512); }
    /** Every block change goes through here. */
    @Override public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        long k = pos.method_10063();
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.method_26215() && pos.y > floorY) blocks.remove(k); else blocks.put(k, state);
        if (old.method_26204() != state.method_26204()) {
            class_2586 be = state.method_26204().createBlockEntity(new class_2338(pos.x, pos.y, pos.z), state);
            if (be == null) blockEntities.remove(k); else blockEntities.put(k, be);
        }
        return true;
    }
    @Override public boolean method_22352(class_2338 pos, boolean drop) { return method_30093(pos, drop, null, 512); }
    /** Every block break goes through here. */
    @Override public boolean method_30093(class_2338 pos, boolean drop, class_1297 breaker, int maxUpdateDepth) {
        class_2680 old = method_8320(pos);
        if (old.method_26215()) return false;
        return method_30092(pos, class_2246.field_10124.method_9564(), 3, maxUpdateDepth);
    }

    /** Whether the block at pos has a collision shape. */
    public boolean collides(class_2338 pos) { return !method_8320(pos).method_26220(this, pos).method_1110(); }

    /** Steps along the ray and stops at the first block with a collision shape. */
    @Override public class_3965 method_17742(class_3959 ctx) {
        class_243 d = ctx.end.method_1020(ctx.start);
        double len = d.method_1033();
        int steps = (int) Math.ceil(len * 8);
        for (int i = 0; i <= steps; i++) {
            class_243 p = ctx.start.method_1019(d.method_1021(steps == 0 ? 0 : (double) i / steps));
            class_2338 bp = class_2338.ofFloored(p.field_1352, p.field_1351, p.field_1350);
            if (collides(bp)) return new class_3965(p, bp, false);
        }
        return new class_3965(ctx.end, class_2338.ofFloored(ctx.end.field_1352, ctx.end.field_1351, ctx.end.field_1350), true);
    }
    public boolean canSeeBetween(class_243 from, class_243 to) {
        return method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, null)).method_17783() == class_239.class_240.field_1333;
    }

    // ── entities ──
    @Override public boolean method_8649(class_1297 e) { // spawnEntity
        if (entities.contains(e)) return false;
        e.world = this;
        entities.add(e);
        track(e, true);
        return true;
    }
    void removeEntity(class_1297 e) { if (entities.remove(e)) track(e, false); }
    /** Every player tracks the other entities of its world: the callbacks run as either arrives or leaves. */
    private void track(class_1297 e, boolean start) {
        for (class_1297 o : new ArrayList<>(entities)) {
            if (o == e) continue;
            if (o instanceof class_3222 p) { if (start) e.method_5837(p); else e.method_5742(p); }
            if (e instanceof class_3222 p) { if (start) o.method_5837(p); else o.method_5742(p); }
        }
    }
    public List<class_1297> entities() { return entities; }
    public class_1297 method_8469(int id) { // getEntityById
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }
    @Override public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
    @Override public class_1657 method_18460(class_1297 from, double max) {
        class_1657 best = null;
        for (class_1297 e : entities) {
            if (e instanceof class_1657 p && !p.method_7325() && (max < 0 || p.method_5858(from) <= max * max)
                    && (best == null || p.method_5858(from) < best.method_5858(from))) best = p;
        }
        return best;
    }

    // ── effects ──
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) { // playSound
        sounds.add(new Sound(sound.id(), category, volume, x, y, z));
    }
    public void method_60511(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch) { // playSound
        sounds.add(new Sound(class_2960.method_60654(sound.method_55840()), category, volume, x, y, z));
    }
    /**
     * An explosion: unless its type is NONE it breaks the blocks of hardness 0 to 50 within power
     * blocks; it damages the living entities within twice power, by up to 8 × power, less with distance.
     */
    public void method_8437(class_1297 source, double x, double y, double z, float power, class_7867 type) { // createExplosion
        explosions.add(new Explosion(source, x, y, z, power, type));
        int r = (int) Math.ceil(power);
        for (int dx = -r; dx <= r && type != class_7867.field_40888; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    class_2338 pos = class_2338.ofFloored(x + dx, y + dy, z + dz);
                    double ex = pos.x + 0.5 - x, ey = pos.y + 0.5 - y, ez = pos.z + 0.5 - z;
                    float h = method_8320(pos).method_26214(this, pos);
                    if (ex * ex + ey * ey + ez * ez <= power * power && !method_8320(pos).method_26215() && h >= 0 && h < 50)
                        method_8652(pos, class_2246.field_10124.method_9564(), 3);
                }
        if (!(this instanceof class_3218 sw)) return;
        for (class_1309 e : method_8390(class_1309.class, new class_238(x - 2 * power, y - 2 * power, z - 2 * power, x + 2 * power, y + 2 * power, z + 2 * power), e -> !e.method_7325())) {
            double impact = 1 - Math.sqrt(e.method_5649(x, y, z)) / (2 * power);
            if (impact > 0) e.method_64397(sw, damageSources.explosion(source), (float) (impact * power * 8));
        }
    }

    @Override public void close() {}

    /** Stand-in for Minecraft's world.World$ExplosionSourceType. */
    public enum class_7867 {
        field_40888, // NONE
        field_40891  // TNT
    }
}
