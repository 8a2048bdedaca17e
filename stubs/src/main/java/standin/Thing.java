// The stand-in server's entities other than players: a landed falling block or a dropped item.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;

public class Thing implements FallingBlock, Item {
    private final Location location;
    private final EntityType type;

    public Thing(Location location, EntityType type) {
        this.location = location;
        this.type = type;
    }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Gives the constructor's type, unlike Bukkit, where each entity kind reports one fixed type.
     */
    public EntityType getType() { return type; }
    public boolean eject() { return false; }
}
