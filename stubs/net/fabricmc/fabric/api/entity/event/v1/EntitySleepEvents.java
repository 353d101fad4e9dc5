// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents: fired by
// the host when a living entity lies down in a bed and when it wakes up.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1309;
import net.minecraft.class_2338;

/**
 * Only START_SLEEPING and STOP_SLEEPING exist here; Fabric API also has events such as
 * ALLOW_SLEEPING that can veto or change sleeping.
 */
public final class EntitySleepEvents {
    private EntitySleepEvents() {
    }

    public static final Event<StartSleeping> START_SLEEPING = EventFactory.createArrayBacked(StartSleeping.class,
            callbacks -> (entity, sleepingPos) -> {
                for (StartSleeping c : callbacks) c.onStartSleeping(entity, sleepingPos);
            });

    public static final Event<StopSleeping> STOP_SLEEPING = EventFactory.createArrayBacked(StopSleeping.class,
            callbacks -> (entity, sleepingPos) -> {
                for (StopSleeping c : callbacks) c.onStopSleeping(entity, sleepingPos);
            });

    @FunctionalInterface
    public interface StartSleeping {
        void onStartSleeping(class_1309 entity, class_2338 sleepingPos);
    }

    @FunctionalInterface
    public interface StopSleeping {
        void onStopSleeping(class_1309 entity, class_2338 sleepingPos);
    }
}
