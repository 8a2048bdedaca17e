// Stand-in for the Bukkit API type org.bukkit.GameMode (only the members the plug-in calls).
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
