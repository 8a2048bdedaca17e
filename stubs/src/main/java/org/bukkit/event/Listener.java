// Stand-in for the Bukkit API type org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {}
