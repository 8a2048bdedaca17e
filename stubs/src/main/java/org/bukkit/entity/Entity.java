// Stand-in for the Bukkit API type org.bukkit.entity.Entity (only the members the plug-in calls).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();
    World getWorld();
    EntityType getType();
    boolean eject();
}
