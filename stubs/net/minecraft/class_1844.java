/** Stand-in for Minecraft's component.type.PotionContentsComponent: the effects a potion carries. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_1844(List<class_1293> effects) {
    public static final class_1844 field_49274 = new class_1844(List.of()); // DEFAULT

    public class_1844 method_57398(class_1293 effect) { // with
        List<class_1293> l = new ArrayList<>(effects);
        l.add(effect);
        return new class_1844(List.copyOf(l));
    }
}
