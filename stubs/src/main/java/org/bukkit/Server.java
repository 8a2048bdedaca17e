// Stand-in for the Bukkit API type org.bukkit.Server (only the members the plug-in calls).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ScoreboardManager getScoreboardManager();
    ServicesManager getServicesManager();
    List<World> getWorlds();
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    int broadcastMessage(String message);
    Inventory createInventory(InventoryHolder holder, int size, String title);
    boolean dispatchCommand(CommandSender sender, String line);
    void shutdown();
}
