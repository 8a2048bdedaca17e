// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitScheduler (only the members the plug-in calls).
// Virtual time: tasks run only inside tick(), sync and async alike, by due tick and then in the order they were scheduled.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;
    private int ids;

    /** A delay below one tick means the next tick; a period of 0 or less runs the task once. */
    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(++ids, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }
    /**
     * Runs on the tick, in due and scheduling order like any sync task, not on a separate thread
     * as Bukkit's async tasks do.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0).id; }
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0).id; }

    /** Cancels every task (the plug-ins are disabled). */
    public void cancelAll() { tasks.forEach(BukkitTask::cancel); }

    /** Runs one tick: every task that is due, by due tick and then by the order of scheduling. */
    public void tick() {
        tick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks) {
            if (t.due <= tick) due.add(t);
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due += t.period;
            else t.cancelled = true;
            try {
                t.task.run();
            } catch (Throwable e) {
                StandinServer.error("task " + t.id, e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
