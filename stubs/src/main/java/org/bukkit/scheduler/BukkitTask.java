// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask (only the members the plug-in calls).
package org.bukkit.scheduler;

public class BukkitTask {
    final int id;
    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(int id, Runnable task, long due, long period) {
        this.id = id;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
