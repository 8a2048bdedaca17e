// Stand-in for the Bukkit API type org.bukkit.entity.Player (only the members the plug-in calls).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();
    String getPlayerListName();
    void setPlayerListName(String name);
    InetSocketAddress getAddress();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    void kickPlayer(String reason);
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    boolean getAllowFlight();
    void setAllowFlight(boolean allow);
    boolean isFlying();
    void setFlying(boolean flying);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playEffect(Location location, Effect effect, int data);
    void setCompassTarget(Location location);
    Location getBedSpawnLocation();
    void setBedSpawnLocation(Location location, boolean force);
    int getFoodLevel();
    void setFoodLevel(int level);
    void setExhaustion(float value);
    void setSaturation(float value);
    void setExp(float exp);
    void setLevel(int level);
    void setTotalExperience(int exp);
    void resetPlayerTime();
    void resetPlayerWeather();
    void updateInventory();
}
