// Stand-in for the Bukkit API type org.bukkit.SkullType (only the members the plug-in calls).
package org.bukkit;

public enum SkullType { SKELETON, PLAYER }
