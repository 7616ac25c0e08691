// Stand-in of the Paper API for WelteTra.
package org.bukkit.event;

/** An event that can be cancelled. */
public interface Cancellable {
    /** True if cancelled. */
    boolean isCancelled();

    /** Cancels the event or not. */
    void setCancelled(boolean cancel);
}
