// Stand-in for the Bukkit API type org.bukkit.event.EventPriority.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
