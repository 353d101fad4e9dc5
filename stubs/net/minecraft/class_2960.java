/** Stand-in for Minecraft's util.Identifier: a namespace:path id. */
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static class_2960 method_60655(String namespace, String path) { // of(namespace, path)
        if (!valid(namespace) || !valid(path)) throw new IllegalArgumentException("Bad id " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }
    public static class_2960 method_60654(String id) { // of(id)
        class_2960 r = method_12829(id);
        if (r == null) throw new IllegalArgumentException("Bad id " + id);
        return r;
    }
    public static class_2960 method_12829(String id) { // tryParse: a bare name gets the minecraft namespace
        int i = id.indexOf(':');
        // An empty namespace such as in :stone fails here, while the game reads it as
        // minecraft:stone.
        String ns = i < 0 ? "minecraft" : id.substring(0, i), p = i < 0 ? id : id.substring(i + 1);
        return valid(ns) && valid(p) ? new class_2960(ns, p) : null;
    }
    /**
     * Allows / in namespaces too, while the game allows it only in paths.
     */
    private static boolean valid(String s) { return !s.isEmpty() && s.matches("[a-z0-9_.\\-/]+"); }

    public String method_12836() { return namespace; } // getNamespace
    public String method_12832() { return path; } // getPath

    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
    @Override public String toString() { return namespace + ":" + path; }
}
