// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents:
// fired by the host before damage is applied, before a living entity dies and after it died.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    /** False from any listener cancels the damage; later listeners are not asked. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            callbacks -> (entity, source, amount) -> {
                for (AllowDamage c : callbacks) {
                    if (!c.allowDamage(entity, source, amount)) return false;
                }
                return true;
            });

    /** False from any listener cancels the death (the entity keeps living); later listeners are not asked. */
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class,
            callbacks -> (entity, source, amount) -> {
                for (AllowDeath c : callbacks) {
                    if (!c.allowDeath(entity, source, amount)) return false;
                }
                return true;
            });

    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            callbacks -> (entity, source) -> {
                for (AfterDeath c : callbacks) c.afterDeath(entity, source);
            });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(class_1309 entity, class_1282 damageSource, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
