// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerInteractEntityEvent (only the members the plug-in calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player player) { super(player); }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
