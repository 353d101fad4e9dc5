/** Stand-in for Minecraft's client.gui.screen.DeathScreen: its Respawn button asks the integrated server to respawn the player. */
package net.minecraft;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;

public class class_418 extends class_437 {
    public class_418(class_2561 message, boolean hardcore) { super(class_2561.method_43470("You Died!")); }

    @Override protected void method_25426() { // init
        method_37063(class_4185.method_46430(class_2561.method_43470("Respawn"), b -> {
            class_3222 p = NetworkingImpl.local();
            if (p != null) p.method_5682().method_3760().respawn(p, false);
        }).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
    }
    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
    @Override public boolean method_25421() { return false; } // shouldPause
}
