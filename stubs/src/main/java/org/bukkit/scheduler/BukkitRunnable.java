// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitRunnable (only the members the plug-in calls).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTask(Plugin plugin) { return runTaskLater(plugin, 0); }
    public BukkitTask runTaskAsynchronously(Plugin plugin) { return runTaskLater(plugin, 0); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) { return runTaskLater(plugin, delay); }
    public BukkitTask runTaskLater(Plugin plugin, long delay) { return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) { return runTaskTimer(plugin, delay, period); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period); }

    /**
     * Before any run method is called, task is null, so this throws NullPointerException, where
     * Bukkit throws IllegalStateException.
     */
    public void cancel() { task.cancel(); }
}
