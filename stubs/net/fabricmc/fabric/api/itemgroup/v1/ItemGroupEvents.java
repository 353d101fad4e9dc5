// Stand-in for Fabric API's net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents: one event per
// item group key, fired by the host when it fills that group's entries.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new HashMap<>();

    private ItemGroupEvents() {
    }

    /** The same event for the same key, made on first request. */
    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> groupKey) {
        return EVENTS.computeIfAbsent(groupKey, k -> EventFactory.createArrayBacked(ModifyEntries.class,
                callbacks -> entries -> {
                    for (ModifyEntries c : callbacks) c.modifyEntries(entries);
                }));
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(class_1761.class_7704 entries);
    }
}
