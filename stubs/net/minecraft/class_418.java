/** Stand-in for Minecraft's client.gui.screen.DeathScreen. */
package net.minecraft;

public class class_418 extends class_437 {
    public class_418(class_2561 message, boolean hardcore) { super(class_2561.method_43470("You Died!")); }
}
