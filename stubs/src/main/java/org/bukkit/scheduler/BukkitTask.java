// Stand-in of the Paper API for WelteTra.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    /** The task's id. */
    int getTaskId();

    /** Cancels the task. */
    void cancel();
}
