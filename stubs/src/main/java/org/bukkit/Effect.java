// Stand-in for the Bukkit API type org.bukkit.Effect (only the members the plug-in calls).
package org.bukkit;

public enum Effect { RECORD_PLAY }
