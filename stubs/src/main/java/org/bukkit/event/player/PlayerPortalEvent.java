// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerPortalEvent (only the members the plug-in calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class PlayerPortalEvent extends PlayerEvent implements Cancellable {
    private final TeleportCause cause;
    private boolean cancelled;

    public PlayerPortalEvent(Player player, TeleportCause cause) {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
