// Stand-in for the Bukkit API type org.bukkit.World (only the members the plug-in calls): one flat world in memory.
package org.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import standin.StandinServer;
import standin.Thing;

public class World {
    private final File folder;
    private final Chunk chunk = new Chunk();
    /** Blocks that differ from the flat ground, and the state of chests and skulls, by block position. */
    public final Map<String, Material> blocks = new HashMap<>();
    public final Map<String, Inventory> chests = new HashMap<>();
    public final Map<String, Object[]> skulls = new HashMap<>();

    public World(File folder) { this.folder = folder; }

    public File getWorldFolder() { return folder; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 65, 0.5); }
    /**
     * One chunk object stands for every location, unlike Bukkit's chunk that contains it.
     */
    public Chunk getChunkAt(Location location) { return chunk; }

    /** The time of day shows nowhere here. */
    public void setTime(long time) {}

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /**
     * Sets the block at once on the first solid block below, or at y 0, where Bukkit spawns an
     * entity that falls over later ticks.
     */
    public FallingBlock spawnFallingBlock(Location l, Material type, byte data) {
        int x = l.getBlockX(), y = l.getBlockY(), z = l.getBlockZ();
        while (y > 0 && !getBlockAt(x, y - 1, z).getType().isSolid()) y--;
        getBlockAt(x, y, z).setType(type);
        return new Thing(new Location(this, x + 0.5, y, z + 0.5), EntityType.FALLING_BLOCK);
    }

    public Item dropItem(Location l, ItemStack item) {
        StandinServer.out("(drop) " + item.getType() + " x " + item.getAmount() + " at " + l);
        return new Thing(l.clone(), EntityType.DROPPED_ITEM);
    }

    public void spawnParticle(Particle particle, Location l, int count, double offX, double offY, double offZ, double speed) {
        StandinServer.out("(particle) " + particle + " at " + l + " x " + count);
    }
}
