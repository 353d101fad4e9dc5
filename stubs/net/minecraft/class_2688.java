/** Stand-in for Minecraft's state.State: an owner with a map of property values; equal by both. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2688<O, S> {
    protected final O owner;
    protected final Map<class_2769<?>, Comparable<?>> values;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values) { this.owner = owner; this.values = Map.copyOf(values); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) { // get
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("No property " + property.name + " on " + owner);
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) { // with
        // Adds a property the state lacks and always builds a new state, while the game throws for
        // an unknown property.
        Map<class_2769<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return (S) new class_2680((class_2248) owner, m);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2688<?, ?> s && s.owner == owner && s.values.equals(values);
    }
    @Override public int hashCode() { return Objects.hash(owner, values); }
    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
