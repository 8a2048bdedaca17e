// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerEvent (only the members the plug-in calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
