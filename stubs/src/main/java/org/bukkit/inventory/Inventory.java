// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory (only the members the plug-in calls).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.bukkit.Material;

public class Inventory implements Iterable<ItemStack> {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        items = new ItemStack[size];
    }

    public String getTitle() { return title; }
    public int getSize() { return items.length; }

    /** The stored stack itself: changes to it change the inventory, as on a server. */
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone(); }

    /**
     * Each stack goes whole into the first empty slot. Bukkit would first top up similar stacks
     * and split by maximum stack size.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) left.put(i, add[i]);
            else setItem(free, add[i]);
        }
        return left;
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void clear() { Arrays.fill(items, null); }

    public Iterator<ItemStack> iterator() { return Arrays.asList(items).iterator(); }
}
