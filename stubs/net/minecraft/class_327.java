/** Stand-in for Minecraft's client.font.TextRenderer: a fixed width per character, lines wrapped at word ends by width. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9; // fontHeight

    public int method_1727(String s) { return strip(s).length() * CHAR_WIDTH; } // getWidth
    public int method_30880(class_5481 t) { return method_1727(t.text()); } // getWidth
    public int method_27525(class_5348 t) { return method_1727(t.getString()); } // getWidth

    public List<class_5481> method_1728(class_5348 text, int width) { // wrapLines
        List<class_5481> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && method_1727(next) > width) { String l = line.toString(); out.add(() -> l); line = new StringBuilder(word); }
                else line = new StringBuilder(next);
            }
            String l = line.toString();
            out.add(() -> l);
        }
        return out;
    }
    /** Formatting codes (§x) take no width. */
    static String strip(String s) { return s.replaceAll("§.", ""); }
}
