// Stand-in of the Paper API for WelteTra.
package org.bukkit.event;

/** Something that happened, passed to the listeners by the plugin manager. */
public abstract class Event {
    private final boolean async;

    /** A synchronous event. */
    protected Event() {
        this(false);
    }

    /** An event, asynchronous or not. */
    protected Event(boolean isAsync) {
        async = isAsync;
    }

    /** The event's class name. */
    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** True for an asynchronous event. */
    public final boolean isAsynchronous() {
        return async;
    }
}
