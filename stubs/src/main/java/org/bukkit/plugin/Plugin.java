// Stand-in for the Bukkit API type org.bukkit.plugin.Plugin (only the members the plug-in calls).
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
