/** Stand-in for Minecraft's client.option.GameOptions: the key bindings the mod reads. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", 'W', "key.categories.movement"); // forwardKey
    public final class_304 field_1881 = new class_304("key.back", 'S', "key.categories.movement"); // backKey
    public final class_304 field_1913 = new class_304("key.left", 'A', "key.categories.movement"); // leftKey
    public final class_304 field_1849 = new class_304("key.right", 'D', "key.categories.movement"); // rightKey
    public final class_304 field_1903 = new class_304("key.jump", ' ', "key.categories.movement"); // jumpKey
    public final class_304 field_1832 = new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement"); // sneakKey
    public final class_304 field_1867 = new class_304("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement"); // sprintKey
    /**
     * Codes 0 and 1 get the same input type as the keys above, while the game binds attack and use
     * to mouse buttons.
     */
    public final class_304 field_1886 = new class_304("key.attack", 0, "key.categories.gameplay"); // attackKey
    public final class_304 field_1904 = new class_304("key.use", 1, "key.categories.gameplay"); // useKey
}
