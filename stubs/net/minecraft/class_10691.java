/** Stand-in for Minecraft's thrown splash potion entity: carries a potion stack. */
package net.minecraft;

public class class_10691 extends class_1676 {
    /**
     * Starts as the empty stack, whereas Minecraft's starts with a default potion stack.
     */
    private class_1799 stack = class_1799.field_8037;

    public class_10691(class_1299<? extends class_10691> type, class_1937 world) { super(type, world); }
    public class_10691(class_1937 world, class_1309 owner, class_1799 stack) {
        this(class_1299.field_56460, world);
        this.owner = owner;
        this.stack = stack;
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
    }
    public class_1799 getStack() { return stack; }
}
