// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerTeleportEvent (only the members the plug-in calls).
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause { NETHER_PORTAL, END_PORTAL }
}
