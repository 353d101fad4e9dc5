/** Stand-in for Minecraft's entity.boss.BossBar: a name, colour, style and fill. */
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected final class_1260 color;
    protected final class_1261 style;
    protected float percent = 1f;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) { this.name = name; this.color = color; this.style = style; }

    public void method_5408(float p) { percent = p; } // setPercent
    public float method_5412() { return percent; } // getPercent
    public class_2561 method_5414() { return name; } // getName

    /** Stand-in for Minecraft's entity.boss.BossBar$Color. */
    public enum class_1260 { field_5784, field_5780 } // RED, WHITE
    /** Stand-in for Minecraft's entity.boss.BossBar$Style. */
    public enum class_1261 { field_5795, field_5791 } // PROGRESS, NOTCHED_10
}
