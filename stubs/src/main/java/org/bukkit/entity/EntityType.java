// Stand-in for the Bukkit API type org.bukkit.entity.EntityType (only the members the plug-in calls).
package org.bukkit.entity;

public enum EntityType { PLAYER, FALLING_BLOCK, DROPPED_ITEM }
