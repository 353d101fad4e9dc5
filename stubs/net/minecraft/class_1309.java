/** Stand-in for Minecraft's entity.LivingEntity: health, equipment, status effects, damage, a held totem and death. */
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    protected final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    protected final List<class_1293> effects = new ArrayList<>();
    protected final class_5132 attributes;
    private float health;
    protected boolean gliding, dead;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 a = type == null ? null : net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.get(type);
        attributes = a != null ? a : class_5132.PLAYER;
        health = method_6063();
    }

    public double getAttributeValue(class_6880<?> attribute) { return attributes.get(attribute); }
    public float method_6032() { return health; } // getHealth
    public void method_6033(float h) { health = Math.max(0, Math.min(h, method_6063())); } // setHealth
    public float method_6063() { return (float) attributes.get(class_5134.field_23716); } // getMaxHealth
    public boolean method_6128() { return gliding; } // isGliding
    public void setGliding(boolean g) { gliding = g; }
    public boolean method_6123() { return false; } // isUsingRiptide
    /**
     * Always false and no armour in this stub, whereas Minecraft checks the block at the feet for
     * climbing and reads armour from the armour attribute.
     */
    public boolean method_6101() { return false; } // isClimbing
    public int method_6096() { return 0; } // getArmor
    @Override public boolean method_5805() { return super.method_5805() && health > 0; } // isAlive

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); } // getEquippedStack
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); } // equipStack
    public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171); } // getStackInHand
    public void method_6122(class_1268 hand, class_1799 stack) { method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack); } // setStackInHand
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); } // getMainHandStack
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); } // getOffHandStack
    /**
     * Does nothing here, whereas Minecraft starts the arm swing.
     */
    public void method_6104(class_1268 hand) {} // swingHand

    public List<class_1293> getStatusEffects() { return effects; }
    public boolean method_6049(class_1293 effect) { return true; } // canHaveStatusEffect
    public boolean method_6086() { return true; } // isAffectedBySplashPotions
    public boolean method_6094() { return false; } // canBreatheInWater
    /**
     * A new effect replaces any of the same kind outright, whereas Minecraft merges the two,
     * keeping the stronger or longer one.
     */
    public boolean method_6092(class_1293 effect) { // addStatusEffect
        if (!method_6049(effect)) return false;
        effects.removeIf(e -> e.method_5579() == effect.method_5579());
        return effects.add(effect);
    }
    public boolean method_6012() { boolean any = !effects.isEmpty(); effects.clear(); return any; } // clearStatusEffects
    public boolean hasStatusEffect(class_6880<?> effect) { return effects.stream().anyMatch(e -> e.method_5579() == effect); }

    /** A jump: an upward push. */
    public void method_6043() { method_18800(method_18798().field_1352, 0.5, method_18798().field_1350); onGround = false; } // jump
    public boolean method_6057(class_1297 other) { // canSee
        return other.method_37908() == world && world.canSeeBetween(method_33571(), other.method_33571());
    }
    public boolean method_6121(class_3218 world, class_1297 target) { // tryAttack
        return target.method_64397(world, world.method_48963().method_48812(this), (float) attributes.get(class_5134.field_23721));
    }

    /** Damage lowers health; ALLOW_DAMAGE can refuse it; at zero health ALLOW_DEATH decides, then onDeath. */
    @Override public boolean method_64397(class_3218 world, class_1282 source, float amount) { // damage
        // The amount comes off health unchanged here, whereas Minecraft first applies armour,
        // resistance and the short invulnerability after each hit.
        if (!method_5805() || (invulnerable && !source.method_48789(class_8103.field_42242))) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        method_6033(health - amount);
        if (health <= 0 && !dead) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0) health = 1;
                return true;
            }
            if (!source.method_48789(class_8103.field_42242) && useDeathProtector()) { health = 1; return true; }
            method_6078(source);
        }
        return true;
    }
    /** A held stack with DEATH_PROTECTION (a totem) is used up instead of dying. */
    private boolean useDeathProtector() {
        for (class_1268 hand : class_1268.values()) {
            class_1799 s = method_5998(hand);
            if (s.method_57826(class_9334.field_54274)) { s.method_7934(1); return true; }
        }
        return false;
    }
    @Override public void method_5768(class_3218 world) { method_64397(world, world.method_48963().genericKill(), Float.MAX_VALUE); } // kill

    public void method_6078(class_1282 source) { // onDeath
        dead = true;
        if (world instanceof class_3218 sw) dropInventory(sw);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // A dead non-player is removed at once here, whereas Minecraft removes it after its death
        // animation.
        if (!(this instanceof class_1657)) method_5650(class_5529.field_26998);
    }
    protected void dropInventory(class_3218 world) {}

    private class_2338 sleepingPos;
    /** Lies down in the bed at pos: START_SLEEPING fires. */
    public void sleep(class_2338 pos) { sleepingPos = pos; EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos); }
    /** Gets up from the bed: STOP_SLEEPING fires. */
    public void wakeUp() {
        if (sleepingPos == null) return;
        EntitySleepEvents.STOP_SLEEPING.invoker().onStopSleeping(this, sleepingPos);
        sleepingPos = null;
    }
}
