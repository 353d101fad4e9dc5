/** Stand-in for Minecraft's client.gl.RenderPipelines: here only the name of the GUI texture pipeline. */
package net.minecraft;

import java.util.function.Function;

public class class_10799 {
    public static final Function<class_2960, Object> field_56883 = id -> "gui_textured"; // GUI_TEXTURED
}
