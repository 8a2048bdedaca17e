// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerKickEvent (only the members the plug-in calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's PlayerKickEvent, this stub is not Cancellable.
 */
public class PlayerKickEvent extends PlayerEvent {
    private final String reason;
    private String leaveMessage;

    public PlayerKickEvent(Player player, String reason, String leaveMessage) {
        super(player);
        this.reason = reason;
        this.leaveMessage = leaveMessage;
    }

    public String getReason() { return reason; }
    public String getLeaveMessage() { return leaveMessage; }
    public void setLeaveMessage(String message) { leaveMessage = message; }
}
