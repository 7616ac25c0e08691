// Stand-in of the Paper API for WelteTra.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks by server tick (20 a second), on the main thread or (asynchronously) off it. */
public interface BukkitScheduler {
    /** Runs the task on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task after delay ticks. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs the task after delay ticks, then every period ticks. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs the task off the main thread on the next tick. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs the task off the main thread after delay ticks, then every period ticks. */
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    /** Cancels the plugin's tasks. */
    void cancelTasks(Plugin plugin);
}
