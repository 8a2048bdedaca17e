// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryView (only the members the plug-in calls).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top.getTitle(); }

    /**
     * Bukkit closes whatever the player has open; this stub closes only when this view is the open
     * one.
     */
    public void close() {
        if (player.getOpenInventory() == this) player.closeInventory();
    }
}
