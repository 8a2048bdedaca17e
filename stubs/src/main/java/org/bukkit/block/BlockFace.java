// Stand-in for the Bukkit API type org.bukkit.block.BlockFace (only the members the plug-in calls).
package org.bukkit.block;

public enum BlockFace { NORTH, NORTH_NORTH_EAST }
