// Stand-in for the Bukkit API type org.bukkit.entity.FallingBlock (only the members the plug-in calls).
package org.bukkit.entity;

public interface FallingBlock extends Entity {}
