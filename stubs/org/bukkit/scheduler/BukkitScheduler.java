// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): sync tasks run when the host advances ticks,
// async tasks on their own threads. Thread-safe.
package org.bukkit.scheduler;

import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> sync = new ArrayList<>();
    private final Set<BukkitTask> async = new HashSet<>();
    private long currentTick;
    private int lastId;

    /** Runs at the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    /** Runs first after delay ticks (0 = next tick), then every period ticks (0 counts as 1). */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period == 0 ? 1 : period);
    }

    /** Starts a thread at once. */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t;
        synchronized (this) {
            t = new BukkitTask(this, ++lastId, plugin, task, -1);
            async.add(t);
        }
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                log(t, e);
            } finally {
                synchronized (this) { async.remove(t); }
            }
        }, "Scheduler async task #" + t.id);
        thread.setDaemon(true);
        thread.start();
        return t;
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(this, ++lastId, plugin, task, period);
        t.nextTick = currentTick + Math.max(1, delay);
        sync.add(t);
        return t;
    }

    synchronized void cancel(BukkitTask task) {
        task.cancelled = true;
        sync.remove(task);
    }

    /** Host-only: advances one tick and runs the sync tasks due (those scheduled now wait for a later tick). */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            long now = ++currentTick;
            due = new ArrayList<>(sync.stream().filter(t -> t.nextTick <= now).toList());
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextTick).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            try {
                t.task.run();
            } catch (Throwable e) {
                log(t, e);
            }
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) t.nextTick = currentTick + t.period;
                else sync.remove(t);
            }
        }
    }

    /** Host-only: no async task running and no one-shot sync task pending (repeating timers do not count). */
    public synchronized boolean isIdle() {
        return async.isEmpty() && sync.stream().allMatch(t -> t.period > 0);
    }

    private static void log(BukkitTask t, Throwable e) {
        Logger log = t.plugin == null ? Logger.getLogger("Scheduler") : t.plugin.getLogger();
        log.log(Level.WARNING, "Task #" + t.id + " generated an exception", e);
    }
}
