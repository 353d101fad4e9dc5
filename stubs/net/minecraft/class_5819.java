/** Stand-in for Minecraft's util.math.random.Random, over java.util.Random. */
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound); // nextInt
    long method_43055(); // nextLong
    float method_43057(); // nextFloat
    double method_43058(); // nextDouble
    boolean method_43056(); // nextBoolean

    /**
     * Numbers are drawn from java.util.Random rather than Minecraft's own generator, so they
     * follow a different sequence.
     */
    static class_5819 create() {
        java.util.Random r = new java.util.Random();
        return new class_5819() {
            public int method_43048(int bound) { return r.nextInt(bound); }
            public long method_43055() { return r.nextLong(); }
            public float method_43057() { return r.nextFloat(); }
            public double method_43058() { return r.nextDouble(); }
            public boolean method_43056() { return r.nextBoolean(); }
        };
    }
}
