/**
 * Stand-in for Minecraft's entity.Entity: position, rotation, velocity, world, id and UUID,
 * command tags and riding, kept as plain fields; a move stops at blocks with a collision shape.
 */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_1275, class_5568 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final class_1299<?> type;
    protected class_1937 world;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected double x, y, z;
    protected float yaw, pitch, headYaw, bodyYaw;
    private class_243 velocity = new class_243(0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    private class_1297 vehicle;
    private class_5529 removalReason;
    protected boolean onGround = true, sneaking, sprinting, glowing, invulnerable, noGravity;
    protected int fireTicks;
    public boolean field_5960; // noClip
    public class_5819 field_5974 = class_5819.create(); // random
    public boolean field_5976; // horizontalCollision
    public int field_6012; // age
    public double field_6017; // fallDistance
    public boolean field_6037; // velocityModified

    protected class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public class_1299<?> method_5864() { return type; } // getType
    @Override public int method_5628() { return id; } // getId
    @Override public UUID method_5667() { return uuid; } // getUuid
    public void method_5826(UUID uuid) { this.uuid = uuid; } // setUuid
    @Override public class_2561 method_5477() { return class_2561.method_43470(type == null ? getClass().getSimpleName() : type.name); } // getName
    public class_1937 method_37908() { return world; } // getWorld
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); } // getServer
    public class_5819 method_59922() { return field_5974; } // getRandom
    public class_8109 method_48923() { return world.method_48963(); } // getDamageSources

    public double method_23317() { return x; } // getX
    public double method_23318() { return y; } // getY
    public double method_23321() { return z; } // getZ
    public float method_17682() { return type == null ? 1.8f : type.height; } // getHeight
    public float method_17681() { return type == null ? 0.6f : type.width; } // getWidth
    public float method_5751() { return method_17682() * 0.85f; } // getStandingEyeHeight
    public double method_23320() { return y + method_5751(); } // getEyeY
    public double method_23323(double f) { return y + method_17682() * f; } // getBodyY
    public class_243 method_33571() { return new class_243(x, method_23320(), z); } // getEyePos
    public class_243 method_19538() { return new class_243(x, y, z); } // getPos
    @Override public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); } // getBlockPos
    public class_1923 method_31476() { return new class_1923(method_24515()); } // getChunkPos
    @Override public class_238 method_5829() { // getBoundingBox
        double w = method_17681() / 2;
        return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
    }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } // setPosition
    public void method_5808(double x, double y, double z, float yaw, float pitch) { // refreshPositionAndAngles
        method_5814(x, y, z); this.yaw = yaw; this.pitch = pitch;
    }
    public float method_36454() { return yaw; } // getYaw
    public float method_36455() { return pitch; } // getPitch
    public void method_36456(float yaw) { this.yaw = yaw; } // setYaw
    public void method_36457(float pitch) { this.pitch = pitch; } // setPitch
    public float method_5791() { return headYaw; } // getHeadYaw
    public void method_5847(float yaw) { headYaw = yaw; } // setHeadYaw
    public void method_5636(float yaw) { bodyYaw = yaw; } // setBodyYaw
    /** Mouse look: turns the view by the given deltas. */
    public void method_5872(double dx, double dy) { // changeLookDirection
        yaw += (float) dx * 0.1f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) dy * 0.1f));
    }
    public class_243 method_5828(float tickDelta) { // getRotationVec
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public class_243 method_18798() { return velocity; } // getVelocity
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); } // setVelocity
    public void method_18799(class_243 v) { velocity = v; } // setVelocity
    /**
     * Moves by the offset as far as blocks with a collision shape let the box go: up or down first,
     * then along x and z; a block the box is already inside does not hold it. Sets onGround when a
     * block stops a fall, and horizontalCollision when one stops it sideways.
     */
    public void move(double dx, double dy, double dz) {
        double cy = clip(1, dy);
        y += cy;
        double cx = clip(0, dx);
        x += cx;
        double cz = clip(2, dz);
        z += cz;
        if (dy != 0) onGround = dy < 0 && cy != dy;
        if (cx != dx || cz != dz) field_5976 = true;
    }

    /** How far the box can go along one axis (0 x, 1 y, 2 z) before a block with a collision shape stops it. */
    private double clip(int axis, double d) {
        if (d == 0 || world == null) return d;
        class_238 b = method_5829();
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double face = d > 0 ? hi[axis] : lo[axis];
        int[] from = new int[3], to = new int[3];
        for (int a = 0; a < 3; a++) {
            from[a] = (int) Math.floor(a == axis ? Math.min(face, face + d) : lo[a] + 1e-7);
            to[a] = (int) Math.floor(a == axis ? Math.max(face, face + d) - 1e-9 : hi[a] - 1e-7);
        }
        for (int i = from[0]; i <= to[0]; i++)
            for (int j = from[1]; j <= to[1]; j++)
                for (int k = from[2]; k <= to[2]; k++) {
                    if (!world.collides(new class_2338(i, j, k))) continue;
                    int c = axis == 0 ? i : axis == 1 ? j : k;
                    double limit = d > 0 ? c - face : c + 1 - face;
                    if (d > 0 && limit >= -1e-7) d = Math.min(d, Math.max(0, limit));
                    else if (d < 0 && limit <= 1e-7) d = Math.max(d, Math.min(0, limit));
                }
        return d;
    }
    public double method_5649(double x, double y, double z) { // squaredDistanceTo
        double a = this.x - x, b = this.y - y, c = this.z - z;
        return a * a + b * b + c * c;
    }
    public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); } // squaredDistanceTo
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); } // distanceTo

    public boolean method_24828() { return onGround; } // isOnGround
    public void method_24830(boolean g) { onGround = g; } // setOnGround
    public boolean method_5715() { return sneaking; } // isSneaking
    public void method_5660(boolean s) { sneaking = s; } // setSneaking
    public boolean method_5624() { return sprinting; } // isSprinting
    public void method_5728(boolean s) { sprinting = s; } // setSprinting
    public void method_5834(boolean g) { glowing = g; } // setGlowing
    public boolean method_5851() { return glowing; } // isGlowing
    public void method_5684(boolean v) { invulnerable = v; } // setInvulnerable
    public void method_5875(boolean v) { noGravity = v; } // setNoGravity
    public void method_5646() { fireTicks = 0; } // extinguish
    public void method_20803(int ticks) { fireTicks = ticks; } // setFireTicks
    public int method_20802() { return fireTicks; } // getFireTicks
    public void method_18380(class_4050 pose) {} // setPose
    public boolean method_5753() { return false; } // isFireImmune
    public boolean method_5675() { return true; } // isPushedByFluids
    public boolean method_5822(boolean allowVehicles) { return true; } // canUsePortals
    public boolean method_5747(double fallDistance, float mult, class_1282 source) { return false; } // handleFallDamage
    public boolean method_7325() { return false; } // isSpectator
    public boolean method_5799() { return world != null && world.method_8320(method_24515()).method_27852(class_2246.WATER); } // isTouchingWater
    public boolean method_5771() { return false; } // isInLava
    public double method_5861(class_6862<?> fluid) { return method_5799() ? 1.0 : 0.0; } // getFluidHeight

    public Set<String> method_5752() { return tags; } // getCommandTags
    public boolean method_5780(String tag) { return tags.add(tag); } // addCommandTag

    public class_1297 method_5854() { return vehicle; } // getVehicle
    public boolean method_5765() { return vehicle != null; } // hasVehicle
    public class_1297 method_5668() { return vehicle == null ? this : vehicle.method_5668(); } // getRootVehicle
    public boolean method_5873(class_1297 v, boolean force) { vehicle = v; method_5814(v.x, v.y, v.z); return true; } // startRiding
    public void method_5848() { vehicle = null; } // stopRiding

    public void method_5773() { field_6012++; } // tick
    public boolean method_5805() { return removalReason == null; } // isAlive
    public boolean method_31481() { return removalReason != null; } // isRemoved
    public void method_5650(class_5529 reason) { removalReason = reason; if (world != null) world.removeEntity(this); } // remove
    public void method_31472() { method_5650(class_5529.field_26999); } // discard
    public void method_30076() { method_5650(class_5529.field_27002); } // removeFromDimension
    public void method_5768(class_3218 world) { method_5650(class_5529.field_26998); } // kill
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; } // damage
    public void method_5837(class_3222 player) {} // onStartedTrackingBy
    public void method_5742(class_3222 player) {} // onStoppedTrackingBy

    /** Drops a stack as an item entity at this entity's position. */
    public class_1542 method_5775(class_3218 world, class_1799 stack) { // dropStack
        if (stack.method_7960()) return null;
        class_1542 e = new class_1542(world, x, y, z, stack);
        world.method_8649(e);
        return e;
    }

    /** Moves this entity to a position, in its world or another. */
    public boolean method_48105(class_3218 dest, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) { // teleport
        if (dest != world) {
            if (world != null) world.removeEntity(this);
            world = dest;
            dest.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    /** Stand-in for Minecraft's entity.Entity$RemovalReason. */
    public enum class_5529 {
        field_26998, // KILLED
        field_26999, // DISCARDED
        field_27002, // CHANGED_DIMENSION
        field_27001  // UNLOADED_WITH_PLAYER
    }
}
