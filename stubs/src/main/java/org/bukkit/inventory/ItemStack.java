// Stand-in for the Bukkit API type org.bukkit.inventory.ItemStack (only the members the plug-in calls).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    /** A copy, as on a server: changes count once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Takes any enchantment at any level, where Bukkit throws if either does not suit the item.
     */
    public void addEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
    public boolean containsEnchantment(Enchantment enchantment) { return enchantments.containsKey(enchantment); }
    public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<>(enchantments); }

    @Override
    public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount);
        s.setItemMeta(meta);
        s.enchantments.putAll(enchantments);
        return s;
    }
}
