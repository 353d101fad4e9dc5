/** Stand-in for Minecraft's client.network.ClientPlayerEntity: the local player on the client; chat it shows is recorded. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    public final List<String> chat = new ArrayList<>();
    private final int level;

    public class_746(class_638 world, GameProfile profile, int level) { super(world, profile); this.level = level; }

    @Override public void method_7353(class_2561 message, boolean overlay) { // sendMessage
        if (overlay) class_310.method_1551().field_1705.method_1758(message, false); else chat.add(message.getString());
    }
    @Override public boolean method_64475(int l) { return level >= l; }
    /**
     * No close packet is sent and only container screens close, while Minecraft closes any screen.
     */
    @Override public void method_7346() { // closeHandledScreen
        if (class_310.method_1551().field_1755 instanceof class_465<?>) class_310.method_1551().method_1507(null);
    }
}
