// Stand-in for the Bukkit API type org.bukkit.block.Skull (only the members the plug-in calls): update(true) stores type, owner and rotation in the world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.SkullType;

/**
 * setOwningPlayer keeps only the player's name and leaves the skull type unchanged, unlike Bukkit,
 * which also turns the skull into a player skull.
 */
public class Skull extends BlockState {
    private SkullType type = SkullType.SKELETON;
    private String owner;
    private BlockFace rotation = BlockFace.NORTH;

    public Skull(Block block) {
        super(block);
        Object[] s = block.getWorld().skulls.get(block.key());
        if (s != null) {
            type = (SkullType) s[0];
            owner = (String) s[1];
            rotation = (BlockFace) s[2];
        }
    }

    public SkullType getSkullType() { return type; }
    public void setSkullType(SkullType type) { this.type = type; }
    public String getOwner() { return owner; }
    public void setOwningPlayer(OfflinePlayer player) { owner = player.getName(); }
    public BlockFace getRotation() { return rotation; }
    public void setRotation(BlockFace rotation) { this.rotation = rotation; }

    @Override
    public boolean update(boolean force) {
        if (block.getType() != Material.SKULL) {
            if (!force) return false;
            block.setType(Material.SKULL);
        }
        block.getWorld().skulls.put(block.key(), new Object[] {type, owner, rotation});
        return true;
    }
}
