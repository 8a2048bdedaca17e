// Stand-in for the Bukkit API type org.bukkit.block.Chest (only the members the plug-in calls): the world keeps its inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
    public Chest(Block block) { super(block); }

    public Inventory getInventory() { return block.getWorld().chests.computeIfAbsent(block.key(), k -> new Inventory(27, "Chest")); }
}
