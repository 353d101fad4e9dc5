/** Stand-in for Minecraft's world.EntityView. */
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public interface class_1924 {
    <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter); // getEntitiesByClass
    class_1657 method_18460(class_1297 entity, double maxDistance); // getClosestPlayer
}
