// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: a list of listeners of one
// callback type, called through a single invoker that the event rebuilds on each register.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** The current invoker; replaced whenever a listener is added. */
    protected volatile T invoker;

    /** The object the host calls to fire the event: it runs the listeners in registration order. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
