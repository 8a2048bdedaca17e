// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffectType (only the members the plug-in calls).
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS }
