/** Stand-in for Minecraft's client.network.PlayerListEntry: a player in the tab list, with a skin. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) { this.profile = profile; }

    public GameProfile method_2966() { return profile; } // getProfile
    public class_8685 method_52810() { return new class_8685(class_2960.method_60655("minecraft", "skins/" + profile.getId())); } // getSkinTextures
}
