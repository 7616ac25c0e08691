// Stand-in console server for WelteTra.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks by tick: sync ones run on the thread calling {@link #tick}, async ones on the common pool. */
final class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private int lastId;
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.id = ++lastId;
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.next = currentTick + Math.max(1, delay);
        }

        void run() {
            try {
                body.run();
            } catch (Throwable ex) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " generated an exception", ex);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (Scheduler.this) {
                tasks.remove(this);
            }
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, sync, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        List.copyOf(tasks).stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    /** Advances a tick and starts the tasks due, oldest first; returns how many one-shot ones it started. */
    int tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.stream().filter(t -> t.next <= currentTick).forEach(due::add);
            for (Task task : due) {
                if (task.period > 0) {
                    task.next = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        int started = 0;
        for (Task task : due) {
            if (!task.cancelled) {
                started += task.period > 0 ? 0 : 1;
                if (task.sync) {
                    task.run();
                } else {
                    ForkJoinPool.commonPool().execute(task::run);
                }
            }
        }
        return started;
    }

    /** True if a one-shot task is due on the next tick. */
    synchronized boolean oneShotDue() {
        return tasks.stream().anyMatch(t -> t.period == 0 && t.next <= currentTick + 1);
    }
}
