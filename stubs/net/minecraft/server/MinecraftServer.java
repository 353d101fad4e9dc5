/** Stand-in for Minecraft's MinecraftServer: the integrated server that holds the worlds and players. */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_8915;

public abstract class MinecraftServer {
    public Iterable<class_3218> method_3738() { return null; }
    public class_3324 method_3760() { return null; }
    public int method_3780() { return 0; }
    public boolean method_3816() { return false; }
    public int method_3835(GameProfile profile) { return 0; }
    public class_3218 method_3847(class_5321<?> key) { return null; }
    public boolean method_19466(GameProfile profile) { return false; }
    public Path method_27050(class_5218 path) { return null; }
    public class_3218 method_30002() { return null; }
    public class_5455.class_6890 method_30611() { return null; }
    public class_8915 method_54833() { return null; }
    public void execute(Runnable task) { task.run(); }
}
