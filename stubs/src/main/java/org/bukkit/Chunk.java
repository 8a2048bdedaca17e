// Stand-in for the Bukkit API type org.bukkit.Chunk (only the members the plug-in calls): the flat world is always loaded.
package org.bukkit;

public class Chunk {
    public boolean isLoaded() { return true; }

    public boolean load() { return true; }
}
