// Stand-in for the Bukkit API type org.bukkit.Bukkit (only the members the plug-in calls).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.StandinServer;

public final class Bukkit {
    public static Server getServer() { return StandinServer.current; }
    public static BukkitScheduler getScheduler() { return getServer().getScheduler(); }
    public static PluginManager getPluginManager() { return getServer().getPluginManager(); }
    public static ScoreboardManager getScoreboardManager() { return getServer().getScoreboardManager(); }
    public static List<World> getWorlds() { return getServer().getWorlds(); }
    public static Player getPlayerExact(String name) { return getServer().getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return getServer().getOfflinePlayer(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return getServer().getOnlinePlayers(); }
    public static int broadcastMessage(String message) { return getServer().broadcastMessage(message); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return getServer().createInventory(holder, size, title); }
    public static void shutdown() { getServer().shutdown(); }
}
