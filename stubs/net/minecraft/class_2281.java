/** Stand-in for Minecraft's block.ChestBlock: a chest with a facing and a chest type; a double chest is two halves. */
package net.minecraft;

import java.util.Map;

public class class_2281 extends class_2248 {
    public static final class_2754<class_2745> field_10770 = new class_2754<>("type"); // CHEST_TYPE
    public static final class_2754<class_2350> FACING = new class_2754<>("facing");

    public class_2281() { super(2.5f, true, false, true); }

    @Override protected Map<class_2769<?>, Comparable<?>> defaultValues() {
        return Map.of(field_10770, class_2745.field_12569, FACING, class_2350.field_11043);
    }
    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2621.Chest(pos, state); }

    /** The direction from this half to the other half of a double chest. */
    public static class_2350 method_9758(class_2680 state) { // getFacing
        class_2350 facing = state.method_11654(FACING);
        return state.method_11654(field_10770) == class_2745.field_12574 ? facing.method_10170() : facing.method_10160();
    }
}
