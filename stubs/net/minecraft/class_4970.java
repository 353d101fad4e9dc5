/** Stand-in for Minecraft's block.AbstractBlock: what every block and block state share. */
package net.minecraft;

public abstract class class_4970 {
    /** Stand-in for Minecraft's block.AbstractBlock$AbstractBlockState: a block with property values. */
    public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> values) { super(block, values); }

        public class_2248 method_26204() { return owner; } // getBlock
        public float method_26214(class_1922 world, class_2338 pos) { return owner.hardness; } // getHardness
        public boolean method_26215() { return owner == class_2246.field_10124; } // isAir
        public class_265 method_26220(class_1922 world, class_2338 pos) { // getCollisionShape
            return owner.collides ? class_265.FULL : class_265.EMPTY;
        }
        public boolean method_27852(class_2248 block) { return owner == block; } // isOf
        public boolean method_31709() { return owner.hasBlockEntity; } // hasBlockEntity
        public boolean method_45474() { return owner.replaceable; } // isReplaceable
    }
}
