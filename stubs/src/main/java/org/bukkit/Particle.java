// Stand-in for the Bukkit API type org.bukkit.Particle (only the members the plug-in calls).
package org.bukkit;

public enum Particle { SMOKE_LARGE, TOWN_AURA, FIREWORKS_SPARK, ENCHANTMENT_TABLE }
