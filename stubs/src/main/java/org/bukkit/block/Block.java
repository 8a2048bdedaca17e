// Stand-in for the Bukkit API type org.bukkit.block.Block (only the members the plug-in calls).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    /** The key of this block's position in the world's maps. */
    public String key() { return x + " " + y + " " + z; }

    public Material getType() {
        Material m = world.blocks.get(key());
        if (m != null) return m;
        // Blocks never set come from a fixed flat ground: bedrock at y 0, dirt from 1 to 63, grass
        // at 64, air above and below.
        return y == 0 ? Material.BEDROCK : y > 0 && y < 64 ? Material.DIRT : y == 64 ? Material.GRASS : Material.AIR;
    }

    public void setType(Material type) {
        world.blocks.put(key(), type);
        if (type != Material.CHEST) world.chests.remove(key());
        if (type != Material.SKULL) world.skulls.remove(key());
    }

    public BlockState getState() {
        Material m = getType();
        return m == Material.CHEST ? new Chest(this) : m == Material.SKULL ? new Skull(this) : new BlockState(this);
    }
}
