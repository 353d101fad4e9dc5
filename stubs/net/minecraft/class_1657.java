/** Stand-in for Minecraft's entity.player.PlayerEntity: profile, inventory, abilities, experience. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    protected final GameProfile profile;
    protected final class_1661 inventory = new class_1661(this);
    protected final class_1656 abilities = new class_1656();
    public int field_7495; // totalExperience
    public float field_7510; // experienceProgress
    public int field_7520; // experienceLevel

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; } // getGameProfile
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); } // getName
    public class_1661 method_31548() { return inventory; } // getInventory
    public class_1656 method_31549() { return abilities; } // getAbilities
    public void method_7355() {} // sendAbilitiesUpdate
    /**
     * isCreative and hasPermissionLevel always give false here, whatever the player's game mode or
     * permission level.
     */
    public boolean method_68878() { return false; } // isCreative
    public boolean method_64475(int level) { return false; } // hasPermissionLevel
    public void method_7346() {} // closeHandledScreen
    /**
     * The message is dropped here, whereas Minecraft's shows it to the player.
     */
    public void method_7353(class_2561 message, boolean overlay) {} // sendMessage
    /** Stops gliding. */
    public void method_66281() { gliding = false; } // stopGliding
    @Override public float method_5751() { return 1.62f; }
}
