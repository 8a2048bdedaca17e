// Stand-in for the Bukkit API type org.bukkit.block.BlockState (only the members the plug-in calls).
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public Location getLocation() { return block.getLocation(); }

    /**
     * Writes nothing back here; Bukkit applies the snapshot to the block.
     */
    public boolean update(boolean force) { return true; }
}
