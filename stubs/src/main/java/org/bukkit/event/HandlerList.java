// Stand-in for the Bukkit API type org.bukkit.event.HandlerList (only the members the plug-in calls).
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregister(listener); }
}
