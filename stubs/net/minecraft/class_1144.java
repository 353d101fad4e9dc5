/** Stand-in for Minecraft's client.sound.SoundManager: records what plays and what is stopped. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>(), stopped = new ArrayList<>();
    public final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 s) { played.add(s); playing.add(s); } // play
    public void method_4870(class_1113 s) { stopped.add(s); playing.remove(s); } // stop
    public boolean method_4877(class_1113 s) { return playing.contains(s); } // isPlaying
}
