/** Stand-in for Minecraft's item.ItemGroup: a creative tab and its items. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1761 {
    public final List<class_1799> items = new ArrayList<>();

    /** Stand-in for Minecraft's item.ItemGroup$Entries. */
    public interface class_7704 {
        void method_45421(class_1935 item); // add
    }
}
