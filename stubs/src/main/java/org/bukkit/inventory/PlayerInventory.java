// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory (only the members the plug-in calls).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    /** Boots, leggings, chestplate, helmet. */
    private ItemStack[] armor = new ItemStack[4];
    private int held;

    public PlayerInventory() { super(36, "Inventory"); }

    public int getHeldItemSlot() { return held; }
    /**
     * Any int is accepted here, where Bukkit throws unless the slot is 0 to 8.
     */
    public void setHeldItemSlot(int slot) { held = slot; }

    public ItemStack getItemInHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) armor[i] = items == null || items[i] == null ? null : items[i].clone();
    }

    public ItemStack getBoots() { return armor[0]; }
    public ItemStack getLeggings() { return armor[1]; }
    public ItemStack getChestplate() { return armor[2]; }
    public ItemStack getHelmet() { return armor[3]; }
    public void setBoots(ItemStack item) { armor[0] = item == null ? null : item.clone(); }
    public void setLeggings(ItemStack item) { armor[1] = item == null ? null : item.clone(); }
    public void setChestplate(ItemStack item) { armor[2] = item == null ? null : item.clone(); }
    public void setHelmet(ItemStack item) { armor[3] = item == null ? null : item.clone(); }
}
