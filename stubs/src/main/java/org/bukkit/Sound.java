// Stand-in for the Bukkit API type org.bukkit.Sound (only the members the plug-in calls).
package org.bukkit;

public enum Sound { ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_GENERIC_EXPLODE, ENTITY_LIGHTNING_THUNDER, ENTITY_BAT_HURT }
