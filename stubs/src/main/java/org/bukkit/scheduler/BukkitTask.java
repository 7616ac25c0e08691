// Stand-in of the Paper API for WelteTra.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    /** Cancels the task. */
    void cancel();
}
