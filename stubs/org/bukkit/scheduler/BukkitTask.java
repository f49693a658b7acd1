// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final BukkitScheduler scheduler;
    final int id;
    final Plugin plugin;
    final Runnable task;
    final long period; // > 0 repeats every period ticks; else runs once
    long nextTick;
    volatile boolean cancelled;

    BukkitTask(BukkitScheduler scheduler, int id, Plugin plugin, Runnable task, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.period = period;
    }

    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { scheduler.cancel(this); }
}
